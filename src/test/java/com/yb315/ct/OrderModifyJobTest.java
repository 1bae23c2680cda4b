/*
 * Modifies an existing order from its state screen: stateOf opens the record's detail,
 * bt_order_modify opens the order sheet filled with the order's foods, and the sure screen sends
 * the edit. The tests check the server's order (change_num, foods, need_money, remark) and what
 * the records and state screens show afterwards. They also check that a change_num or a food price
 * changed on the server in the meantime makes the app refuse the edit.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.yb315.ct.ui.activity.OrderSheetActivity;
import com.yb315.ct.ui.activity.OrderStateActivity;

import org.junit.Test;

public class OrderModifyJobTest extends PayJobTestBase {

    /** Opens the order's state from its record row and waits for its detail. */
    private static Activity stateOf(Activity records) {
        clickText(records, "陈先生（13900000001）");
        Activity state = next();
        // ly_sure only shows once the detail has loaded, so it serves as the ready signal.
        idleUntil(() -> state.findViewById(R.id.ly_sure).isShown());
        return state;
    }

    /** The sheet opened for the order, once its foods show. */
    private static Activity sheet(String count) {
        Activity sheet = next();
        assertTrue(sheet instanceof OrderSheetActivity);
        idleUntil(() -> showsText(sheet, "宫保鸡丁"));
        // The sheet's counter starts at the order's current portions.
        assertEquals(count, OrderSheetJobTest.count(row(sheet, "宫保鸡丁")));
        return sheet;
    }

    @Test
    public void modifyAnOrderFromItsStateAndTheRecordsFollow() {
        // Two portions at 32 each; the sheet's total of 64 leaves out the 2 that the sure screen
        // adds.
        putOrder(1, 7001, 2, daysAgo(0)).addProperty("remark", "少放辣");
        Activity records = openRecords("admin01", "123456", "订单记录", "陈先生（13900000001）");
        click(stateOf(records), R.id.bt_order_modify);
        Activity sheet = sheet("2份");
        assertEquals("64", text(sheet, R.id.tv_total_price));
        addFood(sheet, "宫保鸡丁");
        Activity sure = confirmSheet(sheet);
        // One more portion gives 3 × 32 + 2 = 98.00.
        waitForPay(sure, "￥98.00");
        // The sure screen reads 确认修改 and keeps the order's customer, remark and table.
        assertEquals("确认修改", text(sure, R.id.bt_sure));
        assertTrue(showsText(sure, "陈先生"));
        assertEquals("少放辣", text(sure, R.id.et_remark));
        assertEquals("A01", text(sure, R.id.tv_table_select));

        click(sure, R.id.bt_sure);
        awaitToast("修改订单成功");
        JsonObject o = order(1);
        // change_num counts the edits, from 0 to 1 here.
        assertEquals(1, o.get("change_num").getAsInt());
        assertEquals(3, o.getAsJsonArray("foods").get(0).getAsJsonObject().get("count").getAsInt());
        assertEquals("98.00", o.get("need_money").getAsString());
        assertEquals("少放辣", o.get("remark").getAsString());
        idleUntil(() -> text(records, "￥98.00") != null);
        // The sure screen closes 1.5 s after success, and a state screen for the order opens.
        waitFor(1500);
        assertTrue(sure.isFinishing());
        Activity state = next();
        assertTrue(state instanceof OrderStateActivity);
        idleUntil(() -> showsText(state, "X3份"));
        assertTrue(showsText(state, "￥98.00"));
    }

    @Test
    public void anOrderChangedMeanwhileIsReloadedOrNotModified() {
        putOrder(1, 7001, 1, daysAgo(0));
        Activity records = openRecords("admin01", "123456", "订单记录", "陈先生（13900000001）");
        Activity state = stateOf(records);
        // Raising change_num on the server makes the state screen's copy stale, so the first
        // modify is refused and the state reloads.
        order(1).addProperty("change_num", 1);
        click(state, R.id.bt_order_modify);
        awaitToast("订单已被修改，请刷新后重试");
        idleUntil(() -> state.findViewById(R.id.ly_sure).isShown());
        // After the reload the second try opens the sheet at the order's single portion.
        click(state, R.id.bt_order_modify);
        Activity sheet = sheet("1份");

        // The price changes while the order is being modified: the edit is refused and the state shown again.
        addFood(sheet, "宫保鸡丁");
        Activity sure = confirmSheet(sheet);
        // Two portions now: 2 × 32 + 2 = 66.00.
        waitForPay(sure, "￥66.00");
        // Raising food 103's price on the server makes the sent total no longer match.
        OrderSureJobTest.item("foods", "id", 103).addProperty("price", "33.00");
        click(sure, R.id.bt_sure);
        awaitToast("订单信息已变化，请重新修改");
        assertTrue(sure.isFinishing());
        assertTrue(next() instanceof OrderStateActivity);
        // Nothing was saved: change_num is still 1 and need_money the original 34.00.
        assertEquals(1, order(1).get("change_num").getAsInt());
        assertEquals("34.00", order(1).get("need_money").getAsString());
    }
}
