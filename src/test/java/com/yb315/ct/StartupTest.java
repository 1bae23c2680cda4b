package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.yb315.ct.base.App;
import com.yb315.ct.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartupTest extends AppTestBase {

    @Test
    public void appStartsFromItsManifestOnTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.yb315.ct");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        EditText account = login.findViewById(R.id.et_account_name);
        Button button = login.findViewById(R.id.bt_login);
        assertTrue(account.isShown());
        assertFalse(button.isEnabled());
    }
}
