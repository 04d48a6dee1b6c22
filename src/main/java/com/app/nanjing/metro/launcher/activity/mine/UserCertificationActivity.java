/*
 * Identity verification form: the user enters a name and an ID number, picks a certificate type,
 * and submits them to the server. initListener fetches the list of types, which a bottom sheet
 * shows. Choosing a type writes its name into tvCertType's text and its code into that view's tag,
 * which submit later sends. Two text watchers and the type picker each recheck whether all three
 * inputs are non-empty and enable the submit button to match. On success, the stored user info is
 * marked certified, and the screen either closes or returns to MainActivity, depending on the
 * caller's comefromkey extra.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.VerifiedTypeModel;
import com.app.nanjing.metro.launcher.server.model.VerifiedTypeRsp;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.server.model.userInfoModel;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.widget.RecycleViewDivider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class UserCertificationActivity extends BaseActivity {

    @BindView(R.id.tvSubmit)
    TextView tvSubmit;

    @BindView(R.id.etCertName)
    EditText etCertName;

    @BindView(R.id.etCertID)
    EditText etCertID;

    @BindView(R.id.tvCertType)
    TextView tvCertType;

    @BindView(R.id.layCertType)
    LinearLayout layCertType;


    /**
     * Null until getVerifiedType succeeds; while it is null, tapping the type row does nothing.
     */
    private List<VerifiedTypeModel> verifiedTypes;
    /**
     * Replaced by a new dialog on every tap of the type row; the item listener dismisses whichever
     * dialog is current.
     */
    private BottomSheetDialog certTypeDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_certification;
    }

    @Override
    public void initData() {
        setStatusBarColor(R.color.color_white);
    }

    @Override
    public void initTitle() {
        setTitleBarText(getString(R.string.title_user_certification));
    }

    @Override
    public void initView() {
        tvSubmit.setOnClickListener(v -> {
            // The type code is read from tvCertType's tag, which is set only when a type is picked
            // from the sheet.
            DataService.getInstance().verifyUser(etCertName.getText().toString(), tvCertType.getTag().toString(), etCertID.getText().toString(), new RpcObserver<commonRsp>(this, true) {
                @Override
                protected void onSuccess(commonRsp o) {
                    showToast(getString(R.string.toast_certification_ok));

                    // Updates the locally stored user info: user_cert_status becomes "1", and the
                    // model is serialised back to JSON in UserInfoSP.
                    userInfoModel model = getUserInfo();
                    model.user_cert_status = "1";
                    UserInfoSP.getInstance().setUserInfo(JsonUtil.toJson(model));
                    // A comefromkey of 1 just finishes the screen. A value of 2 opens MainActivity
                    // with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing
                    // MainActivity. A value of 0, the default when the extra is absent, or any
                    // other value leaves the screen open.
                    switch (getIntent().getIntExtra("comefromkey", 0)) {
                        case 1:
                            finish();
                            break;
                        case 2:
                            Intent intent = new Intent(UserCertificationActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;
                    }
                }
            });
        });
        layCertType.setOnClickListener(v -> {
            if (verifiedTypes != null) {
                View contentView = View.inflate(this, R.layout.dialog_cert_type, null);
                certTypeDialog = new BottomSheetDialog(this);
                certTypeDialog.setContentView(contentView);
                certTypeDialog.show();
                RecyclerView rvList = (RecyclerView) contentView.findViewById(R.id.rvList);
                rvList.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 2, getResources().getColor(R.color.color_background_grey_light)));
                rvList.setLayoutManager(new LinearLayoutManager(this));
                certTypeAdapter certTypeAdapter = new certTypeAdapter(R.layout.item_cert_type, verifiedTypes);
                // position indexes verifiedTypes directly, since the adapter was built from that
                // same list.
                certTypeAdapter.setOnItemClickListener((adapter, view, position) -> {
                    if (certTypeDialog != null) {
                        certTypeDialog.dismiss();
                    }
                    tvCertType.setText(verifiedTypes.get(position).verifiedName);
                    tvCertType.setTag(verifiedTypes.get(position).verifiedCode);

                    // Same three-field check as in the text watchers, run here because choosing a
                    // type can complete the form.
                    if (etCertName.getText().toString().length() >0 && etCertID.getText().toString().length() > 0 && tvCertType.getText().toString().length() >0 ) {
                        tvSubmit.setEnabled(true);
                    } else {
                        tvSubmit.setEnabled(false);
                    }

                });
                rvList.setAdapter(certTypeAdapter);
            }
        });
        // After each change, checks the edited ID text together with the other two fields;
        // emptying any of them disables submit.
        TextWatcher certIDtextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().length() >0 && etCertName.getText().toString().length() >0 && tvCertType.getText().toString().length() >0 ) {
                    tvSubmit.setEnabled(true);
                } else {
                    tvSubmit.setEnabled(false);
                }


            }
        };
        etCertID.addTextChangedListener(certIDtextWatcher);

        // Same check as the ID watcher, with the name field as the edited text.
        TextWatcher certNametextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().length() >0 && etCertID.getText().toString().length() >0 && tvCertType.getText().toString().length() >0 ) {
                    tvSubmit.setEnabled(true);
                } else {
                    tvSubmit.setEnabled(false);
                }


            }
        };
        etCertName.addTextChangedListener(certNametextWatcher);
    }

    @Override
    public void initListener() {
        // Fetched once when the screen starts; a failed call leaves verifiedTypes null, so the
        // picker never opens.
        DataService.getInstance().getVerifiedType(new RpcObserver<VerifiedTypeRsp>(this, true) {

            @Override
            protected void onSuccess(VerifiedTypeRsp verifiedTypeRsp) {
                verifiedTypes = verifiedTypeRsp.data;
            }
        });
    }

    /**
     * Renders each certificate type by writing its verifiedName into a text view of the item
     * layout.
     */
    public class certTypeAdapter extends BaseQuickAdapter<VerifiedTypeModel, BaseViewHolder> {

        public certTypeAdapter(int layoutResId, List<VerifiedTypeModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VerifiedTypeModel item) {
            helper.setText(604569828, item.verifiedName);
        }

    }
}
