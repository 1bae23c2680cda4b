/*
 * Puts orders and food data into the fake server, opens a food from its home tile and checks the
 * detail screen. It covers the month's sales summed from paid orders, the banner counter, the
 * links to one activity and to all activities, and what head office and a removed food get.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yb315.ct.ui.activity.ActivityActivity;
import com.yb315.ct.ui.activity.ActivityDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Job 17 (a tall screen shows the whole home page): a home food tile opens the food's detail, with its banner, month sales and activities. */
@Config(qualifiers = "w360dp-h2400dp")
public class FoodDetailJobTest extends AppTestBase {

    private static void order(String ctime, double count) {
        JsonArray orders = server.state().getAsJsonArray("orders");
        // The oid follows the array size, so each call takes the next free id; the count is a
        // double and lands in the JSON as 2.0 or 1.0.
        orders.add(new JsonParser().parse("{\"oid\": " + (orders.size() + 1) + ", \"restaurant_id\": 2, \"member_id\": \"1002\", \"user_id\": 0,"
                + " \"foods\": [{\"id\": 101, \"name\": \"红烧肉\", \"unit_type\": 1, \"unit\": \"份\", \"price\": \"48.00\", \"count\": " + count
                + "}], \"pay_status\": 1, \"ctime\": \"" + ctime + "\"}"));
    }

    private static Activity openFood(Activity main, String name) {
        // The home page loads asynchronously, so the tile's text has to exist before it can be
        // clicked.
        idleUntil(() -> text(main, name) != null);
        clickText(main, name);
        return next();
    }

    @Test
    public void aFoodTileShowsTheFoodItsMonthSalesAndActivities() {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        order(now, 2);
        order(now, 1);
        // An order from years back falls outside this month, so only 2 + 1 = 3 units are counted
        // and its 5 is ignored.
        order("2020-01-05 12:00:00", 5);
        Activity food = openFood(login("88888", "waiter01", "654321"), "红烧肉");
        idleUntil(() -> food.findViewById(R.id.tv_food_name) != null);
        assertEquals("红烧肉", text(food, R.id.tv_food_name));
        assertEquals("48.00", text(food, R.id.tv_food_price));
        // The total is shown without decimals, although the counts were written as 2.0 and 1.0.
        assertEquals("月售 3份", text(food, R.id.tv_food_sales));
        assertEquals("肥而不腻", text(food, R.id.tv_food_description));
        assertEquals("1/3", text(food, R.id.tv_count));
        ((ViewPager) ((ViewGroup) food.findViewById(R.id.banner)).getChildAt(0)).setCurrentItem(2);
        assertEquals("2/3", text(food, R.id.tv_count));

        clickText(food, "新客立减10元");
        Activity detail = next();
        assertTrue(detail instanceof ActivityDetailActivity);
        idleUntil(() -> text(detail, R.id.tv_activity_title).length() > 0);
        assertEquals("新客户", text(detail, R.id.tv_suit_type));

        click(food, R.id.tv_activity_more);
        Activity more = next();
        assertTrue(more instanceof ActivityActivity);
        idleUntil(() -> text(more, "满100减20") != null);
    }

    @Test
    public void headOfficeSeesNoPriceAndARemovedFoodIsRefused() {
        JsonElement food101 = server.state().getAsJsonArray("foods").get(0);
        // With an empty banner list, the counter still reads one of one.
        food101.getAsJsonObject().add("banners", new JsonArray());
        Activity main = loginAdmin();
        Activity food = openFood(main, "红烧肉");
        idleUntil(() -> food.findViewById(R.id.tv_food_name) != null);
        assertEquals("1/1", text(food, R.id.tv_count));
        // Head office sees neither the row with the price and count nor the share button.
        assertFalse(shown(food.findViewById(R.id.ly_food_price_count)));
        assertFalse(shown(food.findViewById(R.id.bt_share)));

        // The food is removed after the home page has loaded, so its tile is still there to open
        // and only the detail request fails.
        server.state().getAsJsonArray("foods").remove(1);
        Activity removed = openFood(main, "西湖醋鱼");
        idleUntil(() -> toast() != null);
        assertEquals("商品不存在", toast());
        assertTrue(showsText(removed, "加载失败，点击重试"));
    }
}
