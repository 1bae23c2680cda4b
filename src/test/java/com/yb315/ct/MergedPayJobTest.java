/*
 * Tests paying several unpaid orders in one go. From the shop's order records, the merged
 * collection list opens and a single row or the select-all row picks orders. The pay screen then
 * charges them from a customer's wallet, in cash or by a scanned code. Orders and customers are
 * put into the fake server beforehand and read back from it afterwards, and CaptureActivity
 * returns whatever code was supplied to it.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.suke.widget.SwitchButton;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MergedPayJobTest extends PayJobTestBase {

    @After
    public void noCode() {
        // The scan code is supplied through a static method, so it is reset after each test to
        // keep it from reaching the next one.
        CaptureActivity.supplyCode(null);
    }

    /** From the shop's records, 合并收款 opens the list of unpaid orders with checkboxes. */
    private static Activity together(Activity records) {
        clickText(records, "合并收款");
        Activity together = next();
        // Rows load asynchronously; the row count is read with the records test's helper.
        idleUntil(() -> OrderRecordJobTest.rows(together) > 0);
        return together;
    }

    /** Selects every order and opens the merged payment. */
    private static Activity payAll(Activity together) {
        click(together, R.id.ly_select_pay);
        click(together, R.id.bt_sure);
        return next();
    }

    @Test
    public void chosenOrdersArePaidTogetherFromTheCustomersWallet() {
        putOrder(1, 7001, 1, daysAgo(0));
        putOrder(2, 7001, 2, daysAgo(0));
        // A third order, already paid, must not be listed, which leaves two rows.
        putOrder(3, 0, 1, daysAgo(0)).addProperty("pay_status", 1);
        Activity records = openRecords("admin01", "123456", "订单记录", "￥66.00");
        Activity together = together(records);
        assertEquals(2, OrderRecordJobTest.rows(together));
        // With nothing selected, the button is disabled.
        assertFalse(together.findViewById(R.id.bt_sure).isEnabled());
        rowOf(together, "￥34.00").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("￥34.00", text(together, R.id.tv_total_price));
        // The button counts the selected orders.
        assertEquals("合并收款1单", text(together, R.id.bt_sure));
        // A refresh replaces the rows, and with them the selection.
        ((SmartRefreshLayout) together.findViewById(R.id.smart_refresh)).autoRefresh();
        idleUntil(() -> !together.findViewById(R.id.bt_sure).isEnabled());
        assertEquals("￥0.00", text(together, R.id.tv_total_price));

        Activity pay = payAll(together);
        // Selecting both orders gives 34.00 + 66.00 = 100.00.
        assertEquals("￥100.00", text(together, R.id.tv_total_price));
        // The pay screen shows the wallet balance before anything is charged.
        idleUntil(() -> showsText(pay, "(剩余￥150.00)"));
        // With the wallet off, an amount edit reloads the orders and the button still asks for the whole amount.
        ((SwitchButton) pay.findViewById(R.id.sb_pay)).toggle(false);
        assertEquals("还需收款￥100.00", text(pay, R.id.bt_sure));
        click(pay, R.id.iv_real_money_edit);
        tapIn(popup(pay), R.id.tv_confirm);
        settle();
        // Confirming the unchanged amount reloads the orders, and the amount due stays the full
        // 100.00.
        assertEquals("还需收款￥100.00", text(pay, R.id.bt_sure));
        ((SwitchButton) pay.findViewById(R.id.sb_pay)).toggle(true);
        idleUntil(() -> showsText(pay, "支付￥ 100.00"));
        assertEquals("完成收款", text(pay, R.id.bt_sure));
        click(pay, R.id.bt_sure);
        // The safe code is asked for before the payment is collected.
        keyIn(pay, "135790");
        awaitToast("收款成功");
        assertTrue(pay.isFinishing() && together.isFinishing());
        // The records screen reloads after the payment, and no order is listed as unpaid any more.
        idleUntil(() -> !showsText(records, "已下单"));
        assertFalse(showsText(records, "已下单"));
        assertEquals("wallet", order(1).get("pay_way").getAsString());
        assertEquals("66.00", order(2).get("use_wallet_money").getAsString());
        // The wallet held 150.00 and paid 100.00, which leaves 50.00; one wallet log is written
        // per order.
        assertEquals("50.00", customer(7001).get("money").getAsString());
        assertEquals(2, server.state().getAsJsonArray("wallet_logs").size());
    }

    @Test
    public void walkInOrdersArePaidTogetherInCashAfterAnAmountIsChanged() {
        // The safe code typed below is set on the member here.
        server.member("admin01").addProperty("safecode", "246810");
        putOrder(1, 0, 1, daysAgo(0));
        putOrder(2, 0, 2, daysAgo(1));
        Activity pay = payAll(together(openRecords("admin01", "123456", "订单记录", "￥66.00")));
        idleUntil(() -> "还需收款￥100.00".equals(text(pay, R.id.bt_sure)));
        // Walk-in orders have no customer, so there is no wallet switch.
        assertNull(pay.findViewById(R.id.sb_pay));
        click(pay, R.id.iv_real_money_edit);
        assertEquals("34.00", text(pay, R.id.et_content));
        type(pay, R.id.et_content, "30");
        tapIn(popup(pay), R.id.tv_confirm);
        // Editing the first order from 34.00 to 30.00 makes 30.00 + 66.00 = 96.00.
        idleUntil(() -> "还需收款￥96.00".equals(text(pay, R.id.bt_sure)));
        assertTrue(showsText(pay, "￥30.00"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The scanner returns this code, and the server rejects it.
        CaptureActivity.supplyCode("12345");
        click(pay, R.id.bt_sure);
        tapIn(popup(pay), R.id.tv_scan);
        // Hands the scanner's result back to the pay screen.
        returnResult(pay, next());
        awaitToast("付款码无效");
        click(pay, R.id.bt_sure);
        tapIn(popup(pay), R.id.tv_money_pay);
        keyIn(pay, "246810");
        awaitToast("收款成功");
        assertEquals("cash", order(1).get("pay_way").getAsString());
        assertEquals("30.00", order(1).get("edit_money").getAsString());
        assertEquals(1, order(2).get("pay_status").getAsInt());
        // The order that was not edited still records its amount as its edited money.
        assertEquals("66.00", order(2).get("edit_money").getAsString());
    }

    @Test
    public void anOrderPaidMeanwhileClosesTheMergedPayment() {
        putOrder(1, 7001, 1, daysAgo(0));
        putOrder(2, 0, 2, daysAgo(0));
        Activity together = together(openRecords("admin01", "123456", "订单记录", "￥66.00"));
        // Order 2 is marked paid on the server after the list has loaded.
        order(2).addProperty("pay_status", 1);
        Activity pay = payAll(together);
        awaitToast("订单已支付");
        assertTrue(pay.isFinishing() && together.isFinishing());
        // Once one order turns out to be paid, nothing is charged, so the other order stays
        // unpaid.
        assertEquals(0, order(1).get("pay_status").getAsInt());
    }
}
