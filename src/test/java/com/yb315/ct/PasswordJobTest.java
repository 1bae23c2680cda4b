/*
 * Tests the forgotten-password path from login: the SMS request and its countdown, code entry,
 * then the reset screen, and that the new password replaces the old one. openForgotPassword starts
 * the app, opens the screen from the login link and fills in the shop number and account, leaving
 * the SMS step to each test. The fake server hands out the expected code through smsCode.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.yb315.ct.ui.activity.LoginActivity;
import com.yb315.ct.ui.activity.MainActivity;

import org.junit.Test;

/** The forgotten password: the SMS check on the login side, then the reset. */
public class PasswordJobTest extends AppTestBase {

    private static Activity openForgotPassword(String shop, String account) {
        LoginActivity login = startApp();
        click(login, R.id.tv_forgot_psw);
        Activity forgot = next();
        type(forgot, R.id.et_shop_name, shop);
        type(forgot, R.id.et_account_name, account);
        return forgot;
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSmsCheck() {
        Activity forgot = openForgotPassword("666888", "cashier01");
        TextView send = forgot.findViewById(R.id.bt_get_sms_verify);
        click(forgot, R.id.bt_get_sms_verify);
        // After a successful send the button counts down, and 59s is its first tick.
        idleUntil(() -> "59s".equals(send.getText().toString()));
        assertEquals("已发送", toast());
        // Editing the names during the countdown does not offer the button again.
        type(forgot, R.id.et_account_name, "cashier01");
        // Retyping the account during the countdown leaves the button off.
        assertFalse(send.isEnabled());
        type(forgot, R.id.et_sms_verify, server.smsCode("cashier01"));
        click(forgot, R.id.bt_next);
        Activity reset = next();
        // Passing the check closes the forgot screen behind the reset screen.
        assertTrue(forgot.isFinishing());
        type(reset, R.id.et_psw, "new12");
        type(reset, R.id.et_again_psw, "new123");
        // A five-character password keeps the confirm button off, whatever the second field holds.
        assertFalse(reset.findViewById(R.id.bt_sure).isEnabled());
        type(reset, R.id.et_psw, "new124");
        // A mismatch of same-length passwords is let through to the button and refused by toast.
        click(reset, R.id.bt_sure);
        idleUntil(() -> "两次输入的密码不一致".equals(toast()));
        assertEquals("两次输入的密码不一致", toast());
        type(reset, R.id.et_psw, "new123");
        click(reset, R.id.bt_sure);
        idleUntil(reset::isFinishing);
        assertEquals("已修改", toast());

        // The old password now fails, and the new one logs in.
        submitLogin("666888", "cashier01", "abc123");
        idleUntil(() -> "密码错误".equals(toast()));
        assertEquals("密码错误", toast());
        assertTrue(login("666888", "cashier01", "new123") instanceof MainActivity);
    }

    @Test
    public void smsCheckNeedsTheLengthsAndRefusesWrongEntries() {
        Activity forgot = openForgotPassword("88888", "admin01");
        // These names leave the get-code button off. The code field alone decides next: five
        // digits keep it off and six turn it on.
        assertFalse(forgot.findViewById(R.id.bt_get_sms_verify).isEnabled());
        type(forgot, R.id.et_sms_verify, "12345");
        assertFalse(forgot.findViewById(R.id.bt_next).isEnabled());
        type(forgot, R.id.et_sms_verify, "123456");
        assertTrue(forgot.findViewById(R.id.bt_next).isEnabled());

        forgot = openForgotPassword("666888", "nobody1");
        click(forgot, R.id.bt_get_sms_verify);
        idleUntil(() -> "账号不存在".equals(toast()));
        assertEquals("账号不存在", toast());
        // A failed send resets the button to its retry label, so a code can be requested again
        // once the account is corrected.
        assertEquals("重新获取", ((TextView) forgot.findViewById(R.id.bt_get_sms_verify)).getText().toString());
        type(forgot, R.id.et_account_name, "cashier01");
        click(forgot, R.id.bt_get_sms_verify);
        idleUntil(() -> "已发送".equals(toast()));
        assertEquals("已发送", toast());
        type(forgot, R.id.et_sms_verify, "000000");
        click(forgot, R.id.bt_next);
        idleUntil(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        // A wrong code keeps the user on this screen.
        assertFalse(forgot.isFinishing());
    }
}
