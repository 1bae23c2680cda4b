package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.yb315.ct.base.App;
import com.yb315.ct.config.AppPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartJobTest extends AppTestBase {

    @Test
    public void appStartSetsUpPushCrashReportAndKeepsTheDeviceToken() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        PushAgent push = PushAgent.getInstance(app);
        System.out.println("HANDLER " + push.getNotificationClickHandler() + " CB " + push.getRegisterCallback() + " BUGLY " + CrashReport.getAppID());
        assertTrue(push.getNotificationClickHandler() instanceof UmengNotificationClickHandler);
        push.getRegisterCallback().onSuccess("dt-0001");
        assertEquals("dt-0001", AppPrefs.getDeviceToken());
    }
}
