/*
 * Covers the order confirm screen reached from the order sheet: choosing a temporary or member
 * customer, member-card and promotion discounts, person count, table and remark, and placing the
 * order against the fake server. pickCustomer and pickActivity each open a child picker with
 * next() and click a row. They check that the picker finishes, then feed its result back with
 * returnResult and wait for the confirm screen to redraw. item looks rows up in the server's
 * mutable state. Tests edit that state mid-flow so that dishes, cards or tables change between
 * steps. Totals are awaited with waitForPay after every change rather than read at once.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.suke.widget.SwitchButton;
import com.yb315.ct.ui.activity.OrderSheetActivity;
import com.yb315.ct.ui.activity.OrderStateActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrderSureJobTest extends OrderJobTestBase {

    /** The row of a list in the server's state whose key is id. */
    static JsonObject item(String list, String key, int id) {
        // A linear scan of the named array: the first row whose key equals id wins, so with
        // duplicate ids the earliest is returned.
        for (JsonElement e : server.state().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        // A missing row fails the test at once instead of returning null, so callers can chain on
        // the result.
        throw new AssertionError(list + " has no " + id);
    }

    /** Picks a customer in the customer screen (after an optional search) and hands it back. */
    static void pickCustomer(Activity sure, String search, String name) {
        Activity select = next();
        // Waiting for one seeded customer's row confirms the first page is shown before any search
        // is typed.
        idleUntil(() -> showsText(select, "林女士"));
        if (search != null) {
            type(select, R.id.et_search, search);
            ((TextView) select.findViewById(R.id.et_search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            // Another seeded customer disappearing shows that the filtered list has replaced the
            // first page.
            idleUntil(() -> !showsText(select, "陈先生"));
        }
        clickText(select, name);
        // The picker closes itself on a row click. returnResult then hands its result to the
        // confirm screen by hand.
        assertTrue(select.isFinishing());
        returnResult(sure, select);
        // The name alone is not enough: the pay-money view must also exist, showing the price rows
        // were rebuilt for the new customer.
        idleUntil(() -> showsText(sure, name) && sure.findViewById(R.id.tv_pay_money) != null);
    }

    @Test
    public void confirmAndCreateAnOrderForAMember() {
        Activity sheet = openSheet("admin01", "123456", "顾客点单");
        addFood(sheet, "宫保鸡丁");
        addFood(sheet, "宫保鸡丁");
        addFood(sheet, "基围虾");
        tapIn(popup(sheet), R.id.bt_sure);
        Activity sure = confirmSheet(sheet);
        idleUntil(() -> showsText(sure, "会员顾客"));
        clickText(sure, "会员顾客");
        pickCustomer(sure, null, "陈先生");
        // 32×2 + 88 = 152, the gold card's 9折 takes 15.20 off, one person's 餐位费 adds 2.00.
        waitForPay(sure, "￥138.80");
        assertEquals("金卡会员", text(sure, R.id.tv_vip_title));
        assertEquals("-￥15.20", text(sure, R.id.tv_vip_discount_money));
        // A second person adds another 2.00 seat fee: 138.80 + 2.00 = 140.80.
        tapIn(sure.findViewById(R.id.rv_order_sure), R.id.iv_add);
        waitForPay(sure, "￥140.80");
        assertEquals("2", text(sure, R.id.tv_count));
        tapIn(sure.findViewById(R.id.rv_order_sure), R.id.ly_table_select);
        // Accepting the table popup as it opens picks A01.
        tapIn(popup(sure), R.id.tv_sure);
        assertEquals("A01", text(sure, R.id.tv_table_select));
        // The padded remark is stored trimmed, as the order's remark below shows.
        type(sure, R.id.et_remark, " 少放辣 ");

        click(sure, R.id.bt_sure);
        idleUntil(() -> "下单成功".equals(toast()));
        // A successful order empties the sheet's cart.
        assertEquals("0", text(sheet, R.id.tv_total_price));
        JsonObject order = server.state().getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(1, order.get("oid").getAsInt());
        assertEquals(7001, order.get("user_id").getAsInt());
        assertEquals("1001", order.get("member_id").getAsString());
        assertEquals(1, order.get("restaurant_id").getAsInt());
        assertEquals("A01", order.get("table_no").getAsString());
        assertEquals("少放辣", order.get("remark").getAsString());
        // unum 2 is the added person and usevip 1 the applied card. init_money is the raw food
        // total of 152.00, while need_money and res_money include the discount and the seat fees.
        assertEquals(2, order.get("unum").getAsInt());
        assertEquals(1, order.get("usevip").getAsInt());
        assertEquals("152.00", order.get("init_money").getAsString());
        assertEquals("140.80", order.get("need_money").getAsString());
        assertEquals("140.80", order.get("res_money").getAsString());
        assertEquals(0, order.get("pay_status").getAsInt());
        assertEquals(2, order.getAsJsonArray("foods").size());

        // The confirm screen leaves only after a delay, so the test waits 1.5 s before expecting
        // it finished and the detail screen started.
        waitFor(1500);
        assertTrue(sure.isFinishing());
        Activity state = next();
        assertTrue(state instanceof OrderStateActivity);
        // The detail screen is awaited on the code_id the server gave the new order.
        idleUntil(() -> showsText(state, order.get("code_id").getAsString()));
        assertTrue(showsText(state, "￥140.80"));
        assertTrue(showsText(state, "陈先生（13900000001）"));
        assertTrue(showsText(state, "好味总店 A01"));
        assertTrue(showsText(state, "未支付"));
    }

    @Test
    public void pickACustomerFromTheCustomerRow() {
        Activity sheet = openSheet("admin01", "123456", "顾客点单");
        addFood(sheet, "宫保鸡丁");
        Activity sure = confirmSheet(sheet);
        idleUntil(() -> showsText(sure, "临时顾客"));
        clickText(sure, "临时顾客");
        // The temporary customer pays 32 + 2 = 34.00, with neither the card row nor the activity
        // row shown.
        waitForPay(sure, "￥34.00");
        assertEquals("临时顾客", text(sure, R.id.tv_customer_select));
        assertFalse(sure.findViewById(R.id.ly_vip).isShown());
        assertFalse(sure.findViewById(R.id.ly_activity).isShown());

        tapIn(sure.findViewById(R.id.rv_order_sure), R.id.ly_customer_select);
        pickCustomer(sure, "林", "林女士");
        assertEquals("林女士", text(sure, R.id.tv_customer_select));
        assertFalse(sure.findViewById(R.id.ly_vip).isShown());
        // This customer has no card row but does get the activity row, still unchosen.
        assertTrue(sure.findViewById(R.id.ly_activity).isShown());
        assertEquals("请选择优惠活动", text(sure, R.id.tv_activity_name));
    }

    /** Opens the activity row, picks the row showing text and hands it back; returns the list screen. */
    static Activity pickActivity(Activity sure, String text) {
        tapIn(sure.findViewById(R.id.rv_order_sure), R.id.ly_activity);
        Activity list = next();
        idleUntil(() -> showsText(list, text));
        clickText(list, text);
        assertTrue(list.isFinishing());
        returnResult(sure, list);
        // The list screen is returned so the caller can assert which activities it offered.
        return list;
    }

    @Test
    public void pickADiscountActivityAndThePriceFollows() {
        Activity sheet = openSheet("admin01", "123456", "顾客点单");
        // Three of the 32.00 dish plus one 酸梅汤 give the 104.00 food total, which puts that drink
        // at 8.00.
        for (int i = 0; i < 3; i++) {
            addFood(sheet, "宫保鸡丁");
        }
        addFood(sheet, "酸梅汤");
        tapIn(popup(sheet), R.id.bt_sure);
        Activity sure = confirmSheet(sheet);
        idleUntil(() -> showsText(sure, "会员顾客"));
        clickText(sure, "会员顾客");
        pickCustomer(sure, null, "陈先生");
        // 104 with the gold card is 93.60; 新客立减10元 doesn't go with a card, 满100减20 needs 100.
        waitForPay(sure, "￥95.60");
        // The new-customer activity is missing from the list while a card is in use. 满100减20 can
        // be chosen, but it is then refused by toast, since the card-discounted total of 93.60 is
        // under 100.
        assertFalse(showsText(pickActivity(sure, "满100减20"), "新客立减10元"));
        idleUntil(() -> "未满100.00元，不能使用该活动".equals(toast()));
        assertEquals("满100减20", text(sure, R.id.tv_activity_name));
        // A refused activity stays named but takes nothing off, so the price is unchanged.
        assertEquals("-￥0.00", text(sure, R.id.tv_activity_money));
        assertEquals("￥95.60", text(sure, R.id.tv_pay_money));

        // Without the card the food total reaches 100: 104 − 20 + 2.
        ((SwitchButton) sure.findViewById(R.id.sb_vip)).toggle(false);
        waitForPay(sure, "￥86.00");
        assertEquals("-￥20.00", text(sure, R.id.tv_activity_money));
        pickActivity(sure, "不使用优惠活动");
        // Dropping the activity leaves 104 + 2 = 106.00, and the row goes back to its prompt.
        waitForPay(sure, "￥106.00");
        assertEquals("请选择优惠活动", text(sure, R.id.tv_activity_name));
    }

    @Test
    public void changedFoodsCardsAndTablesReachTheScreen() {
        Activity sheet = openSheet("admin01", "123456", "顾客点单");
        addFood(sheet, "宫保鸡丁");
        addFood(sheet, "西湖醋鱼");
        // 西湖醋鱼 is taken off the menu meanwhile: the check answers 368 and the notice sends the foods back.
        server.state().getAsJsonArray("foods").remove(item("foods", "id", 102));
        Activity sure = confirmSheet(sheet);
        idleUntil(() -> showsText(sure, "临时顾客"));
        clickText(sure, "临时顾客");
        // The notice's confirm closes the confirm screen and starts the sheet again with the foods
        // still on the menu.
        idleUntil(() -> popup(sure).findViewById(R.id.tv_confirm) != null);
        tapIn(popup(sure), R.id.tv_confirm);
        assertTrue(sure.isFinishing());
        // The sheet is singleTask: the running one gets the intent.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderSheetActivity.class.getName(), back.getComponent().getClassName());
        // The intent is delivered to the running sheet by hand through onNewIntent.
        new Instrumentation().callActivityOnNewIntent(sheet, back);
        idleUntil(() -> showsText(sheet, "宫保鸡丁") && !showsText(sheet, "西湖醋鱼"));
        assertFalse(showsText(sheet, "西湖醋鱼"));
        // Only the remaining 32.00 dish is left in the total.
        assertEquals("32", text(sheet, R.id.tv_total_price));
        // A sheet started anew by that intent shows the foods handed back too.
        Activity fresh = launch(OrderSheetActivity.class, back);
        idleUntil(() -> "32".equals(text(fresh, R.id.tv_total_price)));
        assertEquals("32", text(fresh, R.id.tv_total_price));

        // A card that doesn't apply at this shop gives nothing and says so.
        item("cards", "cid", 301).getAsJsonArray("shops").remove(new JsonPrimitive(1));
        Activity sure2 = confirmSheet(sheet);
        idleUntil(() -> showsText(sure2, "会员顾客"));
        clickText(sure2, "会员顾客");
        pickCustomer(sure2, null, "陈先生");
        // With the card refused, the member pays 32 + 2 = 34.00, the same as a temporary customer.
        waitForPay(sure2, "￥34.00");
        assertEquals("该会员卡不适用于本门店", toast());
        assertEquals("-￥0.00", text(sure2, R.id.tv_vip_discount_money));

        // A table gone by the time of the order is refused with the server's message.
        tapIn(sure2.findViewById(R.id.rv_order_sure), R.id.ly_table_select);
        tapIn(popup(sure2), R.id.tv_sure);
        // The table is removed after it was picked, so only the server's check at order time can
        // catch it.
        server.state().getAsJsonArray("tables").remove(item("tables", "table_id", 1));
        click(sure2, R.id.bt_sure);
        idleUntil(() -> "餐号不存在".equals(toast()));
        // No order is stored, and the screen stays open for another try.
        assertEquals(0, server.state().getAsJsonArray("orders").size());
        assertFalse(sure2.isFinishing());
    }
}
