/*
 * Shared helpers for tests of order records, order changes and payment. Orders are written
 * straight into the fake server's orders array in the shape the order screens store. This lets
 * these tests start at the records screen without placing an order through the UI. rowOf finds a
 * tappable row by its text, and keyIn drives the password pad popup one digit at a time. customer
 * and order fetch server rows through OrderSureJobTest.item.
 */
package com.yb315.ct;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Steps the order record, modify and payment tests share: stored orders, the records screen, the password pad. */
abstract class PayJobTestBase extends OrderJobTestBase {

    static String daysAgo(int days) {
        // Formats the current time minus the given days in the server's date-time pattern, for use
        // as an order's ctime. An argument of 0 gives now.
        return LocalDateTime.now().minusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Stores an unpaid order as the order screens would: n × 宫保鸡丁 (32.00) for one person (2.00) at A01, taken by admin01. */
    static JsonObject putOrder(int oid, int userId, int n, String ctime) {
        // With n = 5, this gives 32 × 5 + 2 = 162, written as "162.00". All amounts here are whole
        // numbers built from ints.
        String need = (32 * n + 2) + ".00";
        // Gson's JsonParser parses leniently, which is what lets the unquoted keys and
        // single-quoted strings through.
        JsonObject o = new JsonParser().parse("{restaurant_id:1,member_id:'1001',table_id:1,table_no:'A01',remark:'',unum:1,aid:0,"
                + "usevip:0,foods:[{id:103,name:'宫保鸡丁',unit_type:1,unit:'份',price:'32.00',count:" + n + ",spec_key_name:'',attr:[],"
                + "all_price:'" + 32 * n + ".00'}],init_money:'" + 32 * n + ".00',need_money:'" + need + "',edit_money:'',res_money:'"
                + need + "',use_wallet_money:'0.00',pay_status:0,pay_way:'',pay_time:'',change_num:0,"
                + "vip_card_info:{title:'',has_card:0,is_use:0,discount_price:'0.00',error_msg:''},"
                + "activity_info:{is_use:0,title:'',discount_price:'0.00',error_msg:''},"
                + "service_recharge_info:{title:'餐位费',price:'2.00',count:1,all_price:'2.00'}}").getAsJsonObject();
        o.addProperty("oid", oid);
        // code_id appends oid to a fixed prefix, so distinct oids give distinct codes.
        o.addProperty("code_id", "202601011200000" + oid);
        o.addProperty("user_id", userId);
        o.addProperty("ctime", ctime);
        // The stored object itself is returned, so callers' addProperty calls change what the
        // server serves.
        server.state().getAsJsonArray("orders").add(o);
        return o;
    }

    /** Logs in, taps the home tile (订单记录 or 我的点单) and waits for the records to show text. */
    static Activity openRecords(String account, String password, String tile, String text) {
        Activity main = login("88888", account, password);
        idleUntil(() -> showsText(main, tile));
        clickText(main, tile);
        Activity records = next();
        idleUntil(() -> showsText(records, text));
        return records;
    }

    /** The record row (or other list row) showing text. */
    static View rowOf(Activity activity, String text) {
        return rowOf(activity.getWindow().getDecorView(), text);
    }

    /** The view under root showing text, or the clickable row or cell around it. */
    static View rowOf(View root, String text) {
        View view = viewWithText(root, text);
        // Climbs from the text's view to the nearest ancestor with a click listener, which is the
        // row or cell the screen made tappable.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps six digits on the password pad laid over the screen. */
    static void keyIn(Activity activity, String password) {
        for (char digit : password.toCharArray()) {
            // Each key is found by its digit label inside the popup, so the pad's layout order
            // does not matter.
            View key = viewWithText(popup(activity), String.valueOf(digit));
            key.performClick();
            // Idling the main looper after each tap lets the pad take the digit before the next
            // one.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static JsonObject customer(int userId) {
        return OrderSureJobTest.item("customers", "user_id", userId);
    }

    static JsonObject order(int oid) {
        return OrderSureJobTest.item("orders", "oid", oid);
    }
}
