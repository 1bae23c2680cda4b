/*
 * Drives the member's customer list end to end against the fake server. Helpers put customers and
 * orders into the shared server state before a screen opens. Each test then logs in, walks to the
 * list and waits on the adapter's row count, because loads finish asynchronously. The tests cover
 * searching, the filter popup, paging in tens and the order detail of one customer.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.time.Duration;

public class CustomerJobTest extends AppTestBase {

    /** Logs in as the seed's manager and opens 我的客源 from its home tile. */
    private static Activity myCustomers() {
        Activity main = loginAdmin();
        clickText(main, "我的客源");
        Activity list = next();
        // Waits for at least one row, since the adapter can still be empty right after the screen
        // starts; the seed gives this member two customers of their own.
        idleUntil(() -> rows(list) > 0);
        return list;
    }

    private static int rows(Activity list) {
        return ((RecyclerView) list.findViewById(R.id.rv_my_customer)).getAdapter().getItemCount();
    }

    /** An order in the shared schema, paid or not, of two dishes at 48.00 x 2 and 8.00. */
    private static void order(int oid, int userId, int paid, String needMoney, String ctime) {
        // Gson's parser is lenient, so the unquoted keys and single quotes are accepted.
        // init_money is the sum of the dishes, 96.00 + 8.00 = 104.00, while need_money is set by
        // each call.
        JsonObject o = new JsonParser().parse("{restaurant_id:1,member_id:'1001',table_id:1,table_no:'A01',remark:'',unum:2,"
                + "aid:0,usevip:0,foods:[{id:101,name:'红烧肉',count:2,price:'48.00',all_price:'96.00'},{id:105,name:'酸梅汤',"
                + "count:1,price:'8.00',all_price:'8.00'}],init_money:'104.00',edit_money:'',res_money:'0.00',pay_way:'cash',"
                + "change_num:0}").getAsJsonObject();
        o.addProperty("oid", oid);
        o.addProperty("user_id", userId);
        o.addProperty("pay_status", paid);
        o.addProperty("need_money", needMoney);
        o.addProperty("ctime", ctime);
        // The server reads this array on each request, so an order must be put here before the
        // screen that lists it loads.
        server.state().getAsJsonArray("orders").add(o);
    }

    @Test
    public void myCustomersListsTheMembersOwnCustomersAndSearches() {
        Activity list = myCustomers();
        assertNotNull(text(list, "陈先生"));
        assertNotNull(text(list, "林女士"));
        assertNull(text(list, "赵先生"));

        EditText search = list.findViewById(R.id.et_search);
        // The padded term is trimmed both in the query and in the box itself, as the later check
        // on the text shows; exactly one of the two customers matches it.
        search.setText(" 林 ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> rows(list) == 1);
        assertNotNull(text(list, "林女士"));
        assertNull(text(list, "陈先生"));
        assertEquals("林", search.getText().toString());

        // The close icon empties the box and reloads the unfiltered list, which brings back both
        // customers.
        click(list, R.id.iv_close);
        idleUntil(() -> rows(list) == 2);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void theFilterPopupPicksGenderAndOrder() {
        // One paid order for customer 7001 gives that customer the only nonzero spend, so sorting
        // by most spent moves them to the top with 104.00.
        order(1, 7001, 1, "104.00", "2026-12-20 12:00:00");
        Activity list = myCustomers();
        // The other customer comes first before filtering, so a change of the first row later
        // proves that the sort took effect.
        assertEquals("林女士", ((TextView) list.findViewById(R.id.tv_customer_name)).getText().toString());

        click(list, R.id.iv_right);
        clickText(list, "消费最多");
        click(list, R.id.bt_sure);
        idleUntil(() -> "陈先生".equals(((TextView) list.findViewById(R.id.tv_customer_name)).getText().toString()));
        assertEquals("104.00", ((TextView) list.findViewById(R.id.tv_all_cost)).getText().toString());

        click(list, R.id.iv_right);
        // Only one of the two customers is female, so this choice narrows the list to one row.
        clickText(list, "女");
        click(list, R.id.bt_sure);
        idleUntil(() -> rows(list) == 1);
        assertNotNull(text(list, "林女士"));
    }

    @Test
    public void moreCustomersComeAPageAtATime() {
        // Eleven added customers plus the seed's two make thirteen: a first page of ten, a second
        // page of three, then nothing left to load.
        for (int i = 0; i < 11; i++) {
            JsonObject c = new JsonParser().parse("{user_gender:1,user_avatar:'',money:'0.00',owner:'1001',"
                    + "ctime:'2026-10-01 10:00:00'}").getAsJsonObject();
            c.addProperty("user_id", 7100 + i);
            c.addProperty("user_nickname", "顾客" + i);
            c.addProperty("user_tel", "1370000000" + i);
            server.state().getAsJsonArray("customers").add(c);
        }
        Activity list = myCustomers();
        assertEquals(10, rows(list));
        SmartRefreshLayout refresh = list.findViewById(R.id.smart_refresh);
        // autoLoadMore asks for the next page as a scroll to the end of the list would.
        refresh.autoLoadMore();
        idleUntil(() -> rows(list) == 13);
        assertEquals(13, rows(list));
        // The first load-more's closing animation has to run out before the next one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.autoLoadMore();
        idleUntil(() -> "没有更多".equals(toast()));
        assertEquals("没有更多", toast());

        // A search made while a page loads keeps its results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Refreshing goes back to the first page of ten, which leaves three rows for the page load
        // that the search has to outlast.
        refresh.autoRefresh();
        idleUntil(() -> rows(list) == 10);
        aSearchOutlastsAPageLoad(list, "appapi/Member/my_user", () -> rows(list));
    }

    @Test
    public void aCustomerRowOpensTheirPaidOrders() {
        order(1, 7001, 1, "104.00", "2026-12-20 12:00:00");
        order(2, 7001, 0, "56.00", "2026-12-21 12:00:00");
        Activity list = myCustomers();
        clickText(list, "陈先生");
        Activity detail = next();
        // The summary names the first dish and counts dish lines, not units: two lines, although
        // three units were ordered.
        idleUntil(() -> text(detail, "红烧肉...等2件商品") != null);
        assertEquals("104.00", ((TextView) detail.findViewById(R.id.tv_all_cost)).getText().toString());
        // The member's income is a tenth of the paid total: 104.00 / 10 = 10.40.
        assertEquals("10.40", ((TextView) detail.findViewById(R.id.tv_m_income)).getText().toString());
        assertNotNull(text(detail, "好味总店"));
        assertNotNull(text(detail, "￥104.00"));
        assertNotNull(text(detail, "+￥10.40"));
        // The unpaid 56.00 order is left out of the rows and out of the total, which stays 104.00
        // rather than 160.00.
        assertNull(text(detail, "￥56.00"));
    }
}
