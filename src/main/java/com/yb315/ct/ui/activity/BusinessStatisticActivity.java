/*
 * Shows a restaurant's sales figures for today, this month or this year, as a summary header above
 * a paged list of per-dish sales. initView sets up the shop label, the list and the listeners,
 * then loadData fetches data. A multi-shop account first fetches the shop list for the shop
 * picker, then the figures. Every figures request goes through loadStatistic; the radio group,
 * shop picker, pull-to-refresh and load-more only choose its period, page and shop. dateType,
 * currentShop and nextPage change only when a request succeeds, and refreshing, set before each
 * request, tells the callback whether to replace the list or append to it.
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.BusinessFoodBean;
import com.yb315.ct.bean.BusinessStatisticBean;
import com.yb315.ct.bean.BusinessStatisticDataBean;
import com.yb315.ct.bean.RestaurantBean;
import com.yb315.ct.bean.RestaurantDataBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.ui.dialog.ShopNamePartShadowPopupView;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 营业统计
 */
public class BusinessStatisticActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.smart_refresh_header)
    ClassicsHeader smart_refresh_header;
    @BindView(R.id.smart_refresh_footer)
    ClassicsFooter smart_refresh_footer;
    @BindView(R.id.rv_business_statistic)
    RecyclerView rv_business_statistic;
    @BindView(R.id.radio_group)
    RadioGroup radio_group;
    @BindView(R.id.rb_today)
    RadioButton rb_today;
    @BindView(R.id.rb_this_month)
    RadioButton rb_this_month;
    @BindView(R.id.rb_this_year)
    RadioButton rb_this_year;
    @BindView(R.id.rl_select_title)
    RelativeLayout rl_select_title;
    @BindView(R.id.tv_shop_name)
    TextView tv_shop_name;
    @BindView(R.id.iv_arrow)
    ImageView iv_arrow;
    /**
     * Shop picker popup; kept so a second tap on the title can dismiss it, and set back to null
     * when dismissed that way.
     */
    private ShopNamePartShadowPopupView shopPopup;
    private BusinessStatisticAdapter adapter;
    /**
     * Shop list shown in the picker, with defaultShop inserted at index 0; it is only fetched for
     * multi-shop accounts, so it stays null for a single shop.
     */
    private List<RestaurantBean> restaurantList;
    /**
     * Shop chosen by initShopName at start; for a multi-shop account it is the all-shops entry
     * built with an empty id.
     */
    private RestaurantBean defaultShop;
    /**
     * Shop whose figures are on screen; a shop picked in the popup replaces it only when its
     * request succeeds.
     */
    private RestaurantBean currentShop;
    private View emptyView;
    /**
     * Page to request on load-more; each successful load sets it to the loaded page plus one.
     */
    private int nextPage = 1;
    /**
     * True when the pending request should replace the list (first load, refresh, new period or
     * shop), false when it appends a load-more page.
     */
    private boolean refreshing = true;
    private int dateType = 1;//1今天 2本月 3今年

    //营业统计
    private TextView topAllMoneyTitle;
    private TextView topAllMoney;
    private TextView thisUserNumTitle;
    private TextView thisUserNum;
    private TextView thisAverageTitle;
    private TextView thisAverage;
    private LinearLayout emptyLayout;
    /**
     * Whether the shop arrow currently points up; each rotateArrow call flips it.
     */
    private boolean arrowUp;
    private TextView thisOrderNumTitle;
    private TextView thisOrderNum;
    private TextView preOrderNumTitle;
    private TextView preOrderNum;
    private TextView thisAllMoneyTitle;
    private TextView thisAllMoney;
    private TextView preAllMoneyTitle;
    private TextView preAllMoney;
    private TextView thisFoodNumTitle;
    private TextView preFoodNumTitle;


    /**
     * Opens this screen with an explicit intent from the given context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BusinessStatisticActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // The platform only supports dark status-bar icons from API 23, so on older versions the
        // bar gets a 0.3 alpha instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_business_statistic;
    }

    @Override
    protected void initView() {
        showTitle("营业统计", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This runs before initListeners registers the radio listener, so it sends no request of
        // its own; loadData below does the first load.
        rb_today.setChecked(true);
        initShopName();
        initRecyclerView();
        initListeners();

        //加载数据
        loadData();
    }

    private void initShopName() {
        // 0 means a single shop: the user's own shop id and name are used and the arrow is hidden.
        // 1 means several shops: the all-shops entry is used and the arrow shows that the picker
        // can be opened.
        switch (user.getIsHeadQuarters()) {
            case 0://单门店
                iv_arrow.setVisibility(View.GONE);
                currentShop = new RestaurantBean(user.getRestaurantId() + "", user.getRestaurantName());
                break;
            case 1://多门店
                iv_arrow.setVisibility(View.VISIBLE);
                currentShop = new RestaurantBean("", "全部门店");
                break;
        }

        // Remembered so loadRestaurantList can put this same entry at the top of the picker list.
        defaultShop = currentShop;
        tv_shop_name.setText(defaultShop.name);
    }

    @OnClick({R.id.ly_shop_name})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_shop_name:
                // Only multi-shop accounts can switch shops; for a single shop the tap does
                // nothing.
                if (user.getIsHeadQuarters() == 1) {
                    toggleShopPopup();
                }
                break;
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_business_statistic.setLayoutManager(layoutManager);
        // The adapter starts with no items. The header holds the summary figures and the footer
        // holds the empty placeholder, so both stay in the list even when there are no dishes.
        adapter = new BusinessStatisticAdapter(null);
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createEmptyView());
        rv_business_statistic.setAdapter(adapter);
    }

    private void initListeners() {
        radio_group.setOnCheckedChangeListener(this);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //下拉刷新
                refreshing = true;
                // A refresh always restarts at page 1, with page size 10 and sort 1, for the
                // current period and shop.
                loadStatistic(dateType, 1, 10, 1, currentShop);
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //上拉加载
                refreshing = false;
                // Load-more asks for nextPage, which the last successful load set to its page plus
                // one.
                loadStatistic(dateType, nextPage, 10, 1, currentShop);
            }
        });

        //加载失败时点击重试
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * 创建头部view
     */
    private View createHeaderView() {
        // Inflated against the list's parent with attachToRoot false, so layout params resolve
        // without the view being added there; the adapter adds it as the header. The text views
        // are cached for showStatistic to fill.
        View view = getLayoutInflater().inflate(R.layout.item_business_statistic_header, (ViewGroup) rv_business_statistic.getParent(), false);
        topAllMoneyTitle = view.findViewById(R.id.tv_top_this_all_money_title);
        topAllMoney = view.findViewById(R.id.tv_top_this_all_money);
        thisUserNumTitle = view.findViewById(R.id.tv_this_user_num_title);
        thisUserNum = view.findViewById(R.id.tv_this_user_num);
        thisAverageTitle = view.findViewById(R.id.tv_this_average_title);
        thisAverage = view.findViewById(R.id.tv_this_average);
        thisOrderNumTitle = view.findViewById(R.id.tv_this_order_num_title);
        thisOrderNum = view.findViewById(R.id.tv_this_order_num);
        preOrderNumTitle = view.findViewById(R.id.tv_pre_order_num_title);
        preOrderNum = view.findViewById(R.id.tv_pre_order_num);
        thisAllMoneyTitle = view.findViewById(R.id.tv_this_all_money_title);
        thisAllMoney = view.findViewById(R.id.tv_this_all_money);
        preAllMoneyTitle = view.findViewById(R.id.tv_pre_all_money_title);
        preAllMoney = view.findViewById(R.id.tv_pre_all_money_money);
        thisFoodNumTitle = view.findViewById(R.id.tv_this_food_num_title);
        preFoodNumTitle = view.findViewById(R.id.tv_pre_food_num_title);
        return view;
    }

    /**
     * 创建空数据view
     */
    private View createEmptyView() {
        emptyView = getLayoutInflater().inflate(R.layout.view_part_empty, (ViewGroup) rv_business_statistic.getParent(), false);
        emptyLayout = emptyView.findViewById(R.id.ly_part_empty);
        // Hidden until loadStatistic finds that the adapter has no items.
        emptyLayout.setVisibility(View.GONE);
        return emptyView;
    }

    private void rotateArrow() {
        RotateAnimation rotateAnimation = null;
        // Opening turns the arrow from 0 to 180 degrees and closing turns it from 180 to 360,
        // about its centre. fillAfter keeps the last angle, so the arrow stays pointing up while
        // the popup is open.
        if (arrowUp) {
            arrowUp = false;
            rotateAnimation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            arrowUp = true;
            rotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        iv_arrow.startAnimation(rotateAnimation);
    }

    private void toggleShopPopup() {
        // A tap while the popup shows closes it. Otherwise a new popup is built each time,
        // anchored under the title bar and given the current shop and the shop list.
        if (shopPopup != null && shopPopup.isShow()) {
            shopPopup.dismiss();
            shopPopup = null;
        } else {
            shopPopup = (ShopNamePartShadowPopupView) new XPopup.Builder(this)
                    .atView(rl_select_title)
                    .setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onShow() {
                            // Show and dismiss both call rotateArrow, so the arrow flips on each
                            // of them, whatever closed the popup.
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
                    .asCustom(new ShopNamePartShadowPopupView(this, currentShop, restaurantList))
                    .show();
            shopPopup.setOnSelectListener(new ShopNamePartShadowPopupView.OnRestaurantSelectListener() {
                @Override
                public void onSelect(RestaurantBean selectedShop) {
                    //根据选中的门店 获取营业统计
                    showLoading();
                    refreshing = true;
                    loadStatistic(dateType, 1, 10, 1, selectedShop);
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button to a period code: today 1, this month 2, this year 3. The field
        // dateType is not changed here; loadStatistic stores the new code on success, and on
        // failure restoreRadioCheck moves the check back to the button for the stored code.
        int selectedDateType = 1;
        switch (checkedId) {
            case R.id.rb_today:
                selectedDateType = 1;
                break;
            case R.id.rb_this_month:
                selectedDateType = 2;
                break;
            case R.id.rb_this_year:
                selectedDateType = 3;
                break;
        }

        showLoading();
        refreshing = true;
        loadStatistic(selectedDateType, 1, 10, 1, currentShop);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        showLoading();
        refreshing = true;
        // A first load shows both the loading dialog and the page loading state; loadStatistic
        // later sets the page state to 0 on success, or to 2 on failure.
        showLoadingState();
        // Single-shop accounts go straight to the figures. Multi-shop accounts first need the shop
        // list for the picker, and loadRestaurantList requests the figures after it.
        switch (user.getIsHeadQuarters()) {
            case 0:
                //直接加载营业统计
                loadStatistic(dateType, 1, 10, 1, currentShop);
                break;
            case 1:
                //先加载门店列表
                loadRestaurantList();
                break;
        }
    }

    /**
     * 加载门店列表 多门店时获取
     */
    private void loadRestaurantList() {
        addDisposable(ApiClient.getInstance()
                .getApiService()
                .getRestaurantList()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<RestaurantDataBean>() {
                    @Override
                    public void onSuccess(RestaurantDataBean dataBean) {
                        // The all-shops entry goes in at index 0 so the picker lists it first; if
                        // the server sends no list, nothing is inserted and the picker gets null.
                        restaurantList = dataBean.restaurant_list;
                        if (restaurantList != null && defaultShop != null) {
                            restaurantList.add(0, defaultShop);
                        }
                        //加载营业统计
                        loadStatistic(dateType, 1, 10, 1, currentShop);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // On this path the figures request is never made, so the dialog is closed
                        // here and the page is set to state 2, whose retry listener runs loadData
                        // again.
                        dismissLoading();
                        setLoadingState(2);
                        // Codes 300 to 399 show the server's own message, and any other code shows
                        // a generic retry prompt; loadStatistic uses the same rule.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * Fetches one page of dish figures plus the summary for the given period and shop, sending
     * selectedShop.restaurant_id as the shop filter. The dateType parameter hides the field of the
     * same name inside this method.
     */
    private void loadStatistic(int dateType, int page, int pageSize, int sort, RestaurantBean selectedShop) {
        addDisposable(ApiClient.getInstance()
                .getApiService()
                .getBusinessStatistic(dateType, page, pageSize, sort, selectedShop.restaurant_id)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BusinessStatisticDataBean>() {
                    @Override
                    public void onSuccess(BusinessStatisticDataBean dataBean) {
                        dismissLoading();
                        List<BusinessFoodBean> foodList = dataBean.food_statistic.food_list;
                        // For example, a page 1 response sets nextPage to 2, and a later load-more
                        // of page 2 sets it to 3.
                        nextPage = page;
                        nextPage++;
                        // The period and shop are stored only here, after success, and before
                        // showStatistic, which reads the field dateType for its titles and
                        // currentShop for the shop label.
                        BusinessStatisticActivity.this.dateType = dateType;
                        currentShop = selectedShop;
                        showStatistic(dataBean.restaurant_statistic);

                        setLoadingState(0);

                        // On a refresh, finishRefresh(true) ends it and setEnableLoadMore(true) turns load-more back on. On
                        // load-more, finishLoadMore ends it, and an empty page sets setEnableLoadMore(false). On failure, finishRefresh or
                        // finishLoadMore is called with false.
                        if (refreshing) {
                            mSmartRefreshLayout.setEnableLoadMore(true);
                            mSmartRefreshLayout.finishRefresh(true);
                            adapter.replaceData(foodList != null ? foodList : new ArrayList<BusinessFoodBean>());
                        } else {
                            mSmartRefreshLayout.finishLoadMore(true);
                            if (foodList != null && foodList.size() > 0) {
                                adapter.addData(foodList);
                            } else {
                                mSmartRefreshLayout.setEnableLoadMore(false);
                                ToastUtils.show("没有更多");
                            }
                        }
                        // Shows the footer placeholder whenever the list ends with no dishes, for
                        // example after a refresh that returned an empty or null list.
                        emptyLayout.setVisibility(adapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        dismissLoading();
                        // Moves the radio check back to the button of the last successful period,
                        // so the tabs match the figures still on screen.
                        restoreRadioCheck();
                        // A failed replace load switches the page to state 2 and offers a retry; a
                        // failed load-more keeps the page as it is and only stops the footer.
                        if (refreshing) {
                            setLoadingState(2);
                            mSmartRefreshLayout.finishRefresh(false);
                        } else {
                            mSmartRefreshLayout.finishLoadMore(false);
                        }
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));

    }

    /**
     * Reads the field, which holds the last successful period; any code other than 1, 2 or 3
     * leaves the check unchanged.
     */
    private void restoreRadioCheck() {
        switch (dateType) {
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
     * 营业统计
     */
    public class BusinessStatisticAdapter extends BaseQuickAdapter<BusinessFoodBean, BaseViewHolder> {

        /**
         * Rows use item_business_statistic; as an inner class, the adapter can pass the activity
         * to the image loader.
         */
        public BusinessStatisticAdapter(List<BusinessFoodBean> data) {
            super(R.layout.item_business_statistic, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BusinessFoodBean item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, BusinessFoodBean item) {
            //菜品图片
            ImageView iv_food = helper.getView(R.id.iv_food);
            // The dish picture loads with the activity as its context and bg_load_square as the
            // placeholder.
            GlideImageLoader.getInstance().loadImage(BusinessStatisticActivity.this, iv_food, item.pic, R.mipmap.bg_load_square);

            //菜品名
            helper.setText(R.id.tv_name, item.food_name);
            //本期出售
            helper.setText(R.id.tv_this_food_num, item.this_food_num);
            //上期出售
            helper.setText(R.id.tv_pre_food_num, item.pre_food_num);
        }
    }

    /**
     * 显示营业统计
     */
    public void showStatistic(BusinessStatisticBean restaurantStatistic) {
        // A null summary leaves the header and the shop label as they were.
        if (restaurantStatistic != null) {
            String thisTitle = "";
            String preTitle = "";
            String thisOrderTitle = "";
            String preOrderTitle = "";
            String thisFoodTitle = "";
            String preFoodTitle = "";
            // Titles follow the field dateType; for example, 2 gives 本月营业额 for the current period
            // and 上月营业额 for the previous one. Codes outside 1 to 3 leave the titles empty.
            switch (dateType) {
                case 1:
                    thisTitle = "今日营业额";
                    preTitle = "昨日营业额";
                    thisOrderTitle = "今日下单";
                    preOrderTitle = "昨日下单";
                    thisFoodTitle = "今日出售";
                    preFoodTitle = "昨日出售";
                    break;
                case 2:
                    thisTitle = "本月营业额";
                    preTitle = "上月营业额";
                    thisOrderTitle = "本月下单";
                    preOrderTitle = "上月下单";
                    thisFoodTitle = "本月出售";
                    preFoodTitle = "上月出售";
                    break;
                case 3:
                    thisTitle = "今年营业额";
                    preTitle = "去年营业额";
                    thisOrderTitle = "今年下单";
                    preOrderTitle = "去年下单";
                    thisFoodTitle = "今年出售";
                    preFoodTitle = "去年出售";
                    break;
            }
            topAllMoneyTitle.setText(thisTitle);
            // The top total has a ￥ prefix, while the same value in the lower row is shown without
            // one.
            topAllMoney.setText("￥" + restaurantStatistic.this_all_money);
            thisUserNum.setText(restaurantStatistic.this_user_num);
            thisAverage.setText(restaurantStatistic.this_average);
            thisOrderNumTitle.setText(thisOrderTitle);
            thisOrderNum.setText(restaurantStatistic.this_order_num);
            preOrderNumTitle.setText(preOrderTitle);
            preOrderNum.setText(restaurantStatistic.pre_order_num);
            thisAllMoneyTitle.setText(thisTitle);
            thisAllMoney.setText(restaurantStatistic.this_all_money);
            preAllMoneyTitle.setText(preTitle);
            preAllMoney.setText(restaurantStatistic.pre_all_money);
            thisFoodNumTitle.setText(thisFoodTitle);
            preFoodNumTitle.setText(preFoodTitle);
            // The shop label is updated here, from the currentShop that loadStatistic has just
            // set.
            tv_shop_name.setText(currentShop.name);
        }
    }
}
