/*
 * Tests withdrawals from the My bonus screen against the server replacement. myBonus gives admin01
 * a safety password, logs in and opens the screen once the 1000.00 balance is shown. withdraw then
 * taps 提现 and keys the password into the pop-up's pad. One test follows a withdrawal into the
 * wallet flow list, with its paging, a failed page and an early exit; the other checks the amount
 * input's limits and the server's refusals.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yb315.ct.ui.activity.MyBonusActivity;
import com.yb315.ct.ui.activity.WalletFlowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class BonusJobTest extends AppTestBase {

    /** Sets admin01's safety password, logs in and opens My bonus from the My tab. */
    private static Activity myBonus() {
        // Without a safety password on the server the password pop-up would have nothing to check
        // against.
        server.member("admin01").addProperty("safecode", "246810");
        Activity main = loginAdmin();
        click(main, R.id.rb_my);
        click(main, R.id.tv_withdraw_money);
        Activity bonus = next();
        assertTrue(bonus instanceof MyBonusActivity);
        // The balance arrives by request; waiting on it makes sure the screen has loaded before
        // any input.
        idleUntil(() -> "￥1000.00".equals(text(bonus, R.id.tv_res_money)));
        return bonus;
    }

    /** Taps 提现 and keys the safety password into the pop-up's number pad. */
    private static void withdraw(Activity bonus, String password) {
        click(bonus, R.id.bt_login);
        for (char digit : password.toCharArray()) {
            // Each digit is tapped as the key that shows it on the pad.
            clickText(bonus, String.valueOf(digit));
        }
    }

    @Test
    public void aWithdrawalLowersTheBalanceAndShowsInTheWalletFlow() {
        JsonArray logs = new JsonArray();
        // Replaces the seed's wallet logs with ten incomes of 10.00, balances 910.00 up to
        // 1000.00, so the flow's totals can be worked out.
        server.state().add("wallet_logs", logs);
        for (int i = 1; i <= 10; i++) {
            JsonObject log = new JsonObject();
            log.addProperty("log_id", i);
            log.addProperty("member_id", "1001");
            log.addProperty("op_type_id", 1);
            log.addProperty("title", "分红");
            log.addProperty("op_money", "10.00");
            log.addProperty("res_money", String.format("%d.00", 900 + 10 * i));
            log.addProperty("ctime", String.format("2026-11-%02d 09:00:00", i));
            logs.add(log);
        }
        Activity bonus = myBonus();
        assertEquals("可提现余额￥1000.00元", text(bonus, R.id.tv_take_res_money));
        type(bonus, R.id.et_money, "50.5");
        withdraw(bonus, "246810");
        idleUntil(() -> "提现申请成功，请等待审核".equals(toast()));
        // 1000.00 − 50.50 = 949.50, both on screen and in the server's record; the amount field is
        // cleared.
        assertEquals("￥949.50", text(bonus, R.id.tv_res_money));
        assertEquals("", text(bonus, R.id.et_money));
        assertEquals("949.50", server.member("admin01").get("member_wallet_money").getAsString());

        click(bonus, R.id.iv_right);
        Activity flow = next();
        assertTrue(flow instanceof WalletFlowActivity);
        RecyclerView rows = flow.findViewById(R.id.rv_wallet_flow);
        idleUntil(() -> rows.getAdapter().getItemCount() == 10);
        // Ten incomes plus the withdrawal make 11 records: out 50.50, in 10 × 10.00 = 100.00. Only
        // 10 rows come with the first page.
        assertEquals("总计11条记录", text(flow, R.id.tv_log_count));
        assertEquals("支出￥50.50", text(flow, R.id.tv_out_money));
        assertEquals("收入￥100.00", text(flow, R.id.tv_in_money));
        // The withdrawal, the newest entry, is the first row.
        assertEquals("提现", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("-50.50", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_op_money)).getText().toString());
        assertEquals("余额：￥949.50", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_res_money)).getText().toString());
        aFailedPageKeepsTheRows(flow.findViewById(R.id.smart_refresh), "appapi/Member/my_wallet_log", rows.getAdapter()::getItemCount);
        loadMore(flow.findViewById(R.id.smart_refresh));
        // After the failed attempt the next page brings the 11th row.
        idleUntil(() -> rows.getAdapter().getItemCount() == 11);
        assertEquals(11, rows.getAdapter().getItemCount());

        // Leaving while a page loads takes its loading dialog down.
        Runnable release = hold("appapi/Member/my_wallet_log", r -> true);
        // The new screen's first page request is held, so its loading dialog stays up.
        ActivityController<WalletFlowActivity> again = Robolectric.buildActivity(WalletFlowActivity.class, flow.getIntent()).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        again.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Released after the screen is gone, so the held request threads can end.
        release.run();
    }

    @Test
    public void theAmountAndThePasswordAreChecked() {
        Activity bonus = myBonus();
        // The log count is kept to show later that a refused withdrawal adds none.
        int logs = server.state().getAsJsonArray("wallet_logs").size();
        EditText money = bonus.findViewById(R.id.et_money);
        // Appended one key at a time so the input filter sees each keystroke: the third decimal is
        // dropped, 12.345 becomes 12.34.
        for (char c : "12.345".toCharArray()) {
            money.append(String.valueOf(c));
        }
        assertEquals("12.34", money.getText().toString());
        type(bonus, R.id.et_money, "0");
        // The button stays off for 0 and for 1000.01, above the 1000.00 balance; exactly 1000
        // turns it on.
        assertFalse(bonus.findViewById(R.id.bt_login).isEnabled());
        type(bonus, R.id.et_money, "1000.01");
        assertFalse(bonus.findViewById(R.id.bt_login).isEnabled());
        type(bonus, R.id.et_money, "1000");
        assertTrue(bonus.findViewById(R.id.bt_login).isEnabled());

        withdraw(bonus, "111111");
        idleUntil(() -> "支付密码错误".equals(toast()));
        assertEquals("支付密码错误", toast());
        // A wrong password leaves the server balance unchanged.
        assertEquals("1000.00", server.member("admin01").get("member_wallet_money").getAsString());

        // The balance went down elsewhere after the screen loaded it: the server refuses.
        server.member("admin01").addProperty("member_wallet_money", "30.00");
        // The screen still knows 1000.00, so 50 passes its own check and only the server, holding
        // 30.00, refuses.
        type(bonus, R.id.et_money, "50");
        withdraw(bonus, "246810");
        idleUntil(() -> "可提现余额不足".equals(toast()));
        assertEquals("可提现余额不足", toast());
        assertEquals("30.00", server.member("admin01").get("member_wallet_money").getAsString());
        assertEquals(logs, server.state().getAsJsonArray("wallet_logs").size());
    }
}
