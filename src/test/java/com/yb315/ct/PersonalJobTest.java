/*
 * Checks the personal centre tab of the main screen and the about page reached from it. The first
 * test raises the logged-in member's bonus and wallet in the fake server, then switches tabs away
 * and back. It expects the tab to show the new bonus and the account manager's stored account to
 * hold the new wallet amount, so the balances are refetched each time the tab is chosen.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.ui.activity.AboutActivity;
import com.yb315.ct.ui.fragment.MyFragment;

import org.junit.Test;

/** Jobs 19 and 23: the personal centre, its balances fetched each time the tab is chosen, and the about page. */
public class PersonalJobTest extends AppTestBase {

    private static String myText(Activity main, int id) {
        // Reads the view from the MyFragment among the activity's support fragments. If no such
        // fragment exists, the test fails.
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                return ((TextView) fragment.getView().findViewById(id)).getText().toString();
            }
        }
        throw new AssertionError("no personal centre");
    }

    @Test
    public void myTabShowsTheAccountAndFetchesItsBalancesEachTime() {
        Activity main = loginAdmin();
        settle();
        click(main, R.id.rb_my);
        assertEquals("张经理", myText(main, R.id.tv_name));
        assertEquals("好味餐饮  好味总店", myText(main, R.id.tv_name_buttom));
        assertEquals("520.00", myText(main, R.id.tv_bonus));
        // The member row is edited in the server state only after the first display, so any later
        // change must come from a new fetch.
        JsonObject me = server.member("admin01");
        me.addProperty("member_all_bonus", "600.00");
        me.addProperty("member_wallet_money", "1080.00");
        click(main, R.id.rb_home);
        click(main, R.id.rb_my);
        // The tab is awaited because the new balances arrive asynchronously after it is chosen.
        idleUntil(() -> myText(main, R.id.tv_bonus).equals("600.00"));
        assertEquals("600.00", myText(main, R.id.tv_bonus));
        assertEquals("1080.00", AccountManager.getInstance().getDefaultAccount().getMemberWalletMoney());
    }

    @Test
    public void aboutOpensFromTheMyTab() {
        Activity main = loginAdmin();
        settle();
        click(main, R.id.rb_my);
        click(main, R.id.rl_about);
        Activity about = next();
        assertTrue(about instanceof AboutActivity);
        assertTrue(showsText(about, "关于我们"));
        assertEquals("版本号：V1.0", text(about, R.id.tv_version));
    }
}
