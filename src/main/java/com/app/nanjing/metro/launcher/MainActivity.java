/*
 * Hosts the app's three bottom tabs (home, city ticket page, mine) as fragments in one container
 * and switches between them by hiding every fragment and then showing or adding the chosen one in
 * a single transaction. Setup in initListener must run first, because every tab switch uses the
 * fragment manager it stores. The ticket tab holds one city-specific fragment in currentFragment;
 * login, logout and city changes remove it so the next switch builds the right one. An upgrade
 * check runs on a plain thread and hands its result to the main-thread handler. Bus events for
 * login and logout update analytics and the account state.
 */
package com.app.nanjing.metro.launcher;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;

import com.alipay.android.phone.inside.api.model.account.AccountLogoutModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.home.HomeFragment;
import com.app.nanjing.metro.launcher.activity.login.LoginActivity;
import com.app.nanjing.metro.launcher.activity.mine.MineFragment;
import com.app.nanjing.metro.launcher.activity.ticket.CityCode;
import com.app.nanjing.metro.launcher.activity.ticket.NJTicketFragment;
import com.app.nanjing.metro.launcher.activity.ticket.hangzhou.HZTicketFragment;
import com.app.nanjing.metro.launcher.activity.ticket.shanghai.ShangHaiTicketFragment;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.base.BaseFragment;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.log.LogUtil;
import com.app.nanjing.metro.launcher.server.model.userInfoModel;
import com.app.nanjing.metro.launcher.sp.SPUtils;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.ActivityUtil;
import com.app.nanjing.metro.launcher.util.PermissionRequesUtil;
import com.app.nanjing.metro.launcher.util.StringUtils;
import com.app.nanjing.metro.launcher.widget.update.UpdateDialog;
import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.mpaasadapter.api.upgrade.MPUpgrade;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{

	@BindView(R.id.ly_home)
	RelativeLayout ly_home;
	@BindView(R.id.iv_home)
	ImageView iv_home;
	@BindView(R.id.main_tab_txt_home)
	TextView main_tab_txt_home;
	@BindView(R.id.ly_ticket)
	RelativeLayout ly_ticket;
	@BindView(R.id.iv_ticket)
	ImageView iv_ticket;
	@BindView(R.id.main_tab_txt_ticket)
	TextView main_tab_txt_ticket;
	@BindView(R.id.ly_mine)
	RelativeLayout ly_mine;
	@BindView(R.id.iv_mine)
	ImageView iv_mine;
	@BindView(R.id.main_tab_txt_mine)
	TextView main_tab_txt_mine;

	@BindString(R.string.exit_press_again)
	String exit_press_again;

	/**
	 * Set in initListener and used by every transaction; switchTab before initListener would fail
	 * on null.
	 */
	private FragmentManager fragmentManager;

	// 主页
	private HomeFragment homeFragment;
	// 我的
	private MineFragment mineFragment;
	// 当前城市的票务页
	private BaseFragment currentFragment;

	// 当前显示的Tab
	private int currentTab;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long lastBackPressTime = 0l;
	/**
	 * Written by the checkUpgrade thread and read by the handler on the main thread after message
	 * 1 arrives.
	 */
	private ClientUpgradeRes upgradeRes;
	private UpdateDialog updateDialog;
	@Override
	public int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public void initView() {
		ly_home.setOnClickListener(this);
		ly_ticket.setOnClickListener(this);
		ly_mine.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initTitle() {

	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The extra "tab" picks 0, 1 or 2; when it is missing the default -1 leaves the current
		// tab unchanged.
		int tab=intent.getIntExtra("tab", -1);
		if(tab!=-1)switchTab(tab);
	}
	@Override
	public void initListener() {
		MPLogger.reportLaunchTime(this);
		// Must come before switchTab, which begins transactions on this manager.
		fragmentManager = getFragmentManager();
		// The app opens on the ticket tab.
		switchTab(1);
		userInfoModel user=getUserInfo();
		if(user!=null){
			MPLogger.setUserId(user.user_mobile);
			MPLogger.reportUserLogin(user.user_mobile);
		}
		// Request code 1 ties this request to the check in onPermissionsGranted: if
		// checkPermissions returns true the upgrade check runs now, otherwise it runs only after
		// the grant callback reports that every permission was granted.
		String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
		if(PermissionRequesUtil.checkPermissions(this, 1, permissions)) {
			checkUpgrade();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms, boolean allGranted) {
		super.onPermissionsGranted(requestCode, perms, allGranted);
		if(requestCode==1&&allGranted) {
			checkUpgrade();
		}

	}
	/**
	 * Runs the blocking upgrade query off the main thread; a null result ends silently, and a
	 * non-null one is handed to the handler as message 1.
	 */
	private void checkUpgrade(){
		final MPUpgrade upgrade = new MPUpgrade();
		new Thread() {
			@Override
			public void run() {
				upgradeRes = upgrade.fastGetClientUpgradeRes();
				if(upgradeRes != null){
					LogUtil.info("update_info", "guideMemo:" + upgradeRes.guideMemo + "memo:" + upgradeRes.memo +
							",downloadURL:" + upgradeRes.downloadURL + ",newestVersion:" + upgradeRes.newestVersion +
							",upgradeVersion:" + upgradeRes.upgradeVersion
							+ ",resultStatus:" +upgradeRes.resultStatus);
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}

		}.start();
}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_home:
			switchTab(0);
			break;
		case R.id.ly_ticket:
			switchTab(1);
			break;
		case R.id.ly_mine:
			switchTab(2);
			break;
		default:
			break;
		}

	}

	/**
	 * Only acts when logged in and the city really changes: the old ticket fragment is removed and
	 * forgotten, the new city is stored first (switchTab reads it back), then tab 1 builds the
	 * fragment for that city.
	 */
	public void switchTicketCity(String cityCode){
		if(isLoggedIn() && !StringUtils.isEqual(cityCode, UserInfoSP.getInstance().getCurrentCity())){
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(currentFragment);
			currentFragment=null;
			UserInfoSP.getInstance().setCurrentCity(cityCode);
			transaction.commit();
			switchTab(1);
		}
	}

	/**
	 * Resets all tab icons, hides every existing fragment, then highlights and shows one; a
	 * fragment is created and added only on its first visit. An index outside 0 to 2 leaves
	 * everything hidden and unhighlighted.
	 */
	public void switchTab(int index) {
		resetTabIcons();
		// 开始一次fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏所有展示的fragment
		this.hideFragments(transaction);
		currentTab = index;
		switch (index) {
		case 0:
			// 首页
			setStatusBarColor(R.color.appTextColor);
			iv_home.setImageResource(R.mipmap.tab_home_press);
			main_tab_txt_home.setTextColor(getResources().getColor(R.color.appTabSelect));
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.layoutCenter, homeFragment);
			} else {
				// 如果此fragment不为空，则直接将它显示出来
				transaction.show(homeFragment);
			}
			break;
		case 1:
			setStatusBarTransparent();
			iv_ticket.setImageResource(R.mipmap.tab_ticket_press);
			main_tab_txt_ticket.setTextColor(getResources().getColor(R.color.appTabSelect));

			// Read only when a new ticket fragment is built; an existing one is shown again even
			// if the stored city has changed since.
			String cityCode= UserInfoSP.getInstance().getCurrentCity();
			if(currentFragment == null){
				// Logged out always gets the Nanjing page; logged in picks Shanghai or Hangzhou by
				// city code, and any other code falls back to Nanjing.
				if(!isLoggedIn()){
					currentFragment = new NJTicketFragment();
				}else if(StringUtils.isEqual(cityCode,CityCode.CityCodeSh.getCityCode())){
					currentFragment = new ShangHaiTicketFragment();
				}else if(StringUtils.isEqual(cityCode,CityCode.CityCodeHz.getCityCode())){
					currentFragment = new HZTicketFragment();
				}else{
					currentFragment = new NJTicketFragment();
				}
				transaction.add(R.id.layoutCenter, currentFragment);
			} else {
				transaction.show(currentFragment);
			}
			break;
		case 2:
			setScreenBrightness(false);
			setStatusBarTransparent();
			iv_mine.setImageResource(R.mipmap.tab_user_press);
			main_tab_txt_mine.setTextColor(getResources().getColor(R.color.appTabSelect));
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.layoutCenter, mineFragment);
			} else {
				transaction.show(mineFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	public void resetTabIcons() {
		iv_home.setImageResource(R.mipmap.tab_home);
		main_tab_txt_home.setTextColor(getResources().getColor(R.color.tab_text_color));
		iv_ticket.setImageResource(R.mipmap.tab_ticket);
		main_tab_txt_ticket.setTextColor(getResources().getColor(R.color.tab_text_color));
		iv_mine.setImageResource(R.mipmap.tab_user);
		main_tab_txt_mine.setTextColor(getResources().getColor(R.color.tab_text_color));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 *
	 * @param transaction 用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 5000 ms close every activity: a press at t=0 shows the hint, one
		// at t=3 s exits, and a press at t=6 s would only show the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - lastBackPressTime > 5000) {
				showErrorToast(exit_press_again);
				lastBackPressTime = System.currentTimeMillis();
			} else {
				ActivityUtil.getInstance().finishAll();
			}
			// Back is consumed in both cases, so the default finish of this activity never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Message 1 comes from checkUpgrade; the false third argument is passed to UpdateDialog
	 * unchanged. A result that arrives after the activity is destroyed shows no dialog.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if(upgradeRes != null && !isDestroyed()){
						updateDialog = new UpdateDialog(MainActivity.this, upgradeRes,false);
						updateDialog.showUpdateDialog();
					}
					break;
				default:
					break;
			}
			return false;
		}
	});
	@Subscribe(threadMode =ThreadMode.MAIN)
	public void onEvent(EventManager.userLogin event){
		String userID=event.loginName;
		if(!TextUtils.isEmpty(userID)){
			MPLogger.setUserId(userID);
			MPLogger.reportUserLogin(userID);
			MobclickAgent.onProfileSignIn(userID);
		}
	}

	@Subscribe(threadMode =ThreadMode.MAIN)
	public void onEvent(EventManager.userLogOut event){
		handleLogout();
	}
	//处理退出相关事件
	private void handleLogout(){
		SPUtils.clear(this);
		MPLogger.setUserId(null);
		MobclickAgent.onProfileSignOff();
		if(mineFragment!=null)mineFragment.resetUserInfo();
		if(currentFragment != null){
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(currentFragment);
			transaction.commit();
			currentFragment=null;
		}
		if(currentTab == 1){
			switchTab(1);
		}
		logoutAccount();
	}
	/**
	 * 注销账户
	 */
	public void logoutAccount(){

		Observable.create(new ObservableOnSubscribe<AccountLogoutModel>() {
			@Override
			public void subscribe(ObservableEmitter<AccountLogoutModel> emitter) throws Exception {
				//注销

				AccountLogoutModel model = new AccountLogoutModel();

				model.setAppKey("");
				model.setThirdPartyApp(true);

				// Auth-login fields are sent only when both the stored token and the stored user
				// id are non-empty; otherwise both are sent empty with auth-login off.
				if (!TextUtils.isEmpty(UserInfoSP.getInstance().getAlipayAccessToken())
						&& !TextUtils.isEmpty(UserInfoSP.getInstance().getAlipayUserId())){

					model.setOpenAuthLogin(true);
					//设置支付宝 AccessToken 和 userId
					model.setAuthToken(UserInfoSP.getInstance().getAlipayAccessToken());
					model.setAlipayUserId(UserInfoSP.getInstance().getAlipayUserId());

				}else{
					model.setOpenAuthLogin(false);
					// 设置AuthToken userId 为空
					model.setAuthToken("");
					model.setAlipayUserId("");
				}
				emitter.onNext(model);
			}
		}).map(new Function<AccountLogoutModel, OperationResult>() {
			@Override
			public OperationResult apply(AccountLogoutModel accountLogoutModel) throws Exception {
				// The logout request goes through InsideOperationService with the application
				// context, so it does not keep this activity alive.
				return InsideOperationService.getInstance().startAction(
						MockLauncherApplicationAgent.getInstance().getApplicationContext(),
						accountLogoutModel);
			}
		}).compose(applySchedulers()).subscribe(new Observer<OperationResult>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(OperationResult result) {
				handleLogoutResult(result);

			}

			public void handleLogoutResult(OperationResult result) {
			}

			@Override
			public void onError(Throwable e) {
				Log.e("SJBusTicketPresenter", "" + e.getMessage());

			}

			@Override
			public void onComplete() {

			}
		});
	}

	@Subscribe(threadMode =ThreadMode.MAIN)
	public void onEvent(EventManager.userByLogOut event){
		handleLogout();
		String msg = event.fromUser?getString(R.string.user_outValid):getString(R.string.user_logOutByOther);
		showTwoButtonDialogWithOptions(null, msg, getString(R.string.tip_reLogin),
				v -> launchActivity(LoginActivity.class),
				getString(R.string.tip_rebackConfirm),
				v -> {
				},
				false, false
		);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Subscribe(threadMode =ThreadMode.MAIN)
	public void onEvent(EventManager.openNanJingTicket event){
		switchTab(1);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog may have been created by a late upgrade result, so it is dismissed along with
		// the activity.
		if(updateDialog != null){
			updateDialog.dismiss();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The Shanghai ticket tab asks for storage through this activity (code 0) and matches its code itself.
		if(currentFragment instanceof ShangHaiTicketFragment){
			PermissionRequesUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, currentFragment);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(currentFragment != null){
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
