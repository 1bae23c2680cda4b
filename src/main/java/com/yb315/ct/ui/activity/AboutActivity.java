/*
 * Shows the about screen: a white title bar whose back button closes the screen, and the app
 * version read from CommonUtils. start launches it.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.util.CommonUtils;

/**
 * 关于我们: app name and version.
 */
public class AboutActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Android versions before M cannot draw dark status-bar icons, so on those versions the
        // bar also gets alpha 0.3.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        // init applies the settings chained above, so it must come last.
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("关于我们", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_version = findViewById(R.id.tv_version);
        // The version name from CommonUtils is shown after the prefix 版本号：V.
        tv_version.setText("版本号：V" + CommonUtils.getVersionName());
    }
}
