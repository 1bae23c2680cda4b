/*
 * Drives the order detail screen from the records list, using orders written straight into the
 * fake server's state. The first test stores a paid order with a remark, wallet money and an
 * edited amount. It opens that order as the manager and checks each payment field, and that the
 * confirm and how-to-pay bars stay hidden. The second stores an unpaid order with no customer,
 * owned by member 1003, and opens it from the shareholder's list. It then checks the how-to-pay
 * bar and its notice popup.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yb315.ct.ui.activity.OrderStateActivity;
import com.yb315.ct.ui.dialog.OrderPayWayNoticePopupView;

import org.junit.Test;

public class OrderStateJobTest extends PayJobTestBase {

    @Test
    public void aPaidOrderShowsHowItWasPaidFromItsRecordRow() {
        // putOrder stores five of the 32.00 dish plus the 2.00 seat fee, so need_money is 162.00.
        // The properties added below overwrite its unpaid defaults.
        JsonObject o = putOrder(1, 7001, 5, daysAgo(0));
        o.addProperty("remark", "少放辣");
        o.addProperty("pay_status", 1);
        o.addProperty("pay_way", "cash");
        o.addProperty("pay_time", "2026-12-01 12:30:00");
        o.addProperty("use_wallet_money", "150.00");
        o.addProperty("edit_money", "160.00");
        Activity records = openRecords("admin01", "123456", "订单记录", "陈先生（13900000001）");
        clickText(records, "陈先生（13900000001）");
        Activity state = next();
        assertTrue(state instanceof OrderStateActivity);
        idleUntil(() -> showsText(state, "2026011212000001"));
        assertTrue(showsText(state, "已支付"));
        assertTrue(showsText(state, "陈先生（13900000001）"));
        assertTrue(showsText(state, "好味总店 A01"));
        assertTrue(showsText(state, "少放辣"));
        assertEquals("￥150.00", text(state, R.id.tv_use_wallet_money));
        assertEquals("现金支付", text(state, R.id.tv_pay_way_name));
        assertEquals("2026-12-01 12:30:00", text(state, R.id.tv_pay_time));
        assertEquals("160.00", text(state, R.id.tv_edit_money));
        // Neither bar is offered for an order already paid.
        assertFalse(state.findViewById(R.id.ly_sure).isShown());
        assertFalse(state.findViewById(R.id.ly_how_pay).isShown());
    }

    @Test
    public void aShareholderIsToldHowToPay() {
        // A user_id of 0 leaves the order without a customer, which the list shows as the
        // temporary customer with empty brackets. member_id 1003 ties the order to the shareholder
        // who logs in below.
        putOrder(1, 0, 1, daysAgo(0)).addProperty("member_id", "1003");
        Activity records = openRecords("holder01", "112233", "我的点单", "临时顾客（）");
        clickText(records, "临时顾客（）");
        Activity state = next();
        idleUntil(() -> state.findViewById(R.id.ly_how_pay).isShown());
        assertFalse(state.findViewById(R.id.ly_sure).isShown());
        assertTrue(showsText(state, "临时顾客"));
        click(state, R.id.bt_how_pay);
        // The notice lists the two ways to pay, joined by a newline.
        assertEquals("1.请到吧台进行买单\n2.联系服务员进行买单", ((TextView) popup(state).findViewById(R.id.tv_content)).getText().toString());
        tapIn(popup(state), R.id.tv_confirm);
        // After the confirm tap the popup lookup no longer returns the notice view, so the notice
        // was dismissed.
        assertFalse(popup(state) instanceof OrderPayWayNoticePopupView);
    }
}
