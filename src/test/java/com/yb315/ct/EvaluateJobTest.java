/*
 * Adds ten evaluations for member 1001 to the seed's own and opens them from the personal tab. It
 * checks the summary header and the first row's stars, then pages in tens until the server reports
 * that nothing is left.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yb315.ct.ui.activity.PersonalEvaluateActivity;

import org.junit.Test;

import java.time.Duration;

public class EvaluateJobTest extends AppTestBase {

    private static int rows(Activity list) {
        return ((RecyclerView) list.findViewById(R.id.rv_personal_evaluate)).getAdapter().getItemCount();
    }

    @Test
    public void myEvaluationsShowTheirStarsAPageAtATime() {
        JsonArray evaluations = server.state().getAsJsonArray("evaluations");
        for (int i = 1; i <= 10; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("log_id", 700 + i);
            e.addProperty("member_id", "1001");
            // Odd indexes get three stars and even ones get four, alternating across the ten.
            e.addProperty("evaluate_star", i % 2 == 0 ? 4 : 3);
            e.addProperty("evaluate_text", "评价" + i);
            // Each evaluation gets its own day, so no two share a time.
            e.addProperty("ctime", String.format("2026-11-%02d 12:00:00", i));
            evaluations.add(e);
        }
        Activity main = loginAdmin();
        click(main, R.id.rb_my);
        click(main, R.id.rl_personal_evaluate);
        Activity list = next();
        assertTrue(list instanceof PersonalEvaluateActivity);
        idleUntil(() -> rows(list) == 10);
        // The average and the count both cover all twelve ratings the server holds, not only the
        // ten rows loaded so far.
        assertEquals("3.7", ((TextView) list.findViewById(R.id.tv_avg_star)).getText().toString());
        assertEquals("累计收到12个评分", ((TextView) list.findViewById(R.id.tv_evaluate_num)).getText().toString());
        RecyclerView rv = list.findViewById(R.id.rv_personal_evaluate);
        // The first row is a seed evaluation rated four, not one of those added above.
        assertEquals("菜品不错", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_evaluate_txt)).getText().toString());
        assertEquals(4f, ((RatingBar) rv.getChildAt(0).findViewById(R.id.rb_evaluate_star)).getRating(), 0f);

        SmartRefreshLayout refresh = list.findViewById(R.id.smart_refresh);
        // Runs the shared failed-page check on the list endpoint before a real load-more, so
        // reaching twelve rows below also shows that the first ten rows survived the failure.
        aFailedPageKeepsTheRows(refresh, "appapi/Member/my_evaluate_list", () -> rows(list));
        loadMore(refresh);
        idleUntil(() -> rows(list) == 12);
        assertEquals(12, rows(list));
        // The closing animation of the load-more must finish before another one can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.autoLoadMore();
        idleUntil(() -> "没有更多".equals(toast()));
        assertEquals("没有更多", toast());
    }
}
