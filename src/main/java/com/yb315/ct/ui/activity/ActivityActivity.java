/*
 * Opens ActivityFragment in one of three modes and, in picking mode, returns the chosen activity.
 * Each start method writes the title, the type and that mode's extras into the intent. initView
 * reads them back, calls the matching fragment factory and adds the fragment to R.id.frameLayout.
 * finishWithResult closes the screen with the pick as the result.
 */
package com.yb315.ct.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gyf.barlibrary.ImmersionBar;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.ActivityBean;
import com.yb315.ct.ui.fragment.ActivityFragment;

/**
 * Hosts ActivityFragment, which draws its own title and back button. EXTRA_TYPE picks the
 * fragment's mode: 0 the store list, 1 picking an activity for an order, 2 one card's activities.
 */
public class ActivityActivity extends BaseActivity {

    /**
     * Opens the plain list mode, which any type other than 1 or 2 also falls through to.
     */
    public static void start(Context context, String title, int type) {
        Intent intent = new Intent(context, ActivityActivity.class);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_TYPE", type);
        context.startActivity(intent);
    }

    /**
     * For type 2: cid is stored as EXTRA_CID.
     */
    public static void startWithCid(Context context, String title, int type, int cid) {
        Intent intent = new Intent(context, ActivityActivity.class);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_TYPE", type);
        intent.putExtra("EXTRA_CID", cid);
        context.startActivity(intent);
    }

    /**
     * The picked activity comes back in onActivityResult as the extra "EXTRA_SELECT_ACTIVITY".
     */
    public static void startForResult(Activity activity, int requestCode, String title, int type, String foodJson, int userId, int useVip, boolean isModifyOrder, int orderId) {
        Intent intent = new Intent(activity, ActivityActivity.class);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_TYPE", type);
        intent.putExtra("EXTRA_FOOD", foodJson);
        intent.putExtra("EXTRA_UID", userId);
        intent.putExtra("EXTRA_USE_VIP", useVip);
        intent.putExtra("EXTRA_IS_MODIFY_ORDER", isModifyOrder);
        intent.putExtra("EXTRA_OID", orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activity;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("EXTRA_TITLE");
        // A missing type reads as 0 and takes the default branch.
        int type = intent.getIntExtra("EXTRA_TYPE", 0);
        ActivityFragment fragment;
        switch (type) {
            case 1:
                // Defaults for missing extras are user id 0, VIP flag 0, modify flag false and
                // order id -1.
                fragment = ActivityFragment.newInstanceForOrder(title, true, type,
                        intent.getStringExtra("EXTRA_FOOD"),
                        intent.getIntExtra("EXTRA_UID", 0),
                        intent.getIntExtra("EXTRA_USE_VIP", 0),
                        intent.getBooleanExtra("EXTRA_IS_MODIFY_ORDER", false),
                        intent.getIntExtra("EXTRA_OID", -1));
                break;
            case 2:
                // EXTRA_CID reads as 0 when the screen was not started through startWithCid.
                fragment = ActivityFragment.newInstanceWithCid(title, true, type, intent.getIntExtra("EXTRA_CID", 0));
                break;
            default:
                fragment = ActivityFragment.newInstance(title, true, type);
                break;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frameLayout, fragment)
                .commit();
    }

    /**
     * Sets RESULT_OK with the bean as an extra and finishes, so the opener's onActivityResult
     * receives it. ActivityBean must be Parcelable or Serializable for putExtra to accept it.
     */
    public void finishWithResult(ActivityBean bean) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SELECT_ACTIVITY", bean);
        setResult(RESULT_OK, intent);
        finish();
    }
}
