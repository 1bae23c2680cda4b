package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yb315.ct.ui.activity.MyCustomerActivity;

import org.junit.Test;

public class CustomerJobTest extends AppTestBase {

    @Test
    public void myCustomersListsTheMembersCustomers() {
        Activity main = loginAdmin();
        settle();
        System.out.println("TOAST " + toast());
        View tile = find(main.getWindow().getDecorView(), "我的客源");
        System.out.println("TILE " + tile);
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        tile.performClick();
        Activity list = next();
        assertTrue(list instanceof MyCustomerActivity);
        idleUntil(() -> find(list.getWindow().getDecorView(), "陈先生") != null);
        System.out.println("ROW " + find(list.getWindow().getDecorView(), "陈先生") + " " + toast());
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
