/*
 * Home screen that hosts four tabs in one container. Selecting a RadioGroup tab calls
 * onCheckedChanged, which creates each fragment lazily and passes it to switchFragment; that hides
 * the visible fragment, adds or shows the chosen one and records it in currentFragment. initView
 * attaches HomeFragment, checks the home tab, runs a throttled update check and handles an intent
 * flagged as coming from a notification; onNewIntent does the same for later intents. A listener
 * registered with the shared ListenerRegistry returns to LoginActivity on index 2 and opens
 * UpdateActivity from update text. Pressing back twice within two seconds finishes every activity.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.yb315.ct.R;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.activity.ActivityStack;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.UpdateInfoBean;
import com.yb315.ct.config.AppPrefs;
import com.yb315.ct.listener.EmptyCallbacks;
import com.yb315.ct.listener.ListenerRegistry;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.ui.fragment.ActivityFragment;
import com.yb315.ct.ui.fragment.HomeFragment;
import com.yb315.ct.ui.fragment.MsgFragment;
import com.yb315.ct.ui.fragment.MyFragment;

/**
 * 主页
 */

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	@BindView(R.id.radio_group)
	RadioGroup mRadioGroup;
	@BindView(R.id.rb_home)
	RadioButton mHomeRb;
	@BindView(R.id.rb_activity)
	RadioButton mActivityRb;
	@BindView(R.id.rb_msg)
	RadioButton mMsgRb;
	@BindView(R.id.rb_my)
	RadioButton mMyRb;

	private HomeFragment homeFragment;
	private ActivityFragment activityFragment;
	private MsgFragment msgFragment;
	private MyFragment myFragment;
	/**
	 * Must be non-null before switchFragment runs; addFragment sets it during initFragment.
	 */
	private Fragment currentFragment;//当前显示的Fragment

	/**
	 * Time of the last back press that showed the exit toast; the next press is measured against
	 * it.
	 */
	private long lastBackPressTime;
	private boolean isNotifyMsg;
	private ListenerRegistry<EmptyCallbacks> callbackManager;

	public static void start(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	//从消息跳转过来的
	public static Intent newIntent(Context context, boolean isNotifyMsg) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("EXTRA_IS_NOTIFY_MSG", isNotifyMsg);
		// NEW_TASK allows the intent to be started from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initView() {
		callbackManager = ListenerRegistry.getInstance();
		// Registered here and unregistered in onDestroy, so the shared registry stops calling back
		// into a destroyed activity.
		callbackManager.register(updateListener);

		mRadioGroup.setOnCheckedChangeListener(this);
		// Order matters: initFragment adds HomeFragment and sets currentFragment first. The
		// checked change that follows then reaches switchFragment with target equal to current,
		// which does nothing, and refreshMsgBadge finds msgFragment still null.
		initFragment();
		mHomeRb.setChecked(true);
		checkUpdate();
		isNotifyMsg = getIntent().getBooleanExtra("EXTRA_IS_NOTIFY_MSG", false);
		if (isNotifyMsg) {
			handleNotifyMsg();
			isNotifyMsg = false;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isNotifyMsg = intent.getBooleanExtra("EXTRA_IS_NOTIFY_MSG", false);
		// 刷新当前账号
		user = AccountManager.getInstance().getDefaultAccount();
		if (isNotifyMsg) {
			handleNotifyMsg();
			isNotifyMsg = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		callbackManager.unregister(updateListener);
	}

	@Override
	protected void initStatusBar() {
		immersionBar = ImmersionBar.with(this);
		immersionBar.fitsSystemWindows(true)
				.statusBarColor(R.color.white)
				.statusBarDarkFont(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// 6.0以下设置状态栏透明度
			immersionBar.statusBarAlpha(0.3f);
		}
		immersionBar.init();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rb_home:
				if (homeFragment == null) {
					homeFragment = (HomeFragment) HomeFragment.instantiate(this, HomeFragment.class.getName());
				}
				switchFragment(homeFragment);
				refreshMsgBadge();
				break;
			case R.id.rb_activity:
				if (activityFragment == null) {
					activityFragment = ActivityFragment.newInstance("门店活动", false, 0);
				}
				switchFragment(activityFragment);
				break;
			case R.id.rb_msg:
				if (msgFragment == null) {
					msgFragment = (MsgFragment) MsgFragment.instantiate(this, MsgFragment.class.getName());
					// A newly created MsgFragment is only switched to; an existing one is switched
					// to and then reloaded.
					switchFragment(msgFragment);
				} else {
					switchFragment(msgFragment);
					msgFragment.reload();
				}
				break;
			case R.id.rb_my:
				if (myFragment == null) {
					myFragment = (MyFragment) MyFragment.instantiate(this, MyFragment.class.getName());
				}
				switchFragment(myFragment);
				// Runs on every selection of this tab, including the first, right after myFragment
				// has been created and added.
				myFragment.requestUserMoney();
				break;
		}
	}

	private void initFragment() {
		if (homeFragment == null) {
			homeFragment = (HomeFragment) HomeFragment.instantiate(this, HomeFragment.class.getName());
		}

		addFragment(homeFragment);
	}

	private void addFragment(Fragment fragment) {
		// commit() is asynchronous, while switchFragment uses commitNow() so isAdded() is already
		// accurate for the next switch.
		getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment).commit();
		currentFragment = fragment;
	}

	//切换Fragment
	public void switchFragment(Fragment targetFragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != targetFragment) {
			//判断Fragment是否添加过
			if (!targetFragment.isAdded()) {
				// A fragment not yet added is added to the container. One added earlier is only
				// shown, so it keeps its state while hidden.
				fragmentTransaction.hide(currentFragment).add(R.id.frameLayout, targetFragment).commitNow();
			} else {
				fragmentTransaction.hide(currentFragment).show(targetFragment).commitNow();
			}
			currentFragment = targetFragment;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10,000 ms after one at 9,000 ms gives a gap of 1,000, not over
			// 2000, so finishAll runs. A gap of 2,500 shows the toast again and restarts the
			// window. Returning true consumes every back press, so the default handling never
			// finishes this activity.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				ToastUtils.show(R.string.main_exit);
				lastBackPressTime = System.currentTimeMillis();
			} else {
				ActivityStack.getInstance().finishAll();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//选中消息
	public void selectMsgTab() {
		mMsgRb.setChecked(true);
	}

	//检查更新
	private void checkUpdate() {
		long now = System.currentTimeMillis();
		long last = AppPrefs.getLastCheckUpdateTime();//上次检查的时间
		// 12 × 60 × 60 × 1000 = 43,200,000 ms. The time is saved before the request is sent, so a
		// failed request also waits the full window.
		if (now - last > 12 * 60 * 60 * 1000L) {//12个小时后检查更新
			AppPrefs.setLastCheckUpdateTime(now);
			addDisposable(ApiClient.getInstance().getApiService().getUpdateInfo()
					.compose(RxSchedulers.ioToMainTransformer())
					.subscribeWith(new ApiCallback<UpdateInfoBean>() {
						@Override
						public void onSuccess(UpdateInfoBean updateInfoBean) {
							int errCode = updateInfoBean.code;
							// Only code 502 opens UpdateActivity, with first argument "0"; 500 and
							// every other code do nothing.
							if (errCode == 500) {

							} else if (errCode == 502) {
								UpdateActivity.start(MainActivity.this, "0",
										updateInfoBean.data.download_url,
										updateInfoBean.data.version_msg,
										updateInfoBean.data.app_size);
							}
						}

						@Override
						public void onFail(int code, String msg) {

						}
					}));
		}
	}

	//有新消息时刷新首页
	private void refreshMsgBadge() {
		// Called only when the home tab is selected. A message fragment whose noticeData has
		// is_new equal to 1 makes the home fragment refresh.
		if (msgFragment != null && msgFragment.noticeData != null && msgFragment.noticeData.is_new == 1) {
			homeFragment.refresh();
		}
	}

	//登录过期与版本更新的回调
	private EmptyCallbacks updateListener = new EmptyCallbacks() {
		@Override
		public void onIndexChanged(final int index) {
			// Posting with runOnUiThread keeps the activity start and stack clearing on the main
			// thread, whatever thread invokes the callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (index) {
						case 2://登录状态过期
							LoginActivity.start(MainActivity.this);
							// LoginActivity is started before the stack is cleared and is excluded
							// from finishAllExcept, so the app is left on the login screen.
							ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
							break;
					}
				}
			});
		}

		@Override
		public void onTextChanged(String text) {
			final Gson jsonParser = new Gson();
			// The JSON is parsed on the calling thread. Only dismissing the loading state and
			// starting UpdateActivity, with first argument "1", happen on the UI thread.
			final UpdateInfoBean infoBean = jsonParser.fromJson(text, UpdateInfoBean.class);
			synchronized (this) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						UpdateActivity.start(MainActivity.this, "1",
								infoBean.data.download_url,
								infoBean.data.version_msg,
								infoBean.data.app_size);
					}
				});
			}
		}
	};

	private void handleNotifyMsg() {
		// Checking an already checked tab raises no change event, so in that case the message
		// fragment is created or switched to here directly. Otherwise selectMsgTab checks the tab
		// and onCheckedChanged does the work.
		if (mMsgRb.isChecked()) {
			if (msgFragment == null) {
				msgFragment = (MsgFragment) MsgFragment.instantiate(this, MsgFragment.class.getName());
				switchFragment(msgFragment);
			} else {
				switchFragment(msgFragment);
				msgFragment.reload();
			}
		} else {
			selectMsgTab();
		}
	}
}
