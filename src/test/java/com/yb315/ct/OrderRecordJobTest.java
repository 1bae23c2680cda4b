/*
 * Lists order records in the shop's view and in a shareholder's own-orders view. The shop test
 * seeds four orders with different pay states and days, checks each row's labels and pay button,
 * then narrows the list through the filter drawer. The shareholder test checks ten-row paging and
 * that another member's order is never listed.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.time.Duration;

public class OrderRecordJobTest extends PayJobTestBase {

    static int rows(Activity records) {
        // Counts the adapter's data list, so rows scrolled out of view still count.
        return ((BaseQuickAdapter) ((RecyclerView) records.findViewById(R.id.rv_order_record)).getAdapter()).getData().size();
    }

    /** Opens the filter drawer, optionally resets it, taps the cells showing these texts and confirms. */
    private static void filter(Activity records, boolean reset, String... cells) {
        // tv_right opens the drawer, which is then the newest window content.
        click(records, R.id.tv_right);
        View drawer = popup(records);
        if (reset) {
            tapIn(drawer, R.id.bt_reset);
        }
        for (String cell : cells) {
            // Cells are found by their text and clicked directly, then the looper is idled just as
            // tapIn does.
            rowOf(drawer, cell).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        tapIn(drawer, R.id.bt_sure);
    }

    @Test
    public void shopRecordsShowEachOrderAndTheDrawerFiltersByStatusAndTime() {
        putOrder(1, 7001, 1, daysAgo(0));
        // Pay status 1 shows as 已完成 and 2 as 已失效; order 1 stays unpaid and keeps its pay button.
        putOrder(2, 7002, 2, daysAgo(1)).addProperty("pay_status", 1);
        putOrder(3, 0, 3, daysAgo(0)).addProperty("pay_status", 1);
        putOrder(4, 7001, 4, daysAgo(0)).addProperty("pay_status", 2);
        Activity records = openRecords("admin01", "123456", "订单记录", "林女士（13900000002）");
        assertEquals(4, rows(records));
        // The only 34.00 row is order 1, the unpaid one.
        View unpaid = rowOf(records, "￥34.00");
        assertTrue(viewWithText(unpaid, "已下单") != null && viewWithText(unpaid, "还需支付") != null);
        assertTrue(unpaid.findViewById(R.id.bt_pay).isShown());
        View paid = rowOf(records, "林女士（13900000002）");
        assertTrue(viewWithText(paid, "已完成") != null && viewWithText(paid, "订单实付") != null
                && viewWithText(paid, "￥66.00") != null && viewWithText(paid, "￥64.00") != null);
        assertFalse(paid.findViewById(R.id.bt_pay).isShown());
        assertTrue(showsText(records, "合并收款"));

        // Paid today: with status and time swapped this would ask for yesterday's unpaid orders (none).
        filter(records, false, "已完成", "今天");
        // Orders 2 and 3 are paid, but order 2 is a day old, so one row is left: the walk-in order
        // 3.
        idleUntil(() -> rows(records) == 1);
        assertTrue(showsText(records, "临时顾客（）"));
        // Reset clears the earlier choices before 已失效 is picked, leaving order 4.
        filter(records, true, "已失效");
        idleUntil(() -> rows(records) == 1 && showsText(records, "已失效"));
        assertFalse(rowOf(records, "已失效").findViewById(R.id.rl_pay).isShown());
        // Reset with no cells picked brings back all four.
        filter(records, true);
        idleUntil(() -> rows(records) == 4);
        assertEquals(4, rows(records));
    }

    @Test
    public void myOrdersListTheShareholdersOwnOrdersAPageAtATime() {
        for (int i = 1; i <= 11; i++) {
            // Eleven orders with member_id 1003, each a day older than the last, plus order 12
            // without it, which must never appear.
            putOrder(i, 0, 1, daysAgo(i)).addProperty("member_id", "1003");
        }
        putOrder(12, 7001, 1, daysAgo(0));
        Activity records = openRecords("holder01", "112233", "我的点单", "临时顾客（）");
        // This view has no filter, no merged payment and no pay buttons.
        assertFalse(records.findViewById(R.id.tv_right).isShown());
        assertFalse(showsText(records, "合并收款"));
        assertFalse(rowOf(records, "临时顾客（）").findViewById(R.id.bt_pay).isShown());
        assertEquals(10, rows(records));
        SmartRefreshLayout refresh = records.findViewById(R.id.smart_refresh);
        // The second page holds only the eleventh order.
        refresh.autoLoadMore();
        idleUntil(() -> rows(records) == 11);
        assertEquals(11, rows(records));
        // Lets the first load-more's delayed steps run out before asking again, which then reports
        // the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.autoLoadMore();
        awaitToast("没有更多");
        assertFalse(showsText(records, "陈先生（13900000001）"));
    }
}
