/*
 * Shared base for the app's Robolectric tests. It starts the server replacement once per JVM,
 * resets it to seed data and clears the app's singletons before every test, and after every test
 * polls until the server has gone quiet. The helpers drive the main looper themselves: launch,
 * next, click and type run it, idleUntil polls it every 10 ms, and loadMore advances its clock.
 * hold wraps a path's endpoint with a wait on the server object's monitor, which the returned
 * release notifies. The two scenario helpers combine failing or hold with loadMore, toasts and row
 * counts.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.config.AppPrefs;
import com.yb315.ct.listener.ListenerRegistry;
import com.yb315.ct.server.ApiServer;
import com.yb315.ct.storage.PreferenceStore;
import com.yb315.ct.storage.SharedStore;
import com.yb315.ct.ui.activity.LoginActivity;
import com.yb315.ct.weiget.loadinglayout.LoadingLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

/**
 * Runs the app under Robolectric against the server replacement, which is started once on a free
 * loopback port (the app is pointed at it through the ct.api.base setting) and reset to its seed
 * data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so one server serves every test class in the JVM; null until server() first runs,
     * which is why tests read it only after resetServer.
     */
    protected static ApiServer server;

    /**
     * Synchronized so that two callers never start two servers; port 0 lets the system choose a
     * free port, and a start failure fails the test as an IllegalStateException.
     */
    static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = new ApiServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only after the server is up, since baseUrl carries the chosen port.
            System.setProperty("ct.api.base", server.baseUrl());
        }
        return server;
    }

    @Before
    public void resetServer() throws ReflectiveOperationException {
        // Server reset comes first, so that the seed data is back before any screen of this test
        // asks for it.
        server().reset();
        // Bugly installs its own handler, which would end the test JVM on a background exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The app's singletons outlive a test in Robolectric's sandbox: start each test with the
        // new application's preferences and no listeners left by earlier tests' screens.
        for (Class<?> type : new Class<?>[]{PreferenceStore.class, SharedStore.class, AccountManager.class,
                AppPrefs.class, ListenerRegistry.class}) {
            // Every listed class must declare a static field named instance, or getDeclaredField
            // throws and every test fails in setup.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Runs after the instances are nulled, so AppPrefs is rebuilt from this test's application
        // rather than wiped right after.
        AppPrefs.init();
        // FileProvider keeps the folders of the first test's application.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Lets the requests of the test's last screens finish within it, so that no answer reaches the next test. */
    @After
    public void awaitQuietServer() {
        // The moment is taken once, so every poll asks the server about the same start; idleUntil
        // caps the wait at 10 s without failing the test.
        long end = System.currentTimeMillis();
        idleUntil(() -> server.quietSince(end, 150));
    }

    /** Lets the server replacement fail the requests to path (a server error); returns the endpoint it served. */
    protected static ApiServer.Endpoint failing(String path) {
        // Every request to path gets a 500; the endpoint handed back is the one served before,
        // which callers keep in order to restore it.
        return server.on(path, r -> {
            throw new ApiServer.Fail(500, "服务器错误");
        });
    }

    /**
     * Fails the next page the list asks of path: the rows stay, with no error view over them (the
     * error view of the list's own loading layout); then path is served again.
     */
    protected static void aFailedPageKeepsTheRows(SmartRefreshLayout refresh, String path, IntSupplier rows) {
        // Row count is taken before the failure so that the page's failure can be shown to leave
        // it unchanged.
        int before = rows.getAsInt();
        ApiServer.Endpoint served = failing(path);
        loadMore(refresh);
        awaitToast("加载失败，请重试");
        assertEquals(before, rows.getAsInt());
        View page = refresh;
        // Climbs to the nearest LoadingLayout ancestor; refresh must sit inside one, or the climb
        // leaves the view tree and throws.
        while (!(page instanceof LoadingLayout)) {
            page = (View) page.getParent();
        }
        assertFalse(shown(viewWithText(page, "加载失败，点击重试")));
        // Puts the earlier endpoint back, so the list's next page request succeeds.
        server.on(path, served);
    }

    /**
     * Asks the customer list for its next page of path, which the server holds, and searches for
     * 林 meanwhile: the one customer found is still the whole list once the page has come.
     */
    protected static void aSearchOutlastsAPageLoad(Activity screen, String path, IntSupplier rows) {
        // Only requests asking for page 2 or later are held; one with no page parameter counts as
        // page 1 and passes.
        Runnable release = hold(path, r -> r.num("page", 1) > 1);
        loadMore(screen.findViewById(R.id.smart_refresh));
        type(screen, R.id.et_search, "林");
        ((EditText) screen.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search answer arrives while page 2 is still held, so the single result is on screen
        // before the late page.
        idleUntil(() -> rows.getAsInt() == 1);
        release.run();
        long released = System.currentTimeMillis();
        // A longer quiet span than after a test, so the released page answer has come and been
        // handled before the count is checked.
        idleUntil(() -> server.quietSince(released, 300));
        assertEquals(1, rows.getAsInt());
    }

    /** Holds the server replacement's answers to the requests to path that which picks, until the returned release runs. */
    protected static Runnable hold(String path, Predicate<ApiServer.Req> which) {
        // One-element arrays let the lambdas share mutable state: held is read by the server's
        // request threads and cleared by release.
        boolean[] held = {true};
        ApiServer.Endpoint[] served = new ApiServer.Endpoint[1];
        // served[0] gets the endpoint that on replaces, so a released or unpicked request is
        // answered as before.
        served[0] = server.on(path, r -> {
            // Waiting and releasing use the same monitor, so a release can't slip in between the
            // check and the wait; the while loop rechecks after every wake-up.
            synchronized (server) {
                while (held[0] && which.test(r)) {
                    try {
                        server.wait();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            // Answers outside the lock, so one request being handled never blocks another held
            // one.
            return served[0].handle(r);
        });
        // The wrapper stays installed after release; with held false every later request passes
        // straight through.
        return () -> {
            synchronized (server) {
                held[0] = false;
                server.notifyAll();
            }
        };
    }

    /** Runs the main looper until done() holds or 10 s have passed; the requests run on other threads. */
    protected static void idleUntil(BooleanSupplier done) {
        // Polls done() every 10 ms of real time while the request threads work, and ends without
        // failing at the deadline, leaving the verdict to the caller's assertions.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle after the loop, so main-thread work posted with the last answer also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles for a short while, for requests whose end shows no single sign. */
    protected static void settle() {
        // A fixed 700 ms of real time, since done() only checks the clock.
        long end = System.currentTimeMillis() + 700;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Starts an activity as Android would (create, start, resume, visible). */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity started from anywhere in the app and launches it. */
    protected static Activity next() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call of next()
        // gets a different started activity; the assignment inside the lambda keeps it.
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("no activity was started", started[0]);
        try {
            // Launched with the very intent that was started, so its extras reach the new screen;
            // a class that is not an Activity throws here.
            return launch(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks a view of the activity and runs the main looper. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText fires the field's text watchers; the idle runs whatever they post.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the app from its launcher activity: the login screen. */
    protected static LoginActivity startApp() {
        // The launch intent comes from the manifest, and this helper assumes it names the login
        // screen.
        Intent launchIntent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.yb315.ct");
        return launch(LoginActivity.class, launchIntent);
    }

    /** Starts the app and submits the login screen with these entries; returns the login screen. */
    protected static LoginActivity submitLogin(String shop, String account, String password) {
        LoginActivity login = startApp();
        type(login, R.id.et_shop_name, shop);
        type(login, R.id.et_account_name, account);
        type(login, R.id.et_psw, password);
        click(login, R.id.bt_login);
        return login;
    }

    /** Starts the app from its launcher activity and logs in through the login screen; returns the next screen. */
    protected static Activity login(String shop, String account, String password) {
        submitLogin(shop, account, password);
        // Whatever activity the login starts is taken, so a failed login makes next() fail with no
        // activity started.
        return next();
    }

    /** Logs in with the seed's head-office manager (shop 88888, admin01). */
    protected static Activity loginAdmin() {
        return login("88888", "admin01", "123456");
    }

    protected static boolean shown(View view) {
        // isShown also needs every ancestor visible and the view attached, so a hidden parent
        // hides a matching text.
        return view != null && view.isShown();
    }

    /** The first view under root that shows exactly this text, or null. */
    protected static View viewWithText(View root, String text) {
        // Depth-first, parent before children; the whole text must match, and an EditText's typed
        // contents count as its text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test in the loop condition lets leaf views fall through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view in the activity's window that shows exactly this text, or null. */
    protected static View text(Activity activity, String text) {
        // Searches the activity's own window from its decor view down.
        return viewWithText(activity.getWindow().getDecorView(), text);
    }

    protected static boolean showsText(Activity activity, String text) {
        return shown(text(activity, text));
    }

    /** The text of the activity's TextView with this id. */
    protected static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void awaitToast(String text) {
        // Polls first, then asserts, so a timeout reports the expected and the latest toast.
        idleUntil(() -> text.equals(toast()));
        assertEquals(text, toast());
    }

    /** The pull-up gesture, once the layout has settled: it animates its footer out, then asks for the next page. */
    protected static void loadMore(SmartRefreshLayout refresh) {
        // idleFor moves the looper's clock by 2 s without waiting in real time, which lets
        // animations and delayed posts run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the view showing this text, or the clickable row or tile around it, and runs the main looper. */
    protected static void clickText(Activity activity, String text) {
        View view = text(activity, text);
        assertNotNull("nothing shows " + text, view);
        // Climbs to the nearest ancestor with a click listener; one must exist, or the climb
        // leaves the view tree and throws.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's gallery (the media store) is a device: the next picture the app saves lands in this stream. */
    protected static ByteArrayOutputStream gallery(Activity activity) {
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The insert id and the registered uri are set together so that the app's next image
        // insert writes into this stream.
        shadowOf(activity.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        return gallery;
    }

    /** Hands the result of an activity started for a result (and now finished) back to its caller. */
    protected static void returnResult(Activity caller, Activity started) {
        // Passes the started activity's intent, result code and data to the caller, which must
        // have started it for a result; the idle runs what onActivityResult posts.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
