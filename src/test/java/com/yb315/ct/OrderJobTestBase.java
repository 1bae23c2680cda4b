/*
 * Shared steps for the order tests. openSheet logs in, taps a home tile and returns the next
 * activity once foods or the phone binding pop-up show. row and addFood find a food's row by its
 * text in lv_right_view; popup and tapIn act inside the newest window content; confirmSheet and
 * waitForPay take the order on to the sure screen. Each tap is followed by idling the main looper,
 * so posted UI work has run before the next check.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Config;

import java.time.Duration;

/** Steps the order jobs' tests share: home tiles, food rows of the order sheet, pop-ups, results. */
@Config(qualifiers = "w360dp-h2400dp")
abstract class OrderJobTestBase extends AppTestBase {

    /** The top pop-up laid over the activity's window. */
    static View popup(Activity activity) {
        // The decor view's last child is the one added most recently, so with several pop-ups open
        // this returns the newest.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    static void tapIn(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs everything already posted to the main looper, so a click's follow-up work is
        // done when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, taps the home tile and waits for the order sheet's foods (or the phone binding pop-up). */
    static Activity openSheet(String account, String password, String tile) {
        Activity main = login("88888", account, password);
        idleUntil(() -> showsText(main, tile));
        clickText(main, tile);
        Activity sheet = next();
        // Either condition ends the wait, so a caller has to check which screen it got.
        idleUntil(() -> showsText(sheet, "宫保鸡丁") || sheet.findViewById(R.id.et_phone) != null);
        return sheet;
    }

    /** The order sheet row of a food (the first one when it is listed in two groups). */
    static View row(Activity sheet, String food) {
        // Two getParent steps lead from the name text to its row, which ties this to the item
        // layout's nesting.
        return (View) viewWithText(sheet.findViewById(R.id.lv_right_view), food).getParent().getParent();
    }

    /** Adds one of a plain food through its + on the sheet. */
    static void addFood(Activity sheet, String food) {
        tapIn(row(sheet, food), R.id.iv_add);
    }

    /** Lets the main looper's clock run on (delayed steps such as the order screen's 1.5 s wait). */
    static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Activity confirmSheet(Activity sheet) {
        click(sheet, R.id.bt_sure);
        return next();
    }

    static void waitForPay(Activity sure, String pay) {
        // The null check covers the time before the sure screen has its content; the wait then
        // goes on until the price reaches the expected text.
        idleUntil(() -> sure.findViewById(R.id.tv_pay_money) != null && text(sure, R.id.tv_pay_money).equals(pay));
        assertEquals(pay, text(sure, R.id.tv_pay_money));
    }
}
