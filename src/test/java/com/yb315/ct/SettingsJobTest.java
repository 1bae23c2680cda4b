/*
 * Drives the settings screens as admin01: the session ending, logout, a login-password change and
 * setting the safety password. Each check covers the toast, which screens finish and what the
 * server replacement stored. Screens are reached by clicks on the one before and picked up with
 * next(). post() reaches the same server from outside the app to change its state during a test,
 * for example with a second login that makes the server drop this phone's token.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.ui.activity.LoginActivity;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SettingsJobTest extends AppTestBase {

    /** A request from outside the app (another phone); returns the server's answer. */
    private static JsonObject post(String path, String token, String form) throws IOException {
        // The token goes in a "token" header only when one is given. The form is sent as UTF-8 and
        // the reply is read as one JSON object, so an HTTP error status throws from getInputStream
        // instead of returning a result.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Logs in as admin01 and opens My tab → settings. */
    private static Activity[] openSettings() {
        Activity main = loginAdmin();
        click(main, R.id.rb_my);
        click(main, R.id.rl_personal_set);
        // Element 0 is the main screen and element 1 the settings screen, so tests can later check
        // that both are finishing.
        return new Activity[]{main, next()};
    }

    @Test
    public void expiredSessionSendsTheUserBackToLogin() throws IOException {
        Activity[] screens = openSettings();
        click(screens[1], R.id.rl_modify_psw);
        Activity modify = next();
        // The same account logs in on another phone, so the server forgets this phone's token.
        assertEquals(200, post("appapi/Login/runlogin", null, "username=admin01&password=123456&saasid=88888")
                .get("code").getAsInt());
        // The passwords are typed only after the second login, so the change request carries a
        // token the server has already dropped.
        type(modify, R.id.et_psw, "abcdef");
        type(modify, R.id.et_again_psw, "abcdef");
        click(modify, R.id.bt_sure);
        idleUntil(() -> "账户过期,请重新登录".equals(toast()));
        assertEquals("账户过期,请重新登录", toast());
        assertNull(AccountManager.getInstance().getDefaultAccount());
        assertTrue(next() instanceof LoginActivity);
        // Every screen opened since login must finish, so going back from the login screen cannot
        // reach a screen of the expired session.
        assertTrue(screens[0].isFinishing() && screens[1].isFinishing() && modify.isFinishing());
        // The refused change leaves the stored password as it was.
        assertEquals("123456", server.member("admin01").get("password").getAsString());
    }

    @Test
    public void logOutForgetsTheTokenAndReturnsToLogin() throws IOException {
        Activity[] screens = openSettings();
        // The token is read before logout so the request at the end can show the server no longer
        // accepts it.
        String token = AccountManager.getInstance().getDefaultAccount().getToken();
        click(screens[1], R.id.bt_logout);
        // The confirm button belongs to the logout dialog, so it is found through the window's
        // decor view and clicked directly.
        screens[1].getWindow().getDecorView().findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> "已退出".equals(toast()));
        assertEquals("已退出", toast());
        assertTrue(next() instanceof LoginActivity);
        assertTrue(screens[0].isFinishing() && screens[1].isFinishing());
        assertNull(AccountManager.getInstance().getDefaultAccount());
        // Logout clears the default account, but the saved account list still holds its one entry.
        assertEquals(1, AccountManager.getInstance().getAccounts().size());
        // The test expects code 316 for the old token, so logout must have ended the session on
        // the server as well.
        assertEquals(316, post("appapi/Member/loginout", token, "").get("code").getAsInt());
    }

    @Test
    public void loginPasswordChangeChecksLengthAndMatch() {
        Activity[] screens = openSettings();
        click(screens[1], R.id.rl_modify_psw);
        Activity modify = next();
        type(modify, R.id.et_psw, "abcde");
        type(modify, R.id.et_again_psw, "abcdef");
        // Five characters against six keep the confirm button disabled, so length is checked
        // before any request is sent.
        assertFalse(modify.findViewById(R.id.bt_sure).isEnabled());
        // The eyes show the passwords as text.
        click(modify, R.id.iv_psw_show);
        click(modify, R.id.iv_again_psw_show);
        for (int field : new int[]{R.id.et_psw, R.id.et_again_psw}) {
            // After each eye tap the field must use visible-password text input.
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                    ((TextView) modify.findViewById(field)).getInputType());
        }
        type(modify, R.id.et_psw, "密码");
        // Typing Chinese characters leaves the field empty, so the field drops them.
        assertEquals("", ((TextView) modify.findViewById(R.id.et_psw)).getText().toString());
        // "abcdeg" has the right length but differs from the repeat, so the button is enabled and
        // the mismatch is caught only on confirm.
        type(modify, R.id.et_psw, "abcdeg");
        click(modify, R.id.bt_sure);
        idleUntil(() -> "两次输入的密码不一致".equals(toast()));
        assertEquals("两次输入的密码不一致", toast());
        type(modify, R.id.et_psw, "abcdef");
        click(modify, R.id.bt_sure);
        idleUntil(modify::isFinishing);
        assertEquals("已修改", toast());
        assertEquals("abcdef", server.member("admin01").get("password").getAsString());
        // The account stored on the phone takes the new password too, so it matches the server.
        assertEquals("abcdef", AccountManager.getInstance().getDefaultAccount().getSaasSsis());
    }

    @Test
    public void safetyPasswordIsSetWithTheSmsCode() {
        Activity[] screens = openSettings();
        click(screens[1], R.id.rl_modify_safe_psw);
        Activity safe = next();
        TextView send = safe.findViewById(R.id.bt_get_sms_verify);
        click(safe, R.id.bt_get_sms_verify);
        // The countdown label reading 59s shows the code request succeeded and the timer has
        // started.
        idleUntil(() -> "59s".equals(send.getText().toString()));
        assertEquals("已发送", toast());
        assertFalse(send.isEnabled());
        type(safe, R.id.et_psw, "246810");
        type(safe, R.id.et_again_psw, "246811");
        click(safe, R.id.iv_psw_show);
        click(safe, R.id.iv_again_psw_show);
        // Unlike the login password fields, these stay numeric after the eye taps.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) safe.findViewById(R.id.et_psw)).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) safe.findViewById(R.id.et_again_psw)).getInputType());
        type(safe, R.id.et_sms_verify, "00000");
        // A five-digit code keeps confirm disabled; the six digits typed next enable it.
        assertFalse(safe.findViewById(R.id.bt_sure).isEnabled());
        type(safe, R.id.et_sms_verify, "000000");
        click(safe, R.id.bt_sure);
        // The passwords are compared before the code: "000000" is reported wrong only after they
        // match.
        idleUntil(() -> "两次输入的支付密码不一致".equals(toast()));
        assertEquals("两次输入的支付密码不一致", toast());
        type(safe, R.id.et_again_psw, "246810");
        click(safe, R.id.bt_sure);
        idleUntil(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        // server.smsCode gives the code the server replacement issued for admin01.
        type(safe, R.id.et_sms_verify, server.smsCode("admin01"));
        click(safe, R.id.bt_sure);
        idleUntil(safe::isFinishing);
        assertEquals("支付密码设置成功", toast());
        assertEquals("246810", server.member("admin01").get("safecode").getAsString());
    }
}
