/*
 * Drives the messages tab through the app's UI against the test server's state. The first test
 * checks the listed notices, that opening the tab adds the id 1001 to a notice's read_by list and
 * clears home's unread dot, and that choosing the tab again reloads it. The second empties the
 * notices, then refills them to check the empty view, ten-row pages, a failed page and the end of
 * the list. Both edit server.state() directly, so a change to its notices array shows on the app's
 * next request.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 18: the message tab, its pages, and the home notices it marks read. */
@Config(qualifiers = "w360dp-h2400dp")
public class MessagesJobTest extends AppTestBase {

    /**
     * Climbs from the list through its parents to the refresh layout that wraps it, so it relies
     * on one existing above rv_msg.
     */
    private static SmartRefreshLayout msgRefresh(Activity main) {
        View view = main.findViewById(R.id.rv_msg);
        while (!(view instanceof SmartRefreshLayout)) {
            view = (View) view.getParent();
        }
        return (SmartRefreshLayout) view;
    }

    private static int rows(Activity main) {
        // The list has one spacer header above the notices.
        return ((RecyclerView) main.findViewById(R.id.rv_msg)).getAdapter().getItemCount() - 1;
    }

    @Test
    public void messagesTabListsTheNoticesAndHomeShowsThemReadAfterwards() {
        Activity main = loginAdmin();
        idleUntil(() -> showsText(main, "满100减20"));
        assertTrue(shown(main.findViewById(R.id.iv_no_read_notify)));
        click(main, R.id.rb_msg);
        idleUntil(() -> showsText(main, "本周日凌晨2点至4点系统维护。"));
        assertTrue(showsText(main, "消息通知"));
        // These are the two seeded notices; the header is already left out of the count.
        assertEquals(2, rows(main));
        assertTrue(showsText(main, "2026-12-12 10:00:00"));
        assertTrue(showsText(main, "满100减20活动已上线，欢迎推广。"));
        // Just showing the tab has written the id into the first notice's read_by list on the
        // server.
        assertTrue(server.state().getAsJsonArray("notices").get(0).getAsJsonObject().getAsJsonArray("read_by").toString().contains("1001"));
        click(main, R.id.rb_home);
        // The unread dot is only updated once home is shown again, so the test polls until it
        // hides.
        idleUntil(() -> !shown(main.findViewById(R.id.iv_no_read_notify)));
        assertFalse(shown(main.findViewById(R.id.iv_no_read_notify)));
        // Choosing the tab again reloads it.
        JsonObject notice = server.state().getAsJsonArray("notices").get(0).getAsJsonObject().deepCopy();
        notice.addProperty("id", 503);
        notice.addProperty("title", "春节营业时间");
        server.state().getAsJsonArray("notices").add(notice);
        click(main, R.id.rb_msg);
        idleUntil(() -> showsText(main, "春节营业时间"));
        assertEquals(3, rows(main));
    }

    @Test
    public void messagesComeTenAPageAndAnEmptyListShowsTheEmptyView() {
        // notices is the server's live array, so emptying it empties what the app fetches; seed
        // keeps a copy to clone from and to add back later.
        JsonArray notices = server.state().getAsJsonArray("notices");
        JsonArray seed = notices.deepCopy();
        while (notices.size() > 0) {
            notices.remove(0);
        }
        Activity main = loginAdmin();
        settle();
        click(main, R.id.rb_msg);
        idleUntil(() -> showsText(main, "暂无数据"));
        // Eleven clones plus the two seed notices make 13 rows: a first page of 10, then a page of
        // 3, then nothing.
        for (int i = 1; i <= 11; i++) {
            JsonObject notice = seed.get(0).getAsJsonObject().deepCopy();
            notice.addProperty("id", 600 + i);
            notice.addProperty("title", "通知" + i);
            notice.addProperty("ctime", String.format("2026-11-%02d 08:00:00", i));
            notices.add(notice);
        }
        notices.addAll(seed);
        msgRefresh(main).autoRefresh();
        idleUntil(() -> rows(main) == 10);
        // 系统升级通知 is not one of the clones, so it comes from the seed; the first page is therefore
        // not just the first ten notices added.
        assertTrue(showsText(main, "系统升级通知"));
        // Runs the shared failed-page check against the notice endpoint, counting rows with the
        // same helper.
        aFailedPageKeepsTheRows(msgRefresh(main), "appapi/Member/my_notice", () -> rows(main));
        loadMore(msgRefresh(main));
        idleUntil(() -> rows(main) == 13);
        assertEquals(13, rows(main));
        // With all 13 shown, one more load-more only brings the 没有更多 toast and adds no row.
        msgRefresh(main).autoLoadMore();
        idleUntil(() -> "没有更多".equals(toast()));
        assertEquals(13, rows(main));
    }
}
