/*
 * Application subclass that stores itself in a static field and then sets up preferences, toasts,
 * WeChat sharing, the QR library, push messaging, the activity stack and crash reporting, in that
 * order, during onCreate. Push registration saves the returned device token through AppPrefs. A
 * notification click handler reads the message's custom field and opens the matching screen, but
 * only when a default account exists. getContext returns the stored instance and is null until
 * onCreate has run.
 */
package com.yb315.ct.base;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.hjq.toast.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.yb315.ct.account.Account;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.config.AppPrefs;
import com.yb315.ct.activity.ActivityStack;
import com.yb315.ct.wechat.WechatShare;
import com.yb315.ct.ui.activity.BonusListActivity;
import com.yb315.ct.ui.activity.MainActivity;
import com.yb315.ct.ui.activity.MyBonusActivity;
import com.yb315.ct.ui.activity.MyCustomerActivity;
import com.yb315.ct.ui.activity.OrderStateActivity;

public class App extends MultiDexApplication {

    /**
     * Set once in onCreate and read through getContext. The notification handler uses it both to
     * build and to start intents.
     */
    private static Context instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any initialiser runs, so code they reach that calls getContext already
        // sees the application.
        instance = this;
        MultiDex.install(this);
        // Runs before initUmeng, whose registration callback writes the device token through
        // AppPrefs.
        AppPrefs.init();
        ToastUtils.init(this);
        WechatShare.getInstance().registerApp();
        ZXingLibrary.initDisplayOpinion(this);
        initUmeng();
        ActivityStack.getInstance().init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public static Context getContext(){
        return instance;
    }

    private void initUmeng() {
        //在此处调用基础组件包提供的初始化函数
        //参数一：当前上下文context；
        //参数二：应用申请的Appkey（需替换）；
        //参数三：渠道名称；
        //参数四：设备类型，必须参数，传参数为UMConfigure.DEVICE_TYPE_PHONE则表示手机；传参数为UMConfigure.DEVICE_TYPE_BOX则表示盒子；默认为手机；
        //参数五：Push推送业务的secret 填充Umeng Message Secret对应信息（需替换）
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY","Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

        //获取消息推送实例
        PushAgent mPushAgent = PushAgent.getInstance(this);
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                AppPrefs.setDeviceToken(deviceToken);
            }

            // Both failure arguments are ignored, so no token is saved and any token stored
            // earlier stays as it was.
            @Override
            public void onFailure(String s, String s1) {

            }

        });
        // clickHandler is an instance field initialised when the App object is constructed, so it
        // is already non-null here.
        mPushAgent.setNotificationClickHandler(clickHandler);
    }

    UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler(){
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            // Every case requires this account. If there is no default account, intent stays null
            // and nothing is opened.
            Account account = AccountManager.getInstance().getDefaultAccount();
            Intent intent = null;
            // A switch on a String throws NullPointerException if msg.custom is null. An unlisted
            // value matches no case and leaves intent null.
            switch (msg.custom){
                case "1":
                    //未完结,未返拥预警
                    if (account!=null){
                        intent = BonusListActivity.newIntent(getContext(), 0, true);
                    }
                    break;
                case "2":
                    //派单成功
                    if (account!=null){
                        intent = MainActivity.newIntent(getContext(),true);
                    }
                    break;
                case "3":
                    //新增客户
                    if (account!=null){
                        intent = MyCustomerActivity.createIntent(getContext(),true);
                    }
                    break;
                case "4":
                    //订单审核失败
                    if (account!=null&&msg.extra!=null){
                        // Integer.valueOf throws NumberFormatException when oid is absent or not a
                        // decimal integer; for example, "42" becomes 42.
                        String oid = msg.extra.get("oid");
                        intent = OrderStateActivity.createNotifyIntent(getContext(), Integer.valueOf(oid),2,true);
                    }
                    break;
                case "5":
                    //赠送，收回通知
                    if (account!=null&&msg.extra!=null){
                        // Builds the same kind of intent as case 4, with the same fixed arguments
                        // after the order id.
                        String oid = msg.extra.get("oid");
                        intent = OrderStateActivity.createNotifyIntent(getContext(), Integer.valueOf(oid),2,true);
                    }
                    break;
                case "6":
                    //红包变动
                    if (account!=null){
                        intent = MyBonusActivity.createIntent(getContext(),true);
                    }
                    break;
            }
            // Reached with a non-null intent only when a case matched and its conditions held.
            if (intent!=null){
                getContext().startActivity(intent);
            }
        }
    };

}
