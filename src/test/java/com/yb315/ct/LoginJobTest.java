package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.yb315.ct.account.AccountManager;
import com.yb315.ct.ui.activity.MainActivity;

import org.junit.Test;

public class LoginJobTest extends AppTestBase {

    @Test
    public void logInOpensTheMainScreenAndKeepsTheAccount() {
        Activity main = loginAdmin();
        assertTrue(main instanceof MainActivity);
        assertEquals("admin01", AccountManager.getInstance().getDefaultAccount().getMemberName());
    }
}
