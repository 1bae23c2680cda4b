/*
 * Steps shared by the statistics tests: fixed timestamps, orders written straight into the server
 * state, list rows read as text, a home tile opened and a shop picked from the drop-down. The tall
 * screen lets the lists lay out enough rows for rows() to see them, because it reads only children
 * that are currently laid out.
 */
package com.yb315.ct;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Steps the bonus ranking and statistics tests share: stored orders, home tiles, the shop picker. */
@Config(qualifiers = "w360dp-h2400dp")
abstract class StatisticJobTestBase extends AppTestBase {

    /**
     * Both timestamps are fixed when the class loads and use the text form of the stored ctime
     * values, so every test in a run shares them.
     */
    static final String NOW = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    static final String YESTERDAY = LocalDateTime.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

    /** Stores an order of one food as the order screens would, paid (1) or not (0), for 2 people. */
    static void order(int shop, int userId, int aid, int paid, String ctime, int foodId, double count, String money) {
        JsonArray orders = server.state().getAsJsonArray("orders");
        JsonObject food = new JsonObject();
        food.addProperty("id", foodId);
        food.addProperty("count", count);
        JsonArray foods = new JsonArray();
        foods.add(food);
        JsonObject o = new JsonObject();
        // oid is the count plus one, which stays unique only while orders are appended and never
        // removed.
        o.addProperty("oid", orders.size() + 1);
        o.addProperty("restaurant_id", shop);
        // Every order uses the same member and 2 people (unum), so each paid order adds 2 to
        // people counts.
        o.addProperty("member_id", "1001");
        o.addProperty("user_id", userId);
        o.addProperty("unum", 2);
        o.addProperty("aid", aid);
        o.add("foods", foods);
        o.addProperty("need_money", money);
        o.addProperty("edit_money", "");
        o.addProperty("pay_status", paid);
        o.addProperty("ctime", ctime);
        orders.add(o);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's rows as the texts of these views, joined by spaces. */
    static List<String> rows(Activity screen, int listId, int... ids) {
        RecyclerView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without the first view, such as a header or footer, are skipped.
            if (row.findViewById(ids[0]) != null) {
                StringBuilder shown = new StringBuilder();
                for (int id : ids) {
                    // A space goes before every text except the first, giving for example "红烧肉 2
                    // 1.5".
                    shown.append(shown.length() == 0 ? "" : " ").append(text(row, id));
                }
                rows.add(shown.toString());
            }
        }
        return rows;
    }

    /** Logs in and opens a home tile's screen. */
    static Activity tile(String account, String password, String title) {
        Activity main = login("88888", account, password);
        idleUntil(() -> showsText(main, title));
        clickText(main, title);
        return next();
    }

    /** Taps the row showing this text inside root (a pop-up's list). */
    static void tapRow(View root, String text) {
        View view = viewWithText(root, text);
        assertNotNull("nothing shows " + text, view);
        // The text view may not be clickable itself, so the loop climbs to the nearest ancestor
        // with a click listener, which is the row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles the main looper so the click's effects have run before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the shop drop-down under the title and picks a shop. */
    static void pickShop(Activity screen, String shop) {
        click(screen, R.id.ly_shop_name);
        // The picker's list is found through the window's decor view rather than the screen's
        // layout.
        tapRow(screen.getWindow().getDecorView().findViewById(R.id.rv_popup_shop_name), shop);
    }
}
