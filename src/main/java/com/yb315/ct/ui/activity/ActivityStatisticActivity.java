/*
 * Shows a shop's activity statistics for today, this month or this year: a header of user counts
 * and a list of per-source rows, each with a count and a percentage. initView sets the default
 * range and shop, builds the list with its header and footer, attaches listeners and calls
 * refreshData. Headquarters users fetch the shop list first, and every path then ends in
 * loadStatistic. The radio group, the shop popup and the retry button each request new data.
 * timeRange and selectedRestaurant change only when a statistics request succeeds, so on failure
 * they still describe the last successful load.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.ActivityStatisticDataBean;
import com.yb315.ct.bean.ActivityStatisticUserBean;
import com.yb315.ct.bean.ActivityStatisticUserFromBean;
import com.yb315.ct.bean.RestaurantBean;
import com.yb315.ct.bean.RestaurantDataBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.ui.dialog.ShopNamePartShadowPopupView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityStatisticActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.rv_activity_statistic)
    RecyclerView rv_activity_statistic;
    @BindView(R.id.rl_select_title)
    RelativeLayout rl_select_title;
    @BindView(R.id.radio_group)
    RadioGroup radio_group;
    @BindView(R.id.rb_today)
    RadioButton rb_today;
    @BindView(R.id.rb_this_month)
    RadioButton rb_this_month;
    @BindView(R.id.rb_this_year)
    RadioButton rb_this_year;

    @BindView(R.id.tv_shop_name)
    TextView tv_shop_name;
    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;

    /**
     * Built anew each time toggleShopPopup opens the popup, and set to null when toggleShopPopup
     * closes it.
     */
    private ShopNamePartShadowPopupView shopPopup;
    /**
     * The footer holds emptyLayout, which is shown only while the adapter has no rows.
     */
    private View footerView;
    private LinearLayout emptyLayout;
    private ActivityStatisticAdapter adapter;
    // 1: today, 2: this month, 3: this year
    private int timeRange = 1;
    /**
     * The shop chosen at start: the user's own shop, or the all-shops entry. loadRestaurants puts
     * it first in restaurantList so the popup can return to it.
     */
    private RestaurantBean ownRestaurant;
    private RestaurantBean selectedRestaurant;
    /**
     * Flipped by every rotateArrow call; it chooses whether the arrow turns from 0 to 180 degrees
     * or from 180 to 360.
     */
    private boolean arrowExpanded;
    /**
     * Stays null until loadRestaurants succeeds; it is the list handed to the shop popup.
     */
    private List<RestaurantBean> restaurantList;

    /**
     * These header views are assigned in createHeaderView and written by fillUserStatistic.
     */
    private TextView topThisUserTitle;
    private TextView topThisUser;
    private TextView oldUserTitle;
    private TextView oldUser;
    private TextView newUserTitle;
    private TextView newUser;
    private TextView thisUseUserTitle;
    private TextView thisUseUser;
    private TextView preUseUserTitle;
    private TextView preUseUser;
    private TextView thisUserTitle;
    private TextView thisUser;
    private TextView preUserTitle;
    private TextView preUser;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityStatisticActivity.class));
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true);
        // Dark status-bar icons need API 23, so older versions get a 0.3 status-bar alpha on the
        // white bar instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("活动统计", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checked before initListeners attaches the group listener, so this does not start a load;
        // refreshData makes the single first request.
        rb_today.setChecked(true);
        initSelectedShop();
        initRecyclerView();
        initListeners();
        refreshData();
    }

    // User type 0 is bound to one shop, type 1 may choose among all shops
    private void initSelectedShop() {
        // Type 0 is locked to its own restaurant id and hides the arrow. Type 1 starts on an
        // all-shops entry whose empty id is sent as restaurant_id.
        switch (user.getIsHeadQuarters()) {
            case 0:
                iv_arrow.setVisibility(View.GONE);
                selectedRestaurant = new RestaurantBean(user.getRestaurantId() + "",
                        user.getRestaurantName());
                break;
            case 1:
                iv_arrow.setVisibility(View.VISIBLE);
                selectedRestaurant = new RestaurantBean("", "全部门店");
                break;
        }
        ownRestaurant = selectedRestaurant;
        tv_shop_name.setText(ownRestaurant.name);
    }

    @OnClick(R.id.ly_shop_name)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_shop_name:
                // Only type 1 users can open the shop popup; type 0 users have no arrow and
                // nothing happens on their tap.
                if (user.getIsHeadQuarters() == 1) {
                    toggleShopPopup();
                }
                break;
        }
    }

    private void initListeners() {
        radio_group.setOnCheckedChangeListener(this);
        // Retry repeats the whole refresh, so headquarters users fetch the shop list again before
        // the statistics.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_activity_statistic.setLayoutManager(layoutManager);
        // Starts with no rows; header and footer stay in place while replaceData swaps the rows
        // underneath them.
        adapter = new ActivityStatisticAdapter(null);
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        rv_activity_statistic.setAdapter(adapter);
    }

    private View createHeaderView() {
        // Inflating against the list's parent with attachToRoot false gives the header layout
        // params without adding it to that parent.
        View header = getLayoutInflater().inflate(R.layout.item_activity_statistic_header, (ViewGroup) rv_activity_statistic.getParent(), false);
        topThisUserTitle = header.findViewById(R.id.tv_top_this_user_title);
        topThisUser = header.findViewById(R.id.tv_top_this_user);
        oldUserTitle = header.findViewById(R.id.tv_old_user_title);
        oldUser = header.findViewById(R.id.tv_old_user);
        newUserTitle = header.findViewById(R.id.tv_new_user_title);
        newUser = header.findViewById(R.id.tv_new_user);
        thisUseUserTitle = header.findViewById(R.id.tv_this_use_user_title);
        thisUseUser = header.findViewById(R.id.tv_this_use_user);
        preUseUserTitle = header.findViewById(R.id.tv_pre_use_user_title);
        preUseUser = header.findViewById(R.id.tv_pre_use_user);
        thisUserTitle = header.findViewById(R.id.tv_this_user_title);
        thisUser = header.findViewById(R.id.tv_this_user);
        preUserTitle = header.findViewById(R.id.tv_pre_user_title);
        preUser = header.findViewById(R.id.tv_pre_user);
        return header;
    }

    private View createFooterView() {
        footerView = getLayoutInflater().inflate(R.layout.view_part_empty, (ViewGroup) rv_activity_statistic.getParent(), false);
        emptyLayout = footerView.findViewById(R.id.ly_part_empty);
        // Hidden until a load finishes, so an empty hint does not flash before the first result.
        emptyLayout.setVisibility(View.GONE);
        return footerView;
    }

    private void rotateArrow() {
        RotateAnimation animation;
        if (arrowExpanded) {
            arrowExpanded = false;
            animation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

        } else {
            arrowExpanded = true;
            animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }
        animation.setDuration(200);
        // Keeps the arrow at its end angle; without this it would snap back to 0 once the 200 ms
        // turn ends.
        animation.setFillAfter(true);
        iv_arrow.startAnimation(animation);
    }

    private void toggleShopPopup() {
        // Opens a popup when none exists or the last one is no longer showing; otherwise the tap
        // dismisses the open one.
        if (shopPopup == null || !shopPopup.isShow()) {
            shopPopup = (ShopNamePartShadowPopupView) new XPopup.Builder(this)
                    .atView(rl_select_title)
                    .setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onShow() {
                            rotateArrow();
                        }

                        @Override
                        public void beforeShow() {

                        }

                        @Override
                        public void onDismiss() {
                            rotateArrow();
                        }

                        @Override
                        public void onCreated() {

                        }
                    })
                    .asCustom(new ShopNamePartShadowPopupView(this, selectedRestaurant, restaurantList))
                    .show();
            shopPopup.setOnSelectListener(new ShopNamePartShadowPopupView.OnRestaurantSelectListener() {
                @Override
                public void onSelect(RestaurantBean restaurantBean) {
                    // Keeps the current range. selectedRestaurant changes only if this request
                    // succeeds, so a failed pick leaves the old shop selected.
                    showLoading();
                    loadStatistic(timeRange, restaurantBean);
                }
            });
        } else {
            shopPopup.dismiss();
            // Cleared so the next tap builds a fresh popup with the current selection and list.
            shopPopup = null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Defaults to today, so any id other than the month or year button maps to 1; for example,
        // rb_this_year gives 3.
        int time = 1;
        switch (i) {
            case R.id.rb_this_month:
                time = 2;
                break;
            case R.id.rb_this_year:
                time = 3;
                break;
        }
        showLoading();
        // Requests the new range, but timeRange keeps the old value until the response succeeds.
        loadStatistic(time, selectedRestaurant);
    }

    private void refreshData() {
        showLoading();
        showLoadingState();
        // Headquarters users need the shop list for the popup, so their statistics load is chained
        // after loadRestaurants.
        switch (user.getIsHeadQuarters()) {
            case 0:
                loadStatistic(timeRange, selectedRestaurant);
                break;
            case 1:
                loadRestaurants();
                break;
        }
    }

    private void loadRestaurants() {
        addDisposable(ApiClient.getInstance().getApiService()
                .getRestaurantList()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<RestaurantDataBean>() {
                    @Override
                    public void onSuccess(RestaurantDataBean data) {
                        restaurantList = data.restaurant_list;
                        // Each success replaces restaurantList with the server's list, so repeated
                        // refreshes do not add ownRestaurant more than once.
                        if (restaurantList != null && ownRestaurant != null) {
                            restaurantList.add(0, ownRestaurant);
                        }
                        loadStatistic(timeRange, selectedRestaurant);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        setLoadingState(2);
                        // Messages for codes from 300 to 399 are shown as sent; any other failure
                        // shows a generic retry message.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * Fetches the statistics for range and shop. Success updates the list, the header and the
     * saved selection; failure restores the radio selection.
     */
    private void loadStatistic(final int range, final RestaurantBean restaurant) {
        addDisposable(ApiClient.getInstance().getApiService()
                .getActivityStatistic(range, restaurant.restaurant_id)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ActivityStatisticDataBean>() {
                    @Override
                    public void onSuccess(ActivityStatisticDataBean data) {
                        dismissLoading();
                        List<ActivityStatisticUserFromBean> list = data.user_from_statistic;
                        // A null list becomes an empty one, so the adapter never holds null and
                        // the empty check below still works.
                        adapter.replaceData(list != null ? list : new ArrayList<ActivityStatisticUserFromBean>());
                        setLoadingState(0);
                        // Assigned before fillUserStatistic, which reads timeRange for its titles
                        // and selectedRestaurant for the shop name.
                        timeRange = range;
                        selectedRestaurant = restaurant;
                        fillUserStatistic(data.user_statistic);
                        // Checked after replaceData; getData holds only the rows, not the header
                        // or footer, so zero rows shows the empty hint.
                        emptyLayout.setVisibility(adapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        // timeRange still holds the last successful range, so this re-checks that
                        // button rather than the one that failed.
                        resetRadioGroup();
                        setLoadingState(2);
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * A value outside 1 to 3 checks no button.
     */
    private void resetRadioGroup() {
        switch (timeRange) {
            case 1:
                rb_today.setChecked(true);
                break;
            case 2:
                rb_this_month.setChecked(true);
                break;
            case 3:
                rb_this_year.setChecked(true);
                break;
        }
    }

    /**
     * Null data leaves the header unchanged. Titles follow timeRange: 2, for example, selects the
     * month titles. data.this_user fills both topThisUser and thisUser.
     */
    public void fillUserStatistic(ActivityStatisticUserBean data) {
        if (data != null) {
            String thisTitle = "";
            String preTitle = "";
            String thisUseTitle = "";
            String preUseTitle = "";
            switch (timeRange) {
                case 1:
                    thisTitle = "今天领取活动";
                    preTitle = "昨日领取获客";
                    thisUseTitle = "今天参与活动";
                    preUseTitle = "昨日参与活动";
                    break;
                case 2:
                    thisTitle = "本月领取活动";
                    preTitle = "上月领取获客";
                    thisUseTitle = "本月参与活动";
                    preUseTitle = "上月参与活动";
                    break;
                case 3:
                    thisTitle = "今年领取活动";
                    preTitle = "去年领取获客";
                    thisUseTitle = "今年参与活动";
                    preUseTitle = "去年参与活动";
                    break;
            }
            topThisUserTitle.setText(thisTitle);
            topThisUser.setText(data.this_user);
            oldUser.setText(data.old_user);
            newUser.setText(data.new_user);
            thisUseUserTitle.setText(thisUseTitle);
            thisUseUser.setText(data.this_use_user);
            preUseUserTitle.setText(preUseTitle);
            preUseUser.setText(data.pre_use_user);
            thisUserTitle.setText(thisTitle);
            thisUser.setText(data.this_user);
            preUserTitle.setText(preTitle);
            preUser.setText(data.pre_user);
            // The shop name is updated here, so a failed or null result leaves the previous name
            // on screen.
            tv_shop_name.setText(selectedRestaurant.name);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activity_statistic;
    }

    public class ActivityStatisticAdapter extends BaseQuickAdapter<ActivityStatisticUserFromBean, BaseViewHolder> {

        public ActivityStatisticAdapter(List<ActivityStatisticUserFromBean> data) {
            super(R.layout.item_activity_statistic, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ActivityStatisticUserFromBean item) {
            fillItem(helper, item);
        }

        protected void fillItem(BaseViewHolder helper, ActivityStatisticUserFromBean item) {
            helper.setText(R.id.tv_name, item.title);
            helper.setText(R.id.tv_user_count, item.add_user + "");
            // The percent format multiplies by 100 and shows no fraction digits: "0.25" becomes
            // 25%, and "0.125" rounds half-even to 12%. Text that is not a number makes
            // parseDouble throw.
            helper.setText(R.id.tv_percent, NumberFormat.getPercentInstance().format(Double.parseDouble(item.percent)));
        }
    }

}
