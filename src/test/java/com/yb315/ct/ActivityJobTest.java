package com.yb315.ct;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class ActivityJobTest extends AppTestBase {

    @Test
    public void probe() {
        Activity main = loginAdmin();
        click(main, R.id.rb_activity);
        RecyclerView rv = main.findViewById(R.id.rv_activity);
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1);
        System.out.println("COUNT " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount() + " toast " + toast());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            TextView t = c.findViewById(R.id.tv_title);
            System.out.println("ROW " + i + " " + (t == null ? null : t.getText()) + " " + c.getWidth() + "x" + c.getHeight());
        }
        rv.getChildAt(1).performClick();
        Activity detail = next();
        idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_activity_title)).getText().length() > 0);
        System.out.println("DETAIL " + ((TextView) detail.findViewById(R.id.tv_suit_time_week)).getText());
    }
}
