/*
 * Covers logging in and saved accounts against the fake server. Each test starts at the login
 * screen and fills or submits it through the base helpers. It then checks the main screen, the
 * stored account, the input rules of the form, the agreement page or the list of saved accounts.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.yb315.ct.account.Account;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.ui.activity.AccountsActivity;
import com.yb315.ct.ui.activity.LoginActivity;
import com.yb315.ct.ui.activity.MainActivity;
import com.yb315.ct.ui.activity.ProtocolActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginJobTest extends AppTestBase {

    @Test
    public void logInOpensTheMainScreenAndKeepsTheAccount() {
        Activity main = loginAdmin();
        assertTrue(main instanceof MainActivity);
        assertEquals("admin01", AccountManager.getInstance().getDefaultAccount().getMemberName());
        // The password is stored under a key built from the member id, and not as it was typed;
        // the plain value comes back only through the account store.
        assertEquals("MTIzNDU2", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("1001.accout_saas_ssis", null));
        // The store reads the account back at the next start.
        Account reloaded = new AccountManager().getDefaultAccount();
        assertEquals("admin01", reloaded.getMemberName());
        assertEquals("123456", reloaded.getSaasSsis());
        assertEquals(1, reloaded.getRestaurantId());
    }

    @Test
    public void loginButtonWaitsForTheLengthsAndThePasswordDropsChinese() {
        LoginActivity login = startApp();
        View button = login.findViewById(R.id.bt_login);
        type(login, R.id.et_shop_name, "8888");
        type(login, R.id.et_account_name, "admin01");
        type(login, R.id.et_psw, "123456");
        // Four characters of shop code keep the button disabled; a fifth enables it while the
        // other two fields stay the same.
        assertFalse(button.isEnabled());
        type(login, R.id.et_shop_name, "88888");
        assertTrue(button.isEnabled());
        type(login, R.id.et_account_name, "adm1 ");
        // Changing the account to this value disables the button again.
        assertFalse(button.isEnabled());
        type(login, R.id.et_account_name, "admin");
        type(login, R.id.et_psw, "12345");
        // A five-digit password keeps the button disabled, where six digits were enough above.
        assertFalse(button.isEnabled());
        EditText psw = login.findViewById(R.id.et_psw);
        type(login, R.id.et_psw, "密码");
        // Chinese characters are filtered out instead of inserted, which leaves the field empty.
        assertEquals("", psw.getText().toString());
        type(login, R.id.et_psw, "12345678901234567890");
        // Input is cut off at sixteen characters.
        assertEquals("1234567890123456", psw.getText().toString());
        click(login, R.id.iv_psw_show);
        // The eye icon switches the field to a visible-password input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, psw.getInputType());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = submitLogin("88888", "admin01", "000000");
        idleUntil(() -> toast() != null);
        // The toast carries the server's own message.
        assertEquals("密码错误", toast());
        assertFalse(login.isFinishing());
        // A failed login stores no account.
        assertNull(AccountManager.getInstance().getDefaultAccount());
    }

    @Test
    public void agreementLinkOpensThePageAndBackWalksItsHistory() {
        LoginActivity login = startApp();
        TextView link = login.findViewById(R.id.tv_protocol);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Activity protocol = next();
        assertTrue(protocol instanceof ProtocolActivity);
        assertEquals("用户协议与隐私政策", ((TextView) protocol.findViewById(R.id.tv_title)).getText().toString());
        WebView web = protocol.findViewById(R.id.webview);
        assertEquals("https://api.example/appapi/StaticPage/slas", shadowOf(web).getLastLoadedUrl());
        // A link followed inside the page (Robolectric's WebView keeps only the history it is given).
        shadowOf(web).pushEntryToHistory("https://api.example/appapi/StaticPage/slas");
        shadowOf(web).pushEntryToHistory("https://api.example/appapi/StaticPage/other");
        click(protocol, R.id.iv_left);
        // While there is history to go back to, the back icon steps the WebView back and the
        // screen stays open.
        assertFalse(protocol.isFinishing());
        click(protocol, R.id.iv_left);
        // With no earlier entry left, the same icon closes the screen.
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void savedAccountsCanBePickedOrRemoved() {
        loginAdmin();
        LoginActivity login = startApp();
        // The link to saved accounts shows only once an account has been stored.
        assertTrue(shown(login.findViewById(R.id.tv_accounts)));
        click(login, R.id.tv_accounts);
        Activity accounts = next();
        RecyclerView list = accounts.findViewById(R.id.rv_accounts);
        assertEquals("admin01", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).performClick();
        assertTrue(next() instanceof MainActivity);
        // Picking a saved account logs in straight away and closes the login screen.
        assertTrue(login.isFinishing());
        assertEquals("admin01", AccountManager.getInstance().getDefaultAccount().getMemberName());

        login = startApp();
        click(login, R.id.tv_accounts);
        accounts = next();
        list = accounts.findViewById(R.id.rv_accounts);
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting the row removes the account from the store, not only from the list.
        assertEquals(0, AccountManager.getInstance().getAccounts().size());
        click(accounts, R.id.iv_left);
        // The list's result goes back to the login screen, which hides the link because no account
        // remains.
        returnResult(login, accounts);
        assertFalse(shown(login.findViewById(R.id.tv_accounts)));
    }
}
