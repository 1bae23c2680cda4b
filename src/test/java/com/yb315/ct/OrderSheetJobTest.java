/*
 * Exercises the order sheet, where foods are picked before the order is confirmed: plain foods use
 * their +, foods with attributes go through the spec pop-up and weighed foods through the weight
 * pop-up, and all of them feed the cart and the total. Other tests check counts typed in the cart
 * and in the weight pop-up, a shareholder switching shop, an empty or failing shop list, binding a
 * phone before ordering, and PinnedAdapter's header state. The totals follow from 宫保鸡丁 at 32, 红烧肉
 * at 48 and 基围虾 at 88 a 斤.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yb315.ct.bean.FoodBean;
import com.yb315.ct.bean.ParentFoodBean;
import com.yb315.ct.ui.doublelist.FoodSection;
import com.yb315.ct.ui.doublelist.PinnedAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class OrderSheetJobTest extends OrderJobTestBase {

    static String count(View row) {
        // The count text carries its unit, as in 2份 or 1.5斤.
        return ((TextView) row.findViewById(R.id.tv_count)).getText().toString();
    }

    @Test
    public void takeAnOrderWithSpecsAndWeightsThenClearTheCart() {
        Activity sheet = openSheet("admin01", "123456", "顾客点单");
        assertEquals("点餐", text(sheet, R.id.tv_title));
        // Confirm stays disabled while the cart is empty.
        assertFalse(sheet.findViewById(R.id.bt_sure).isEnabled());

        // 宫保鸡丁 is pinned under 招牌菜 and listed under 热菜: both rows share one counter.
        addFood(sheet, "宫保鸡丁");
        // The 热菜 label's parent is the row that lists the same food in that group.
        View hotDishRow = (View) viewWithText(sheet.findViewById(R.id.lv_right_view), "热菜").getParent();
        tapIn(hotDishRow, R.id.iv_add);
        assertEquals("2份", count(row(sheet, "宫保鸡丁")));
        assertEquals("2份", count(hotDishRow));

        // A food with attributes goes through the spec pop-up.
        addFood(sheet, "红烧肉");
        clickText(sheet, "微辣");
        // 微辣 has been picked in the spec pop-up before it is confirmed.
        tapIn(popup(sheet), R.id.bt_sure);
        // A weighed food goes through the weight pop-up: 1 斤 plus one step.
        addFood(sheet, "基围虾");
        // The weight pop-up starts at 1 斤; one + makes 2.
        tapIn(popup(sheet), R.id.iv_add);
        tapIn(popup(sheet), R.id.bt_sure);
        assertEquals("2斤", count(row(sheet, "基围虾")));
        // 2 × 32 + 48 + 2 × 88 = 288.
        assertEquals("288", text(sheet, R.id.tv_total_price));
        assertTrue(sheet.findViewById(R.id.bt_sure).isEnabled());

        // The cart lists the three lines with the chosen spec; 清空 asks first.
        tapIn(sheet.getWindow().getDecorView(), R.id.ly_shop_cart);
        View cart = popup(sheet);
        // The cart shows line totals: 64.00 for two 宫保鸡丁 and 176.00 for 2 斤 of 基围虾.
        assertTrue(viewWithText(cart, "微辣") != null && viewWithText(cart, "64.00") != null && viewWithText(cart, "176.00") != null);
        tapIn(cart, R.id.tv_clean);
        assertTrue(showsText(sheet, "清空购物车"));
        // Confirming the clear empties the cart, resets the total and disables confirm again.
        tapIn(popup(sheet), R.id.tv_confirm);
        assertEquals("0", text(sheet, R.id.tv_total_price));
        assertFalse(sheet.findViewById(R.id.bt_sure).isEnabled());
        assertFalse(row(sheet, "宫保鸡丁").findViewById(R.id.tv_count).isShown());

        // Shop staff are offered their own shop's foods: 好味西湖店 sells no 基围虾.
        Activity staffSheet = openSheet("waiter01", "654321", "顾客点单");
        assertTrue(showsText(staffSheet, "西湖醋鱼"));
        assertFalse(showsText(staffSheet, "基围虾"));
    }

    @Test
    public void quantityChecksOnTheSheetAndInTheCart() {
        Activity sheet = openSheet("admin01", "123456", "顾客点单");
        // A spec food is only reduced in the cart.
        addFood(sheet, "红烧肉");
        tapIn(popup(sheet), R.id.bt_sure);
        // Reducing on the sheet's row is refused with a toast, and the count stays at one.
        tapIn(row(sheet, "红烧肉"), R.id.iv_del);
        assertEquals("多规格商品删减请在已选商品中删减", toast());
        assertEquals("1份", count(row(sheet, "红烧肉")));

        // Typed counts in the cart: blank is ignored, a portion needs at least 1, the total at most 5000.
        addFood(sheet, "宫保鸡丁");
        tapIn(sheet.getWindow().getDecorView(), R.id.ly_shop_cart);
        View cart = popup(sheet);
        // Tapping the cart row's count opens an input pop-up.
        tapIn((View) viewWithText(cart, "宫保鸡丁").getParent().getParent(), R.id.tv_count);
        View input = popup(sheet);
        // An empty input is ignored and the pop-up stays open.
        tapIn(input, R.id.tv_confirm);
        assertTrue(input.isShown());
        type(sheet, R.id.et_content, "0");
        tapIn(input, R.id.tv_confirm);
        assertEquals("请输入大于1的数量", toast());
        // 5000 is accepted as the upper limit.
        type(sheet, R.id.et_content, "5000");
        tapIn(input, R.id.tv_confirm);
        assertEquals("5000份", count(row(sheet, "宫保鸡丁")));
        tapIn((View) viewWithText(cart, "宫保鸡丁").getParent().getParent(), R.id.iv_add);
        // One more is refused; the total is 5000 × 32 + 48 = 160048.
        assertEquals("数量大于5000", toast());
        assertEquals("160048", text(sheet, R.id.tv_total_price));
    }

    @Test
    public void weighedFoodsTakeOneDecimalAndDropAFractionWhole() {
        Activity sheet = openSheet("admin01", "123456", "顾客点单");
        addFood(sheet, "基围虾");
        View weight = popup(sheet);
        tapIn(weight, R.id.tv_count);
        View input = popup(sheet);
        // A weight of zero is refused.
        type(sheet, R.id.et_content, "0");
        tapIn(input, R.id.tv_confirm);
        assertEquals("请输入大于0的数量", toast());
        // A lone point left after deleting the digits before it is no amount.
        type(sheet, R.id.et_content, "1.");
        ((EditText) sheet.findViewById(R.id.et_content)).getText().delete(0, 1);
        // Deleting the 1 from "1." leaves only the point, which confirm does not take, so the
        // pop-up stays open.
        tapIn(input, R.id.tv_confirm);
        assertTrue(input.isShown());
        type(sheet, R.id.et_content, "1.25");
        // A second decimal is not accepted, leaving the field empty.
        assertEquals("", text(sheet, R.id.et_content));
        type(sheet, R.id.et_content, "1.5");
        tapIn(input, R.id.tv_confirm);
        tapIn(weight, R.id.bt_sure);
        assertEquals("1.5斤", count(row(sheet, "基围虾")));
        // 1.5 × 88 = 132.
        assertEquals("132", text(sheet, R.id.tv_total_price));
        tapIn(row(sheet, "基围虾"), R.id.iv_del);
        // Each − takes off one whole 斤: 1.5 becomes 0.5, and the next − removes the food instead
        // of going below zero.
        assertEquals("0.5斤", count(row(sheet, "基围虾")));
        tapIn(row(sheet, "基围虾"), R.id.iv_del);
        assertEquals("0", text(sheet, R.id.tv_total_price));
        assertFalse(sheet.findViewById(R.id.bt_sure).isEnabled());
    }

    @Test
    public void shareholderSwitchesShopThenOrdersThere() {
        // Giving holder01 a mobile skips the phone binding pop-up that
        // unboundShareholderBindsAPhoneThenOrders goes through.
        server.member("holder01").addProperty("mobile", "13911112222");
        // With isheadquarters set to 1 the sheet opens at 好味总店, which sells 基围虾.
        server.member("holder01").addProperty("isheadquarters", 1);
        Activity sheet = openSheet("holder01", "112233", "股东点单");
        TextView title = sheet.findViewById(R.id.tv_title);
        assertEquals("好味总店点餐", title.getText().toString());
        assertTrue(showsText(sheet, "基围虾"));
        addFood(sheet, "宫保鸡丁");

        tapIn(sheet.getWindow().getDecorView(), R.id.tv_title);
        clickText(sheet, "好味西湖店");
        // Picking another shop asks first, since the cart would be cleared.
        assertTrue(showsText(sheet, "切换门店将清空购物车！"));
        tapIn(popup(sheet), R.id.tv_confirm);
        idleUntil(() -> title.getText().toString().equals("好味西湖店点餐"));
        assertEquals("好味西湖店点餐", title.getText().toString());
        assertFalse(showsText(sheet, "基围虾"));
        assertEquals("0", text(sheet, R.id.tv_total_price));

        // A shareholder orders for a walk-in at the chosen shop, with no customer row.
        addFood(sheet, "西湖醋鱼");
        Activity sure = confirmSheet(sheet);
        waitForPay(sure, "￥70.00");
        // No customer row shows, and the order is saved with user_id 0.
        assertFalse(sure.findViewById(R.id.ly_customer_select).isShown());
        click(sure, R.id.bt_sure);
        idleUntil(() -> "下单成功".equals(toast()));
        JsonObject order = server.state().getAsJsonArray("orders").get(0).getAsJsonObject();
        // The saved order carries the chosen shop's id 2 and the shareholder's member_id 1003.
        assertEquals(2, order.get("restaurant_id").getAsInt());
        assertEquals("1003", order.get("member_id").getAsString());
        assertEquals(0, order.get("user_id").getAsInt());
        assertEquals("70.00", order.get("need_money").getAsString());
    }

    @Test
    public void aShareholdersSheetWithoutShopsStillWorks() {
        server.member("holder01").addProperty("mobile", "13911112222");
        // An empty shop list leaves the shop picker at its own height.
        server.on("appapi/Order/restaurant_list", r -> {
            JsonObject data = new JsonObject();
            data.add("restaurant_list", new JsonArray());
            return data;
        });
        Activity sheet = openSheet("holder01", "112233", "股东点单");
        tapIn(sheet.getWindow().getDecorView(), R.id.tv_title);
        // With no shops, the pop-up's shop list keeps its wrap_content height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT,
                sheet.getWindow().getDecorView().findViewById(R.id.rv_popup_shop_name).getLayoutParams().height);

        // A shop list that fails to load says so.
        failing("appapi/Order/restaurant_list");
        Activity failed = launch(sheet.getClass(), sheet.getIntent());
        awaitToast("加载失败，请重试");
        idleUntil(() -> showsText(failed, "加载失败，点击重试"));
        assertTrue(showsText(failed, "加载失败，点击重试"));
    }

    @Test
    public void unboundShareholderBindsAPhoneThenOrders() {
        Activity sheet = openSheet("holder01", "112233", "股东点单");
        View bind = popup(sheet);
        assertTrue(bind.findViewById(R.id.et_phone).isShown());
        // Ten digits is not a full number, so get-code stays disabled.
        type(sheet, R.id.et_phone, "1391111222");
        assertFalse(bind.findViewById(R.id.bt_get_code).isEnabled());
        // A short but non-empty phone passes on to the code check; only a blank phone is refused
        // for the number itself.
        tapIn(bind, R.id.bt_confirm);
        assertEquals("请输入验证码", toast());
        type(sheet, R.id.et_phone, "");
        tapIn(bind, R.id.bt_confirm);
        assertEquals("请输入手机号码", toast());
        type(sheet, R.id.et_phone, "13911112222");
        tapIn(bind, R.id.bt_get_code);
        idleUntil(() -> "验证码已发送".equals(toast()));
        // get-code stays disabled after the code is sent.
        assertFalse(bind.findViewById(R.id.bt_get_code).isEnabled());
        type(sheet, R.id.et_sms_verify, "x");
        tapIn(bind, R.id.bt_confirm);
        idleUntil(() -> "验证码错误".equals(toast()));

        // The code the test server issued for holder01 binds the number.
        type(sheet, R.id.et_sms_verify, server.smsCode("holder01"));
        tapIn(bind, R.id.bt_confirm);
        idleUntil(() -> showsText(sheet, "宫保鸡丁"));
        assertEquals("绑定成功", toast());
        assertEquals("13911112222", server.member("holder01").get("mobile").getAsString());
        assertFalse(bind.isShown());
        addFood(sheet, "宫保鸡丁");
        Activity sure = confirmSheet(sheet);
        // Without isheadquarters set, the sure screen asks for a customer instead of hiding that
        // row.
        idleUntil(() -> showsText(sure, "请选择服务对象"));
        assertTrue(showsText(sure, "请选择服务对象"));
    }

    @Test
    public void thePinnedHeaderStaysOnTheLastRow() {
        // The list's last row as the first visible one (a short list scrolled to its end) keeps the header in place.
        PinnedAdapter adapter = new PinnedAdapter(RuntimeEnvironment.getApplication());
        ArrayList<FoodSection> rows = new ArrayList<>();
        // Two sections, so index 1 is the last row.
        rows.add(new FoodSection(new ParentFoodBean(new FoodBean()), 1, "热菜"));
        rows.add(new FoodSection(new ParentFoodBean(new FoodBean()), 2, "凉菜"));
        adapter.setSections(rows);
        assertEquals(1, adapter.getHeaderState(1));
    }
}
