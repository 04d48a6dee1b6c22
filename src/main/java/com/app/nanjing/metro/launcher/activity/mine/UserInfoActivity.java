/*
 * Shows the signed-in user's profile and lets the user change the avatar, edit the nickname or
 * start certification. The screen first draws from the cached user. On every resume it then
 * fetches the profile from DataService, stores it as JSON in UserInfoSP and redraws. Tapping the
 * head row checks permission, then opens a three-entry dialog that launches the shared ImagePicker
 * grid. The picked image goes through onActivityResult to uploadAvatar, which uploads it, saves
 * the returned value as the avatar and reloads the profile.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.glide.GlideUtil;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.GetUserInfoRsp;
import com.app.nanjing.metro.launcher.server.model.OssResult;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.server.model.userInfoModel;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.ImageUtil;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.util.PermissionRequesUtil;
import com.app.nanjing.metro.launcher.util.StringUtil;
import com.app.nanjing.metro.launcher.widget.BottomListDialog;
import com.app.nanjing.metro.launcher.widget.imagePicker.GlideImageLoader;
import com.app.nanjing.metro.launcher.widget.imagePicker.ImagePicker;
import com.app.nanjing.metro.launcher.widget.imagePicker.bean.ImageItem;
import com.app.nanjing.metro.launcher.widget.imagePicker.ui.ImageGridActivity;
import com.app.nanjing.metro.launcher.widget.imagePicker.view.CropImageView;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity {

    @BindView(R.id.img_user_head)
    ImageView imgUserHead;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_authentication)
    TextView tvAuthentication;
    @BindView(R.id.ly_user_info_mobile)
    LinearLayout ly_user_info_mobile;
    @BindView(R.id.ly_user_info_cert)
    LinearLayout ly_user_info_cert;
    @BindView(R.id.ly_user_info_nick_name)
    LinearLayout ly_user_info_nick_name;
    @BindView(R.id.tv_userinfo_phone)
    TextView tv_userinfo_phone;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.lay_user_head)
    LinearLayout layUserHead;
    /**
     * Both picker launches use this same request code, and onActivityResult checks it to accept
     * only their results.
     */
    private int requestCode = 100;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initData() {
        setStatusBarColor(R.color.backgroundLight);
    }

    @Override
    public void initTitle() {
        setTitleBarText(getString(R.string.profile_title));
    }

    @Override
    public void initView() {
        // This cached model is read once; the certification row's listener keeps this first copy
        // even after onResume reloads and redraws the profile.
        userInfoModel model = getUserInfo();
        refreshUserInfo(model);

        ly_user_info_nick_name.setOnClickListener(view -> {
            launchActivity(ChangeNicknameActivity.class);
        });
        // The certification choice opens only when the status is empty or "0"; for "1" or any
        // other value, tapping does nothing.
        ly_user_info_cert.setOnClickListener(view -> {
            if(!TextUtils.isEmpty(model.user_cert_status)){
                if(model.user_cert_status.equals("0")){
                    launchActivity(UserChooseCertifyActivity.class);
                }
            }else{
                launchActivity(UserChooseCertifyActivity.class);
            }
        });
        configImagePicker();
    }

    /**
     * Sets up the ImagePicker singleton for picking one cropped rectangular image. Because the
     * instance is global, any later getInstance caller sees these settings until it changes them.
     */
    private void configImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true); //是否裁剪
        imagePicker.setSaveRectangle(true);    //是否按矩形区域保存
        imagePicker.setSelectLimit(1);// 选择数量
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setSaveWidth(800);  //保存文件的宽度
        imagePicker.setSaveHeight(800);  //保存文件的高度
        imagePicker.setOutPutX(500);   //OutPutX
        imagePicker.setOutPutY(500);
    }


    /**
     * The dialog offers three entries: indexes 0 and 1 open the same grid screen with the same
     * request code, and index 2 (cancel) falls to default and starts nothing.
     */
    public void showImageSourceDialog() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.ins_images));
        list.add(getString(R.string.choice_images));
        list.add(getString(R.string.cancel_title));
        new BottomListDialog(this, list, index -> {
            switch (index){
                case 0:
                    ImagePicker.getInstance().setSelectLimit(1);
                    Intent intent = new Intent(this, ImageGridActivity.class);
                    // The TAKE extra is the only difference between the first entry's launch and
                    // the second's.
                    intent.putExtra("TAKE", true);
                    startActivityForResult(intent, requestCode);
                    break;
                case 1:
                    ImagePicker.getInstance().setMultiMode(false);
                    Intent pickIntent = new Intent(this, ImageGridActivity.class);
                    startActivityForResult(pickIntent, requestCode);
                    break;
                default:
                    break;
            }
        }).show();
    }

    /**
     * Runs on each resume and after an avatar update; the response overwrites the cached user in
     * UserInfoSP and is then drawn.
     */
    private void loadUserInfo(){
        DataService.getInstance().getUserInfo(new RpcObserver<GetUserInfoRsp>(this,true) {
            @Override
            protected void onSuccess(GetUserInfoRsp getUserInfoRsp) {
                // 保存用户信息
                UserInfoSP.getInstance().setUserInfo(JsonUtil.toJson(getUserInfoRsp.data));
                refreshUserInfo(getUserInfoRsp.data);
            }
        });
    }

    @OnClick({R.id.lay_user_head})
    void onClick(View view){
        switch (view.getId()){
            case R.id.lay_user_head:
                // When permission group 1 is not already held, nothing opens here, and the dialog
                // appears only from onPermissionsGranted once every requested permission is
                // granted.
                if(PermissionRequesUtil.checkPermission(this, 1)){
                    showImageSourceDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        super.onPermissionsGranted(requestCode, perms, isAllGranted);
        if(isAllGranted){
            showImageSourceDialog();
        }
    }

    /**
     * Each field is written only when its value is non-empty, so a blank value leaves the previous
     * text on screen. Status "1" shows passed; any other non-empty status shows the in-progress
     * text; both hide the arrow. Only an empty status shows the in-progress text with the arrow
     * visible.
     */
    private void refreshUserInfo(userInfoModel model){
        if(!TextUtils.isEmpty(model.avatar)){
            GlideUtil.loadImage(UserInfoActivity.this,model.avatar,imgUserHead);
        }
        if(!TextUtils.isEmpty(model.nick_name)){
            tvNickName.setText(model.nick_name);
        }
        if(!TextUtils.isEmpty(model.user_mobile)){
            tv_userinfo_phone.setText(StringUtil.formatPhone(model.user_mobile));
        }
        if(!TextUtils.isEmpty(model.user_cert_status)){
            if(model.user_cert_status.equals("1")){
                tvAuthentication.setText(getString(R.string.cert_passed));
                imgRight.setVisibility(View.GONE);
            }else{
                tvAuthentication.setText(getString(R.string.cert_goning));
                imgRight.setVisibility(View.GONE);
            }
        }else{
            tvAuthentication.setText(getString(R.string.cert_goning));
            imgRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
    }

    /**
     * Reloading on every resume makes changes made in the nickname or certification screens appear
     * when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The picker's result code carries the chosen items; only the first item is uploaded
        // since the limit is 1.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //上传头像
            if (intent != null && requestCode == this.requestCode) {
                ArrayList<ImageItem> result = (ArrayList<ImageItem>)intent.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // A missing or empty list means nothing was picked, and no upload starts; with a
                // select limit of 1, only the first item counts.
                if(result != null && result.size() > 0){
                    uploadAvatar(result.get(0).path);
                }
            }
        } else if (resultCode == 1005) {
            if (intent != null && requestCode == 1003) {
                ArrayList<ImageItem> result = (ArrayList<ImageItem>)intent.getSerializableExtra("extra_image_items");
            }
        }
    }

    /**
     * The file is decoded at full size, compressed to JPEG at quality 50 and sent as base64. Each
     * network step starts only after the previous one succeeds, so a failed upload never changes
     * the profile.
     */
    public void uploadAvatar(String imgPath){
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        String base64img = ImageUtil.bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 50);
        DataService.getInstance().uploadImage(base64img, new RpcObserver<OssResult>(this,true) {
            @Override
            protected void onSuccess(OssResult ossResult) {
                // The refreshed avatar is not set locally; loadUserInfo fetches the updated
                // profile from the server and redraws it.
                DataService.getInstance().updateUserInfo("", ossResult.data, new RpcObserver<commonRsp>(UserInfoActivity.this,true) {
                    @Override
                    protected void onSuccess(commonRsp commonRsp) {
                        loadUserInfo();
                    }
                });
            }
        });
    }

}
