/*
 * Checks where a tapped push notification leads. tap builds a message in the form Umeng delivers,
 * with the custom value in the body and an optional order id in extra. It passes the message to
 * the app's registered click handler and returns the next activity intent the application started,
 * or null if none was. With an account logged in, each custom value maps to its own screen flagged
 * EXTRA_IS_NOTIFY; without one, no value starts anything.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.yb315.ct.ui.activity.BonusListActivity;
import com.yb315.ct.ui.activity.MainActivity;
import com.yb315.ct.ui.activity.MyBonusActivity;
import com.yb315.ct.ui.activity.MyCustomerActivity;
import com.yb315.ct.ui.activity.OrderStateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class PushJobTest extends AppTestBase {

    /** Taps a notification carrying {@code custom} (and an order id) as Umeng hands it to the app. */
    private static Intent tap(String custom, String oid) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // after_open set to go_custom makes this a custom-action message, and msg_id differs
            // per custom value.
            JSONObject json = new JSONObject().put("msg_id", "m" + custom).put("display_type", "notification")
                    .put("body", new JSONObject().put("custom", custom).put("after_open", "go_custom"));
            if (oid != null) {
                json.put("extra", new JSONObject().put("oid", oid));
            }
            UMessage msg = new UMessage(json);
            ((UmengNotificationClickHandler) PushAgent.getInstance(app).getNotificationClickHandler()).dealWithCustomAction(app, msg);
        } catch (Exception e) {
            // JSONObject.put throws the checked JSONException, and wrapping it lets callers skip
            // handling it.
            throw new IllegalStateException(e);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachPushOpensItsScreenForTheLoggedInAccount() {
        Activity main = loginAdmin();
        settle();
        Intent intent = tap("1", null);
        assertEquals(BonusListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("EXTRA_ROLE_TYPE", -1));
        assertTrue(intent.getBooleanExtra("EXTRA_IS_NOTIFY", false));
        intent = tap("3", null);
        assertEquals(MyCustomerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("EXTRA_IS_NOTIFY", false));
        for (String custom : new String[]{"4", "5"}) {
            intent = tap(custom, "17");
            assertEquals(OrderStateActivity.class.getName(), intent.getComponent().getClassName());
            // The oid extra is sent as the string "17" and arrives on the intent as the int 17.
            assertEquals(17, intent.getIntExtra("EXTRA_OID", 0));
            assertTrue(intent.getBooleanExtra("EXTRA_IS_NOTIFY", false));
        }
        intent = tap("6", null);
        assertEquals(MyBonusActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("EXTRA_IS_NOTIFY", false));
        // "2" brings the running main screen forward on its message tab.
        intent = tap("2", null);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // onNewIntent is protected in Activity, so it is called through reflection to deliver the
        // intent to the running main screen.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        settle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_msg)).isChecked());
        assertTrue(shown(main.findViewById(R.id.rv_msg)));
    }

    @Test
    public void noPushOpensAScreenWithoutALoggedInAccount() {
        for (String custom : new String[]{"1", "2", "3", "4", "5", "6"}) {
            // Every value is given an order id, so only the missing login can be what stops them.
            assertNull(tap(custom, "17"));
        }
    }
}
