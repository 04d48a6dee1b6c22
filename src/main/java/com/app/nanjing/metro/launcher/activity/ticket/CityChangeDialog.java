/*
 * Shows a full-screen dialog that lists connected cities with a name, logo and status on each row.
 * Rows whose userOpenStatus is "1" show an available tip that differs for the current city. Other
 * rows show an unconnected label and a top_up button that launches ThirdCityOpenActivity for a
 * result, passing the city code. Tapping a row switches the ticket city through MainActivity when
 * the city is opened, and every row tap dismisses the dialog. setCities replaces the list, and the
 * adapter picks it up if it already exists.
 */
package com.app.nanjing.metro.launcher.activity.ticket;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.ticket.thirdcityopen.ThirdCityOpenActivity;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.server.model.ConnectCityUserStatusModel;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.StringUtils;
import com.app.nanjing.metro.launcher.widget.HorizontalDivider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CityChangeDialog extends Dialog implements View.OnClickListener
{

    private TextView titleView;
    private RecyclerView cityList;
    private View cancelButton;
    /**
     * Used for strings, for launching the open screen and, cast to MainActivity, for switching the
     * ticket city. That cast requires the hosting activity to be MainActivity.
     */
    private BaseActivity activity;

    private BaseQuickAdapter<ConnectCityUserStatusModel, BaseViewHolder> cityAdapter;
    private List<ConnectCityUserStatusModel> cities;


    /**
     * cities may be null; the list is only consumed when onCreate builds the adapter.
     */
    public CityChangeDialog(BaseActivity context,List<ConnectCityUserStatusModel> cities)
    {
        super(context);
        activity = context;
        this.cities = cities;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(
            this.getLayoutInflater().inflate(R.layout.city_change_dialog, null));
        // A transparent background and MATCH_PARENT on both axes let the layout draw its own
        // full-screen overlay.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initViews();
    }

    private void initViews()
    {
        titleView = findViewById(R.id.title_view);
        cityList = findViewById(R.id.city_list);
        cancelButton = findViewById(R.id.cancel_button);

        titleView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // With a null list at creation time, no adapter or layout manager is installed. Later
        // setCities calls then only store the list, so the dialog stays empty.
        if (cities != null)
        {
            cityAdapter = new BaseQuickAdapter<ConnectCityUserStatusModel, BaseViewHolder>(
                R.layout.layout_city_item, cities)
            {
                @Override
                protected void convert(BaseViewHolder helper, ConnectCityUserStatusModel model)
                {
                    // The current city is read on every row bind so that the tip reflects the
                    // latest stored value.
                    String currentCity = UserInfoSP.getInstance().getCurrentCity();
                    helper.setText(R.id.city_name,model.cityTravelName);
                    // A code matching none of these keeps the layout's default logo.
                    if(model.cityCode.equals(CityCode.CityCodeSh.getCityCode())){
                        helper.setImageResource(R.id.city_logo,R.drawable.shanghai_logo);
                    }
                    else if(model.cityCode.equals(CityCode.CityCodeNj.getCityCode())){
                        helper.setImageResource(R.id.city_logo,R.drawable.nanjing_logo);
                    }
                    else if(model.cityCode.equals(CityCode.CityCodeHz.getCityCode())){
                        helper.setImageResource(R.id.city_logo,R.drawable.hangzhou_logo);
                    }
                    // Only the exact status "1" counts as opened; every other value falls through
                    // to the unconnected layout.
                    if(StringUtils.equals(model.userOpenStatus,"1"))
                    {
                        helper.setVisible(R.id.top_up, false).setVisible(R.id.city_tips_txt, true)
                            .setText(R.id.city_tips, R.string.available);
                        // The current city gets the plain tip, and any other opened city gets the
                        // formatted tip filled with its cityName.
                        if (currentCity.equals(model.cityCode))
                        {
                            helper.setText(R.id.city_tips_txt, activity.getString(
                                R.string.city_tips_txt));
                        }
                        else
                        {
                            helper.setText(R.id.city_tips_txt,
                                String.format(activity.getString(R.string.city_tips_txt_),model.cityName));
                        }
                    }
                    else
                    {
                        helper.setVisible(R.id.top_up, true).setVisible(R.id.city_tips_txt, false)
                            .setText(R.id.city_tips, R.string.unconnected);
                        // Registering the child click is what routes top_up taps to the
                        // child-click listener below.
                        helper.addOnClickListener(R.id.top_up);
                    }
                }
            };
            cityAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                // The row model is taken from the adapter's position.
                ConnectCityUserStatusModel model = (ConnectCityUserStatusModel)adapter.getItem(position);
                switch (view.getId())
                {
                    case R.id.top_up:
                    {
                        Bundle args = new Bundle();
                        // The open screen receives the code under the key "cityCode".
                        args.putString("cityCode",model.cityCode);
                        // The request code 1002 has to match the value the activity checks when the
                        // open screen returns.
                        activity.launchActivityForResult(
                            ThirdCityOpenActivity.class, args,
                            1002);
                        break;
                    }
                    default:
                        break;
                }
            });
            cityAdapter.setOnItemClickListener((adapter, view, position) -> {
                List<ConnectCityUserStatusModel> citys = adapter.getData();
                ConnectCityUserStatusModel city = citys.get(position);
                // Unopened rows only dismiss here; opening them is done through the top_up button.
                if(StringUtils.equals("1",city.userOpenStatus)){
                    //已经开通，切换当前城市
                    ((MainActivity)activity).switchTicketCity(city.cityCode);
                }

                this.dismiss();
            });

            cityList.setLayoutManager(new LinearLayoutManager(activity));
            cityList.addItemDecoration(new HorizontalDivider(activity));
            cityList.setAdapter(cityAdapter);
        }
    }

    /**
     * Both the title and the cancel button are wired to this listener, and either one closes the
     * dialog.
     */
    @Override
    public void onClick(View v)
    {
        this.dismiss();
    }

    /**
     * Before onCreate has built the adapter, this only stores the list, and onCreate uses it
     * later.
     */
    public void setCities(List<ConnectCityUserStatusModel> cities)
    {
        this.cities = cities;
        if(cityAdapter != null){
            cityAdapter.setNewData(cities);
        }
    }
}
