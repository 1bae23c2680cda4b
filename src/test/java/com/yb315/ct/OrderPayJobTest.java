/*
 * Takes payment for orders on the pay screen, reached from a record row or the order's state. It
 * covers a customer's wallet paying in full after the wallet password, and a wallet paying part
 * with the rest in cash after the member's safe code. It also covers a walk-in customer paying in
 * cash or by a scanned code, and refusals when the wallet balance or the order changed on the
 * server after the screen loaded. Each test checks the shown amounts, then the server's order,
 * customer and wallet-log state.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrderPayJobTest extends PayJobTestBase {

    @After
    public void noCode() {
        // The scanned code is held statically on CaptureActivity, so clearing it after each test
        // keeps one test's code from reaching another's scan.
        CaptureActivity.supplyCode(null);
    }

    /** Taps a record row's 收款 and waits for the pay screen's button to read text. */
    private static Activity payFromRow(Activity records, String rowText, String button) {
        // The row's own pay button, not the row itself, opens the pay screen.
        tapIn(rowOf(records, rowText), R.id.bt_pay);
        Activity pay = next();
        // 完成收款 is also the button's text before the order is loaded.
        idleUntil(() -> text(pay, R.id.tv_order_code).length() > 0 && button.equals(text(pay, R.id.bt_sure)));
        assertEquals(button, text(pay, R.id.bt_sure));
        return pay;
    }

    /** bt_sure, then 现金支付 or 扫码支付 in the pay-type pop-up. */
    private static void choose(Activity pay, int option) {
        click(pay, R.id.bt_sure);
        // The pay-type choice comes as a pop-up, so the option is looked up in the newest window
        // content.
        tapIn(popup(pay), option);
    }

    @Test
    public void theCustomersWalletPaysTheWholeOrderFromItsState() {
        putOrder(1, 7001, 1, daysAgo(0));
        Activity records = openRecords("admin01", "123456", "订单记录", "陈先生（13900000001）");
        clickText(records, "陈先生（13900000001）");
        Activity state = next();
        idleUntil(() -> state.findViewById(R.id.ly_sure).isShown());
        click(state, R.id.bt_sure);
        Activity pay = next();
        // The order code showing means the order has loaded.
        idleUntil(() -> "2026011212000001".equals(text(pay, R.id.tv_order_code)));
        assertEquals("34.00", text(pay, R.id.tv_subtotal));
        // The wallet's 150.00 covers all 34.00, so the button reads 完成收款 rather than an amount
        // still due.
        assertEquals("(剩余￥150.00)", text(pay, R.id.tv_wallet_res_money));
        assertEquals("支付￥34.00", text(pay, R.id.tv_wallet_can_pay_money));
        assertEquals("￥34.00", text(pay, R.id.tv_real_money));
        assertEquals("完成收款", text(pay, R.id.bt_sure));

        click(pay, R.id.bt_sure);
        assertTrue(showsText(pay, "请顾客提供钱包密码进行密码验证"));
        // A wrong wallet password is refused with a toast; the right one then pays.
        keyIn(pay, "111111");
        awaitToast("支付密码错误");
        keyIn(pay, "135790");
        awaitToast("收款成功");
        assertTrue(pay.isFinishing());
        // Hands the pay screen's result back to the state screen, which then shows the order as
        // paid.
        returnResult(state, pay);
        idleUntil(() -> showsText(state, "已支付"));
        assertEquals("余额支付", text(state, R.id.tv_pay_way_name));
        assertEquals("￥34.00", text(state, R.id.tv_use_wallet_money));
        assertFalse(state.findViewById(R.id.ly_sure).isShown());
        // 150.00 − 34.00 = 116.00; the wallet log holds −34.00 and that new balance.
        assertEquals("116.00", customer(7001).get("money").getAsString());
        JsonObject log = server.state().getAsJsonArray("wallet_logs").get(0).getAsJsonObject();
        assertEquals(7001, log.get("user_id").getAsInt());
        assertEquals("-34.00", log.get("op_money").getAsString());
        assertEquals("116.00", log.get("res_money").getAsString());
    }

    @Test
    public void aChangedAmountIsPaidPartlyFromTheWalletAndTheRestInCash() {
        // The member's safe code, which the cash part asks for.
        server.member("admin01").addProperty("safecode", "246810");
        // 5 × 32 + 2 = 162.00, of which the wallet's 150.00 can pay.
        putOrder(1, 7001, 5, daysAgo(0));
        Activity records = openRecords("admin01", "123456", "订单记录", "陈先生（13900000001）");
        // With the wallet on, 162.00 − 150.00 = 12.00 is still due.
        Activity pay = payFromRow(records, "陈先生（13900000001）", "还需收款￥12.00");
        SwitchButton wallet = pay.findViewById(R.id.sb_pay);
        // Turning the wallet off leaves all 162.00 due; the second toggle turns it back on.
        wallet.toggle(false);
        assertEquals("还需收款￥162.00", text(pay, R.id.bt_sure));
        assertEquals("支付￥0.00", text(pay, R.id.tv_wallet_can_pay_money));
        wallet.toggle(false);

        click(pay, R.id.iv_real_money_edit);
        assertEquals("162.00", text(pay, R.id.et_content));
        // Raising the real amount to 170 leaves 170 − 150 = 20.00 due.
        type(pay, R.id.et_content, "170");
        tapIn(popup(pay), R.id.tv_confirm);
        idleUntil(() -> "￥170.00".equals(text(pay, R.id.tv_real_money)));
        assertEquals("还需收款￥20.00", text(pay, R.id.bt_sure));

        click(pay, R.id.bt_sure);
        // The wallet password comes first; the pay-type pop-up then offers cash for the rest,
        // which asks for the member's safe code.
        keyIn(pay, "135790");
        idleUntil(() -> popup(pay).findViewById(R.id.tv_money_pay) != null);
        tapIn(popup(pay), R.id.tv_money_pay);
        assertTrue(showsText(pay, "请输入您的安全密码"));
        keyIn(pay, "246810");
        awaitToast("收款成功");
        returnResult(records, pay);
        idleUntil(() -> showsText(records, "订单实付"));
        assertTrue(showsText(records, "￥170.00"));
        JsonObject o = order(1);
        // The order keeps cash as its way, 150.00 from the wallet and the edited 170.00, and the
        // wallet ends at 0.00.
        assertEquals("cash", o.get("pay_way").getAsString());
        assertEquals("150.00", o.get("use_wallet_money").getAsString());
        assertEquals("170.00", o.get("edit_money").getAsString());
        assertEquals("0.00", customer(7001).get("money").getAsString());
    }

    @Test
    public void aWalkInCustomerPaysInCashWithTheMembersPasswordOrByScannedCode() {
        // Customer id 0 gives the walk-in order, listed as 临时顾客 with an empty phone and no wallet
        // row.
        putOrder(1, 0, 1, daysAgo(0));
        Activity records = openRecords("admin01", "123456", "订单记录", "临时顾客（）");
        Activity pay = payFromRow(records, "临时顾客（）", "还需收款￥34.00");
        assertFalse(pay.findViewById(R.id.lcv_use_wallet).isShown());
        choose(pay, R.id.tv_money_pay);
        // While the member has no safe code, cash is refused before any password is checked.
        keyIn(pay, "246810");
        awaitToast("请先设置支付密码");
        server.member("admin01").addProperty("safecode", "246810");
        choose(pay, R.id.tv_money_pay);
        keyIn(pay, "111111");
        awaitToast("支付密码错误");

        // With the camera permission granted, choosing scan opens CaptureActivity, whose supplied
        // code comes back as its result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity.supplyCode("not-a-code");
        choose(pay, R.id.tv_scan);
        returnResult(pay, next());
        // A bad code leaves the order unpaid.
        awaitToast("付款码无效");
        assertEquals(0, order(1).get("pay_status").getAsInt());
        CaptureActivity.supplyCode("134567890123456789");
        choose(pay, R.id.tv_scan);
        returnResult(pay, next());
        awaitToast("收款成功");
        assertTrue(pay.isFinishing());
        assertEquals("qrcode", order(1).get("pay_way").getAsString());
        assertEquals(1, order(1).get("pay_status").getAsInt());
    }

    @Test
    public void aWalletSpentOrAnOrderChangedMeanwhileIsNotCharged() {
        server.member("admin01").addProperty("safecode", "246810");
        putOrder(1, 7001, 5, daysAgo(0));
        putOrder(2, 7001, 1, daysAgo(0));
        // Both orders belong to one customer, so their rows are found by their totals, 162.00 and
        // 34.00.
        Activity records = openRecords("admin01", "123456", "订单记录", "￥162.00");
        Activity pay = payFromRow(records, "￥162.00", "还需收款￥12.00");
        // Lowering the balance on the server after the screen loaded makes its 150.00 wallet share
        // stale.
        customer(7001).addProperty("money", "100.00");
        click(pay, R.id.bt_sure);
        keyIn(pay, "135790");
        idleUntil(() -> popup(pay).findViewById(R.id.tv_money_pay) != null);
        tapIn(popup(pay), R.id.tv_money_pay);
        keyIn(pay, "246810");
        awaitToast("钱包余额已变化，请重新收款");
        // The screen reloads the balance: 162 − 100 = 62.00 due, and the order stays unpaid.
        idleUntil(() -> "(剩余￥100.00)".equals(text(pay, R.id.tv_wallet_res_money)));
        assertEquals("还需收款￥62.00", text(pay, R.id.bt_sure));
        assertEquals(0, order(1).get("pay_status").getAsInt());
        // A blank amount is not sent; one the server can't take is refused with its message.
        click(pay, R.id.iv_real_money_edit);
        type(pay, R.id.et_content, "");
        tapIn(popup(pay), R.id.tv_confirm);
        // A blank amount sends nothing, so the last toast is still the earlier one.
        settle();
        assertEquals("钱包余额已变化，请重新收款", toast());
        click(pay, R.id.iv_real_money_edit);
        type(pay, R.id.et_content, "3.456");
        tapIn(popup(pay), R.id.tv_confirm);
        awaitToast("请输入正确的金额");
        // The refused amount leaves edit_money empty.
        assertEquals("", order(1).get("edit_money").getAsString());

        // The 34.00 order is fully covered by the 100.00 left in the wallet.
        Activity pay2 = payFromRow(records, "￥34.00", "完成收款");
        // Raising change_num makes this screen's order stale, so the payment is refused, the
        // screen closes and the balance stays 100.00.
        order(2).addProperty("change_num", 1);
        click(pay2, R.id.bt_sure);
        keyIn(pay2, "135790");
        awaitToast("订单已被修改，请刷新后重试");
        assertTrue(pay2.isFinishing());
        assertEquals(0, order(2).get("pay_status").getAsInt());
        assertEquals("100.00", customer(7001).get("money").getAsString());
    }
}
