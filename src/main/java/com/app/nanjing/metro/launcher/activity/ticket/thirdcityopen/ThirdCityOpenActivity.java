/*
 * BaseActivity's onCreate calls initTitle first, which sets the page title, and later initData.
 * initData picks the content from the "cityCode" extra. Only the Hangzhou code adds
 * HangZhouOpenFragment into fl_open_content; any other or missing code leaves the area empty.
 * setTitle is routed to the title bar so a fragment's title shows there.
 */
package com.app.nanjing.metro.launcher.activity.ticket.thirdcityopen;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.ticket.CityCode;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.util.StringUtils;

/**
 * 开通其他城市乘车码:按 extra "cityCode" 放入该城市的开通页(目前只有杭州)。
 */
public class ThirdCityOpenActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_third_city_open;
    }

    @Override
    public void initTitle() {
        setTitleBarText(getString(R.string.bus_pass_open));
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.color_1394fb);
    }

    @Override
    public void initData() {
        String cityCode = getIntent().getStringExtra("cityCode");
        if (StringUtils.isEqual(cityCode, CityCode.CityCodeHz.getCityCode())) {
            // add, not replace, puts the fragment into the empty container once per initData run.
            getFragmentManager().beginTransaction()
                    .add(R.id.fl_open_content, HangZhouOpenFragment.newInstance()).commit();
        }
    }

    /**
     * 标题显示在标题栏上
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // setTitleBarText also makes the title bar visible, which BaseActivity hides until a title
        // is set.
        setTitleBarText(String.valueOf(title));
    }
}
