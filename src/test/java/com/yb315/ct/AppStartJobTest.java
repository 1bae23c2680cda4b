/*
 * Launches the app under Robolectric and checks what the application class sets up at start. It
 * checks that the launcher opens the login screen, that the push click handler is a nested class
 * of App and that the crash report has its app id. It then checks that a device token handed to
 * the register callback lands in the shared preferences and is read back by AppPrefs.init().
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.PushAgent;
import com.yb315.ct.base.App;
import com.yb315.ct.config.AppPrefs;
import com.yb315.ct.storage.SharedStore;
import com.yb315.ct.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartJobTest extends AppTestBase {

    @Test
    public void appStartSetsUpPushAndCrashReportAndKeepsTheDeviceToken() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage("com.yb315.ct").getComponent().getClassName());
        PushAgent push = PushAgent.getInstance(app);
        assertTrue(push.getNotificationClickHandler().getClass().getName().startsWith(App.class.getName() + "$"));
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        // Umeng answers the register call with the device token; it is stored and read again at the next start.
        push.getRegisterCallback().onSuccess("dt-0001");
        assertEquals("dt-0001", SharedStore.getInstance().getPrefs().getString("UMENG_DEVICE_TOKEN", ""));
        // Rebuilding AppPrefs from the stored preferences acts as the next start, so the token
        // must come from storage, not from the callback.
        AppPrefs.init();
        assertEquals("dt-0001", AppPrefs.getDeviceToken());
    }
}
