/*
 * Builds the home screen as one RecyclerView driven by a vlayout DelegateAdapter. adapterList
 * holds the section adapters in screen order: spacer, store statistics header, shortcut grid,
 * notices, bonus ranking, and the food and activity sections with their titles. initView sets the
 * starting store from the logged-in user, creates every section adapter, wires pull-to-refresh and
 * retry, then starts the first load. Pull-to-refresh, retry, the public refresh method and a pick
 * in the store popup all lead into loadHome. loadHome fetches the restaurant list and then the
 * chosen store's home data. It stores the results in fields that the section adapters read when
 * binding, and rebuilds adapterList so that sections with nothing to show are left out.
 */
package com.yb315.ct.ui.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yb315.ct.R;
import com.yb315.ct.base.App;
import com.yb315.ct.base.BaseFragment;
import com.yb315.ct.bean.ActivityBean;
import com.yb315.ct.bean.BonusStatisticBean;
import com.yb315.ct.bean.FoodBean;
import com.yb315.ct.bean.HomeDataBean;
import com.yb315.ct.bean.HomeSelectBean;
import com.yb315.ct.bean.HomeSelfStatisticBean;
import com.yb315.ct.bean.MsgNoticeBean;
import com.yb315.ct.bean.RestaurantBean;
import com.yb315.ct.bean.RestaurantDataBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.ui.activity.ActivityActivity;
import com.yb315.ct.ui.activity.ActivityDetailActivity;
import com.yb315.ct.ui.activity.ActivityStatisticActivity;
import com.yb315.ct.ui.activity.BonusListActivity;
import com.yb315.ct.ui.activity.BusinessStatisticActivity;
import com.yb315.ct.ui.activity.FoodDetailActivity;
import com.yb315.ct.ui.activity.MainActivity;
import com.yb315.ct.ui.activity.MyBonusActivity;
import com.yb315.ct.ui.activity.MyCustomerActivity;
import com.yb315.ct.ui.activity.OrderRecordActivity;
import com.yb315.ct.ui.activity.OrderSheetActivity;
import com.yb315.ct.ui.activity.RechargeActivity;
import com.yb315.ct.ui.activity.VIPCardActivity;
import com.yb315.ct.ui.activity.VIPStatisticActivity;
import com.yb315.ct.ui.dialog.ShopNamePartShadowPopupView;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.HomeMenu;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.util.ScreenUtils;
import com.yb315.ct.util.StringUtils;
import com.yb315.ct.image.GlideImageLoader;

import java.util.LinkedList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    @BindView(R.id.rv_home)
    RecyclerView rv_home;
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.smart_refresh_header)
    ClassicsHeader smart_refresh_header;
    @BindView(R.id.tv_title)
    TextView tv_title;
    /**
     * Arrow beside the title. updateTitle shows it only for headquarters users, and rotateArrow
     * turns it while the store popup opens and closes.
     */
    @BindView(R.id.iv_right)
    ImageView iv_right;
    /**
     * Anchor view; the store popup is placed at this view.
     */
    @BindView(R.id.rl_shop_name)
    RelativeLayout rl_shop_name;
    private boolean reloadPending = true;
    private DelegateAdapter vlayoutAdapter;
    /**
     * Stores from the latest successful restaurant-list request, with defaultRestaurant inserted
     * at index 0. It stays null until that request first succeeds, and each new store popup
     * receives whatever it holds at that moment.
     */
    private List<RestaurantBean> restaurants;
    /**
     * selectedRestaurant is the store whose data is on screen and changes only when that store's
     * home data loads. defaultRestaurant is the user's own entry, built once in updateTitle.
     */
    private RestaurantBean selectedRestaurant, defaultRestaurant;
    /**
     * Section data from the latest home response. The section adapters read these fields on every
     * bind, so replacing them and then notifying the DelegateAdapter is what redraws the screen.
     */
    private HomeSelfStatisticBean selfStatistic;
    private List<MsgNoticeBean> notices;
    private List<FoodBean> foods;
    private List<BonusStatisticBean> bonuses;
    private List<ActivityBean> activities;
    private BlankAdapter blankAdapter;
    private InfoAdapter infoAdapter;
    /**
     * Rebuilt with a fresh grid helper each time refreshAdapterList runs. The other section
     * adapters are built once in initAdapters and reused.
     */
    private SelectAdapter selectAdapter;
    private NoticeAdapter noticeAdapter;
    private BonusAdapter bonusAdapter;
    private FoodAdapter foodAdapter;
    private ActivityAdapter activityAdapter;
    private TitleAdapter foodTitleAdapter, activityTitleAdapter;
    /**
     * Per-section view types. Each adapter's createHolder accepts only its own constant and
     * returns null for anything else, so a constant and the matching getItemViewType must change
     * together. The two title sections need different values because both use TitleAdapter.
     */
    private final int blankViewType = 200, foodTitleViewType = 101, activityTitleViewType = 102, infoViewType = 0, selectViewType = 1, noticeViewType = 2, bonusViewType = 3, foodViewType = 4, activityViewType = 5;
    /**
     * Ordered section adapters handed to the DelegateAdapter; list order is screen order.
     * refreshAdapterList clears and refills it before each rebind.
     */
    private LinkedList adapterList;//adapter集合
    /**
     * Current store popup, or null when none has been built yet or toggleShopPopup has just
     * dismissed it.
     */
    private ShopNamePartShadowPopupView shopPopup;
    /**
     * True while the arrow rests at 180 degrees; rotateArrow flips the flag on every call.
     */
    private boolean arrowRotated;
    /**
     * selectKeys holds the comma-separated entries of the user's auth rule, in the order the
     * shortcut grid shows them.
     */
    private String[] selectKeys, timeOptions;
    /**
     * Starts as an empty array so SelectAdapter reports zero items until initAdapters fills it.
     */
    private HomeSelectBean[] selectItems = new HomeSelectBean[0];

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        // Order matters here. updateTitle sets selectedRestaurant, which reloadData passes to
        // loadHome. initAdapters creates adapterList and the section adapters, which a successful
        // load rebuilds and rebinds.
        updateTitle();
        initAdapters();
        initBindListener();
        reloadData();
    }

    /**
     * Derives the starting store from the user. With isHeadQuarters 0, the store id is the user's
     * restaurant id and the arrow is hidden. With 1, the id is empty and the arrow is shown so
     * another store can be picked. Only these two values are handled. The result is also kept as
     * defaultRestaurant so it can head the store list later.
     */
    private void updateTitle() {
        switch (user.getIsHeadQuarters()) {
            case 0:
                // Concatenating with "" turns the id into the String the bean constructor takes.
                selectedRestaurant = new RestaurantBean(user.getRestaurantId() + "", user.getRestaurantName());
                iv_right.setVisibility(View.GONE);
                break;
            case 1:
                selectedRestaurant = new RestaurantBean("", user.getRestaurantName());
                iv_right.setVisibility(View.VISIBLE);
                break;
        }
        defaultRestaurant = selectedRestaurant;
        tv_title.setText(selectedRestaurant.name);
    }

    /**
     * Looks up each auth-rule key in HomeMenu.itemsByPath to get its shortcut item. It then builds
     * the layout manager, the DelegateAdapter and one layout helper per section, and installs the
     * adapters before any data arrives.
     */
    private void initAdapters() {
        //配置首页选择
        selectKeys = user.getAuthRule().split(",");
        selectItems = new HomeSelectBean[selectKeys.length];
        // Keys keep their auth-rule order. A key with no entry in itemsByPath leaves a null slot,
        // which still counts as a grid cell but binds nothing. For example, a rule listing two
        // keys yields two slots, in that order.
        for (int i = 0; i < selectKeys.length; i++) {
            String key = selectKeys[i];
            HomeSelectBean item = HomeMenu.itemsByPath.get(key);
            selectItems[i] = item;
        }

        timeOptions = new String[]{"本月", "昨天", "今天"};
        //创建vlayoutAdapter
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(activity);
        rv_home.setLayoutManager(layoutManager);
        vlayoutAdapter = new DelegateAdapter(layoutManager, false);
        rv_home.setAdapter(vlayoutAdapter);
        adapterList = new LinkedList<>();

        //空白占位
        SingleLayoutHelper blankLayoutHelper = new SingleLayoutHelper();
        blankAdapter = new BlankAdapter(blankLayoutHelper);

        //头部，显示门店统计信息
        SingleLayoutHelper infoLayoutHelper = new SingleLayoutHelper();
        // White background behind the store statistics header.
        infoLayoutHelper.setBgColor(getResources().getColor(R.color.white));
        infoAdapter = new InfoAdapter(infoLayoutHelper);

        //消息通知
        SingleLayoutHelper noticeLayoutHelper = new SingleLayoutHelper();
        // A 10dp top margin separates the notice card from the section above it; the other sides
        // stay at 0.
        noticeLayoutHelper.setMargin(DensityUtils.dp2px(activity, 0), DensityUtils.dp2px(activity, 10), DensityUtils.dp2px(activity, 0), DensityUtils.dp2px(activity, 0));
        noticeAdapter = new NoticeAdapter(noticeLayoutHelper);

        //奖金排行
        SingleLayoutHelper bonusLayoutHelper = new SingleLayoutHelper();
        // Same 10dp top margin as the notice card, applied to the bonus ranking card.
        bonusLayoutHelper.setMargin(DensityUtils.dp2px(activity, 0), DensityUtils.dp2px(activity, 10), DensityUtils.dp2px(activity, 0), DensityUtils.dp2px(activity, 0));
        bonusAdapter = new BonusAdapter(bonusLayoutHelper);
        //精选美食
        SingleLayoutHelper foodTitleLayoutHelper = new SingleLayoutHelper();
        // Food title, drawn in color_333333 with hideMore true, so its "more" link is hidden.
        foodTitleAdapter = new TitleAdapter(foodTitleLayoutHelper, foodTitleViewType, "精选美食", R.color.color_333333, true);
        //精选美食列表
        GridLayoutHelper foodLayoutHelper = new GridLayoutHelper(4);
        foodLayoutHelper.setAutoExpand(false);
        foodLayoutHelper.setBgColor(getResources().getColor(R.color.white));
        // 10dp padding on each side plus three 8dp gaps between four columns add up to 44dp.
        // FoodViewHolder subtracts that same 44dp from the screen width.
        foodLayoutHelper.setPadding(DensityUtils.dp2px(activity, 10), DensityUtils.dp2px(activity, 0), DensityUtils.dp2px(activity, 10), DensityUtils.dp2px(activity, 20));
        foodLayoutHelper.setGap(DensityUtils.dp2px(activity, 8));
        foodAdapter = new FoodAdapter(foodLayoutHelper);
        //精选活动
        SingleLayoutHelper activityTitleLayoutHelper = new SingleLayoutHelper();
        // Activity title with hideMore false, so its "more" link is shown and opens the store
        // activity list.
        activityTitleAdapter = new TitleAdapter(activityTitleLayoutHelper, activityTitleViewType, "精选活动", R.color.color_333333, false);
        //精选活动列表
        LinearLayoutHelper activityLayoutHelper = new LinearLayoutHelper();
        activityLayoutHelper.setBgColor(getResources().getColor(R.color.white));
        activityLayoutHelper.setPadding(DensityUtils.dp2px(activity, 10), DensityUtils.dp2px(activity, 0), DensityUtils.dp2px(activity, 10), DensityUtils.dp2px(activity, 0));
        // Rows in the activity list are separated by 10dp dividers.
        activityLayoutHelper.setDividerHeight(DensityUtils.dp2px(activity, 10));
        activityAdapter = new ActivityAdapter(activityLayoutHelper);
        // The list is installed before any data arrives. With every data field still null, the
        // info, notice and bonus sections bind nothing and the food and activity lists report zero
        // items, so only fixed content such as the titles appears.
        refreshAdapterList();
        vlayoutAdapter.setAdapters(adapterList);
    }

    /**
     * Rebuilds the full section order from scratch. loadHome calls it before removing empty
     * sections, so a section hidden by one load reappears when a later load has data for it.
     */
    private void refreshAdapterList() {
        adapterList.clear();
        adapterList.add(blankAdapter);
        float selectTopSpace = 0;
        // Headquarters users get no store statistics header, and their shortcut grid gets 15dp top
        // padding instead. Other users keep 0 top padding and see the info header above the grid.
        if (user.getIsHeadQuarters() == 1) {
            selectTopSpace = 15;
        } else{
            adapterList.add(infoAdapter);
        }
        // Five columns: for example, seven shortcut items fill one row of five and a second row of
        // two.
        GridLayoutHelper selectLayoutHelper = new GridLayoutHelper(5);
        selectLayoutHelper.setAutoExpand(false);
        selectLayoutHelper.setBgColor(getResources().getColor(R.color.white));
        selectLayoutHelper.setPadding(DensityUtils.dp2px(activity, 0), DensityUtils.dp2px(activity, selectTopSpace), DensityUtils.dp2px(activity, 0), DensityUtils.dp2px(activity, 15));
        // A new helper is made on each call so that the grid's top padding matches the user's role
        // when the list is rebuilt.
        selectAdapter = new SelectAdapter(selectLayoutHelper);
        adapterList.add(selectAdapter);
        adapterList.add(noticeAdapter);
        adapterList.add(bonusAdapter);
        adapterList.add(foodTitleAdapter);
        adapterList.add(foodAdapter);
        adapterList.add(activityTitleAdapter);
        adapterList.add(activityAdapter);
    }

    private void initBindListener() {
        // Pull-to-refresh reloads the current store directly. Unlike reloadData and refresh, it
        // neither calls cancelRequests nor shows the loading view.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadHome(selectedRestaurant);
            }
        });
        // The base class's retry listener reloads everything with the loading view. The
        // arrow icon iv_right is also bound by @OnClick below to open the shop popup.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
    }

    /**
     * Only iv_right is bound, so the switch has a single case.
     */
    @OnClick({R.id.iv_right})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_right:
                toggleShopPopup();
                break;
        }
    }

    /**
     * Alternates between 0→180 and 180→360 degrees around the view's centre. setFillAfter keeps
     * the end angle, so after one show and one dismiss the arrow sits at 360, which looks the same
     * as 0.
     */
    private void rotateArrow() {
        RotateAnimation animation;
        if (arrowRotated) {
            arrowRotated = false;
            animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        } else {
            arrowRotated = true;
            animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        }
        // The turn takes 200 ms.
        animation.setDuration(200);//设置动画持续时间
        animation.setFillAfter(true);
        iv_right.startAnimation(animation);
    }

    private void toggleShopPopup() {
        // If a popup exists and isShow() holds, it gets dismiss() and the reference is cleared, so the next
        // tap builds a new popup. The new one gets the current restaurant list, which is still
        // null until the first restaurant request has succeeded.
        if (shopPopup != null && shopPopup.isShow()) {
            shopPopup.dismiss();
            shopPopup = null;
        } else {
            // The popup is anchored at rl_shop_name. Its onShow and onDismiss callbacks each call
            // rotateArrow, so the arrow turns 180 degrees on open and back again on close. show()
            // returns the popup, which is cast to the custom type so a select listener can be
            // attached.
            shopPopup = (ShopNamePartShadowPopupView) new XPopup.Builder(getContext()).atView(rl_shop_name).setPopupCallback(new SimpleCallback() {
                @Override
                public void onShow() {
                    rotateArrow();
                }

                @Override
                public void onDismiss() {
                    rotateArrow();
                }

                @Override
                public void beforeShow() {

                }

                @Override
                public void onCreated() {

                }
            }).asCustom(new ShopNamePartShadowPopupView(getContext(), selectedRestaurant, restaurants)).show();
            // Picking a store calls cancelRequests and starts a full load for it.
            // selectedRestaurant and the title change only once that store's home data succeeds.
            shopPopup.setOnSelectListener(new ShopNamePartShadowPopupView.OnRestaurantSelectListener() {
                @Override
                public void onSelect(RestaurantBean restaurant) {
                    cancelRequests();
                    loadHome(restaurant);
                }
            });
        }
    }

    /**
     * Used at start-up and by the retry listener. It differs from refresh only in calling
     * showLoading before the load.
     */
    private void reloadData() {
        cancelRequests();
        reloadPending = true;
        showLoading();
        loadHome(selectedRestaurant);
    }

    /**
     * Two chained requests: first the restaurant list, then, inside its success callback, the home
     * data for the given store. The home-data request is only issued if the list request succeeds,
     * and both subscriptions are passed to addDisposable.
     */
    private void loadHome(RestaurantBean restaurant) {
        addDisposable(ApiClient.getInstance().getApiService().getRestaurantList()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<RestaurantDataBean>() {
                    @Override
                    public void onSuccess(RestaurantDataBean model) {
                        // The response's own list is used and the default store is inserted at
                        // index 0, so the popup lists the user's entry first. For example, [A, B]
                        // becomes [default, A, B]. A null list stays null and nothing is inserted.
                        restaurants = model.restaurant_list;
                        if (restaurants != null && defaultRestaurant != null) {
                            restaurants.add(0, defaultRestaurant);//默认门店置顶
                        }
                        // Requests data for the store passed in, not selectedRestaurant. A store
                        // picked in the popup is therefore loaded before it becomes the selection.
                        addDisposable(ApiClient.getInstance().getApiService().getHomeData(restaurant.restaurant_id)
                                .compose(RxSchedulers.ioToMainTransformer())
                                .subscribeWith(new ApiCallback<HomeDataBean>() {
                                    @Override
                                    public void onSuccess(HomeDataBean model) {
                                        dismissLoading();
                                        // Only this success path changes the selection, so a
                                        // failed load leaves the previous store and title in
                                        // place.
                                        selectedRestaurant = restaurant;
                                        tv_title.setText(selectedRestaurant.name);
                                        selfStatistic = model.self_statistic;
                                        notices = model.notice_list;
                                        foods = model.food_list;
                                        bonuses = model.bonus_list;
                                        activities = model.activity_list;
                                        // Each flag marks a section to drop. The shortcut grid
                                        // goes when the auth rule is empty, notices go when fewer
                                        // than two arrive, and the food, bonus or activity
                                        // sections go when their list is null or empty.
                                        boolean selectNoData = false, noticeNoData = false, noFoodData = false, noBonusData = false, noActivityData = false;
                                        if (StringUtils.isEmpty(user.getAuthRule())) {//未设置首页展示内容
                                            selectNoData = true;
                                        }
                                        // Two notices are needed because NoticeAdapter shows
                                        // exactly the first two; a single notice hides the whole
                                        // card.
                                        if (notices == null || (notices != null && notices.size() < 2)) {
                                            noticeNoData = true;
                                        }
                                        if (foods == null || (foods != null && foods.size() == 0)) {
                                            noFoodData = true;
                                        }
                                        if (bonuses == null || (bonuses != null && bonuses.size() == 0)) {
                                            noBonusData = true;
                                        }
                                        if (activities == null || (activities != null && activities.size() == 0)) {
                                            noActivityData = true;
                                        }
                                        // Restores every section first, so the removals below drop
                                        // only what this response lacks.
                                        refreshAdapterList();
                                        if (selectNoData || noticeNoData || noFoodData || noBonusData || noActivityData) {//有数据项为空
                                            if (selectNoData) {
                                                adapterList.remove(selectAdapter);
                                            }
                                            if (noticeNoData) {
                                                adapterList.remove(noticeAdapter);
                                            }
                                            if (noFoodData) {//如果精选美食项没数据，则隐藏精选美食不显示，不显示title，不显示
                                                adapterList.remove(foodTitleAdapter);
                                                adapterList.remove(foodAdapter);
                                            }
                                            if (noBonusData) {
                                                adapterList.remove(bonusAdapter);
                                            }
                                            // Title and list are removed as a pair, so a heading
                                            // is never left without items. The bonus section is a
                                            // single adapter, so only that one is removed.
                                            if (noActivityData) {
                                                adapterList.remove(activityTitleAdapter);
                                                adapterList.remove(activityAdapter);
                                            }
                                        }
                                        // setAdapters installs the trimmed list, and
                                        // notifyDataSetChanged makes the kept sections rebind
                                        // against the new data fields.
                                        vlayoutAdapter.setAdapters(adapterList);
                                        vlayoutAdapter.notifyDataSetChanged();
                                        // Ends the pull-to-refresh indicator as successful and
                                        // sets loading state 0. Both failure paths instead use
                                        // finishRefresh(false) and state 2.
                                        mSmartRefreshLayout.finishRefresh(true);
                                        setLoadingState(0);
                                    }

                                    @Override
                                    public void onFail(int code, String msg) {
                                        dismissLoading();
                                        mSmartRefreshLayout.finishRefresh(false);
                                        setLoadingState(2);
                                        // Codes from 300 to 399 show the message that came with
                                        // the failure; any other code shows a fixed "loading
                                        // failed, please retry" prompt. For example, code 302
                                        // shows msg, while code 500 shows the fixed text.
                                        if (code >= 300 && code < 400) {
                                            ToastUtils.show(msg);
                                        } else{
                                            ToastUtils.show("加载失败，请重试");}
                                    }
                                }));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Same handling as a home-data failure. On this path the home-data request
                        // is never made, so the data fields and sections from the previous load
                        // stay as they were.
                        dismissLoading();
                        mSmartRefreshLayout.finishRefresh(false);
                        setLoadingState(2);
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else{
                            ToastUtils.show("加载失败，请重试");}
                    }
                }));
    }

    /**
     * Public entry point that reloads the current store without the loading view, calling
     * cancelRequests first as reloadData does.
     */
    public void refresh() {
        cancelRequests();
        reloadPending = true;
        loadHome(selectedRestaurant);
    }

    //>>>>>>>>>>>>>>>>空白占位>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    class BlankAdapter extends DelegateAdapter.Adapter {
        /**
         * The layout helper is stored as given and returned from onCreateLayoutHelper. Every
         * section adapter in this class follows the same pattern.
         */
        private LayoutHelper layoutHelper;

        public BlankAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Only blankViewType produces a holder. The spacer view is inflated from
         * R.layout.item_view_stance, and nothing is ever bound to it.
         */
        public BlankViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == blankViewType) {
                return new BlankViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_view_stance, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((BlankViewHolder) holder, position);
        }

        public void bindViewHolder(BlankViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // The spacer is always exactly one item.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return blankViewType;
        }
    }

    /**
     * Static, so the holder keeps no reference to the fragment.
     */
    static class BlankViewHolder extends RecyclerView.ViewHolder {
        public BlankViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    //<<<<<<<<<<<<<<<<空白占位<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //>>>>>>>>>>>>>>>>头部，显示门店统计信息等>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    class InfoAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        public InfoAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Inflates R.layout.item_home_get_info for infoViewType and returns null for any other
         * type.
         */
        public InfoViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == infoViewType) {
                return new InfoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_get_info, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((InfoViewHolder) holder, position);
        }

        /**
         * Fills the header from selfStatistic. Before the first successful load it is null, and
         * the views keep whatever the layout sets.
         */
        public void bindViewHolder(InfoViewHolder holder, int position) {
            if (selfStatistic != null) {
                holder.totalBonus.setText(selfStatistic.all_bonus);
                holder.yesterdayBonus.setText(selfStatistic.yesterday_bonus);
                // Concatenating with "" hands setText a String.
                holder.totalCustomer.setText(selfStatistic.all_user_num + "");
                holder.yesterdayCustomer.setText(selfStatistic.yesterday_user_num + "");
                holder.resMoney.setText(selfStatistic.res_money);
                // The count gets the suffix meaning "activities in progress"; a count of 3
                // displays as 3项活动进行中.
                holder.activityCount.setText(selfStatistic.activity_num + "项活动进行中");
            }
        }

        @Override
        public int getItemCount() {
            // The header is always one item. loadHome leaves it in for non-headquarters users even
            // when selfStatistic is null.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return infoViewType;
        }
    }

    /**
     * Not static, because its click listeners use the fragment's activity field.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView totalBonus, yesterdayBonus, totalCustomer, yesterdayCustomer, resMoney, activityCount;

        public InfoViewHolder(@NonNull View itemView) {
            super(itemView);
            totalBonus = itemView.findViewById(R.id.tv_total_bonuts);
            yesterdayBonus = itemView.findViewById(R.id.tv_pre_bonuts);
            totalCustomer = itemView.findViewById(R.id.tv_my_customer);
            yesterdayCustomer = itemView.findViewById(R.id.tv_pre_my_customer);
            resMoney = itemView.findViewById(R.id.tv_res_money);
            activityCount = itemView.findViewById(R.id.tv_activity_count);
            // The bonus block and the store-money block both open MyBonusActivity. The customer
            // block opens MyCustomerActivity, and the activity block opens the store activity list
            // with title 门店活动 and argument 0.
            itemView.findViewById(R.id.ly_bonuts).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyBonusActivity.start(activity);
                }
            });
            itemView.findViewById(R.id.ly_get_customer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyCustomerActivity.start(activity);
                }
            });
            itemView.findViewById(R.id.ly_res_bonuts).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyBonusActivity.start(activity);
                }
            });
            itemView.findViewById(R.id.ly_activity).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityActivity.start(activity,"门店活动",0);
                }
            });
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

    }

    //<<<<<<<<<<<<<<<<头部，显示门店统计信息等<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //>>>>>>>>>>>>>>>>快捷选择入口>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    class SelectAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        public SelectAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;

        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @NonNull
        @Override
        public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((SelectViewHolder) holder, position);
        }

        public SelectViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == selectViewType) {
                return new SelectViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_select, parent, false));
            }
            return null;
        }

        /**
         * Binds the slot at the same index in selectItems. A null slot is skipped: no icon, text
         * or listener is set for that cell.
         */
        public void bindViewHolder(SelectViewHolder holder, int position) {
            final HomeSelectBean item = selectItems[position];
            if (item != null) {
                holder.icon.setImageResource(item.icon);
                holder.name.setText(item.name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dispatch on the item's key, which originates from the auth rule. Both
                        // food_list keys open OrderSheetActivity with 0, and the two
                        // bonus_statistic variants pass 1 and 2 to BonusListActivity.
                        // restaurant_order and my_order open OrderRecordActivity with true and
                        // false respectively. A key not listed here does nothing on tap.
                        switch (item.key) {
                            case "Appapi/Order/food_list":
                                OrderSheetActivity.start(activity, 0);
                                break;
                            case "Appapi/Order/food_list/v/2":
                                OrderSheetActivity.start(activity, 0);
                                break;
                            case "Appapi/Member/my_card":
                                VIPCardActivity.start(activity);
                                break;
                            case "Appapi/Restaurant/restaurant_activity":
                                ActivityActivity.start(activity,"门店活动",0);
                                break;
                            case "Appapi/Member/my_user":
                                MyCustomerActivity.start(activity);
                                break;
                            case "Appapi/Member/user_recharge":
                                RechargeActivity.start(activity);
                                break;
                            case "Appapi/Restaurant/restaurant_order":
                                OrderRecordActivity.launch(activity, true);
                                break;
                            case "Appapi/Statistic/activity_statistic":
                                ActivityStatisticActivity.start(activity);
                                break;
                            case "Appapi/Statistic/user_statistic":
                                VIPStatisticActivity.start(activity);
                                break;
                            case "Appapi/Statistic/achievement_statistic":
                                BusinessStatisticActivity.start(activity);
                                break;
                            case "Appapi/Statistic/bonus_statistic/v/1":
                                BonusListActivity.start(activity, 1);
                                break;
                            case "Appapi/Statistic/bonus_statistic/v/2":
                                BonusListActivity.start(activity, 2);
                                break;
                            case "Appapi/Order/my_order":
                                OrderRecordActivity.launch(activity, false);
                                break;
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count equals the number of auth-rule keys, null slots included.
            return selectItems == null ? 0 : selectItems.length;
        }

        @Override
        public int getItemViewType(int position) {
            return selectViewType;
        }
    }

    static class SelectViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        /**
         * Looks up the icon and name views once per holder, so binding only sets their content.
         */
        public SelectViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    //<<<<<<<<<<<<<<<<快捷选择入口<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //>>>>>>>>>>>>>>>>消息通知>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    class NoticeAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        public NoticeAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @NonNull
        @Override
        public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((NoticeViewHolder) holder, position);
        }

        public NoticeViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == noticeViewType) {
                return new NoticeViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_msg_notify, parent, false));
            }
            return null;
        }

        /**
         * Shows exactly the first two notices. With fewer than two nothing is set, but loadHome
         * removes the section in that case. The unread dot is hidden only when both notices have
         * is_read other than 0; for example, values 1 and 0 keep it visible.
         */
        public void bindViewHolder(NoticeViewHolder holder, int position) {
            if (notices != null && notices.size() >= 2) {
                MsgNoticeBean firstNotice = notices.get(0);
                MsgNoticeBean secondNotice = notices.get(1);
                holder.firstTitle.setText(firstNotice.title);
                holder.firstTime.setText(firstNotice.express_time);
                holder.secondTitle.setText(secondNotice.title);
                holder.secondTime.setText(secondNotice.express_time);
                if (firstNotice.is_read != 0 && secondNotice.is_read != 0) {
                    holder.unreadDot.setVisibility(View.GONE);
                } else{
                    holder.unreadDot.setVisibility(View.VISIBLE);}
            }
            // Tapping anywhere on the card asks MainActivity to switch to its message tab. If the
            // host is any other activity, the tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof MainActivity)
                        ((MainActivity) activity).selectMsgTab();
                }
            });
        }


        @Override
        public int getItemCount() {
            // The notice card is one item showing two notices, not one item per notice.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return noticeViewType;
        }
    }

    static class NoticeViewHolder extends RecyclerView.ViewHolder {
        TextView firstTitle, firstTime, secondTitle, secondTime;
        ImageView unreadDot;

        /**
         * Looks up the two title and time pairs plus the unread dot once per holder.
         */
        public NoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            firstTitle = itemView.findViewById(R.id.tv_first_title);
            firstTime = itemView.findViewById(R.id.tv_first_express_time);
            secondTitle = itemView.findViewById(R.id.tv_second_title);
            secondTime = itemView.findViewById(R.id.tv_second_express_time);
            unreadDot = itemView.findViewById(R.id.iv_no_read_notify);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    //<<<<<<<<<<<<<<<<消息通知<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //>>>>>>>>>>>>>>>>我的奖金排行>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    class BonusAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        public BonusAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @NonNull
        @Override
        public BonusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((BonusViewHolder) holder, position);
        }

        public BonusViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == bonusViewType) {
                return new BonusViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_bonus_list, parent, false));
            }
            return null;
        }

        /**
         * Fills three podium slots according to each entry's ranking field, not its list position.
         * A null or empty list returns early, though loadHome removes the section in that case.
         */
        public void bindViewHolder(BonusViewHolder holder, int position) {
            if (bonuses == null || bonuses.size() <= 0) {
                return;
            }
            // With three or more entries, each entry ranked 1, 2 or 3 fills its slot and entries
            // with any other ranking are skipped.
            if (bonuses.size() >= 3) {//已有前3名
                for (BonusStatisticBean bean : bonuses) {
                    switch (bean.ranking) {
                        case 1:
                            bindRank(bean, holder.firstHeader, holder.firstName, holder.firstMoney, holder.firstUnit);
                            break;
                        case 2:
                            bindRank(bean, holder.secondHeader, holder.secondName, holder.secondMoney, holder.secondUnit);
                            break;
                        case 3:
                            bindRank(bean, holder.thirdHeader, holder.thirdName, holder.thirdMoney, holder.thirdUnit);
                            break;
                    }
                }
            } else {//小于3个时，手动配置
                // With one or two entries, any rank not present falls back to the placeholder. For
                // example, entries ranked 1 and 3 fill the first and third slots, and the second
                // slot shows 虚位以待 with the default avatar.
                BonusStatisticBean firstB = null, secondB = null, thirdB = null;
                for (BonusStatisticBean bean : bonuses) {
                    switch (bean.ranking) {
                        case 1:
                            firstB = bean;
                            break;
                        case 2:
                            secondB = bean;
                            break;
                        case 3:
                            thirdB = bean;
                            break;
                    }
                }
                bindRank(firstB, holder.firstHeader, holder.firstName, holder.firstMoney, holder.firstUnit);
                bindRank(secondB, holder.secondHeader, holder.secondName, holder.secondMoney, holder.secondUnit);
                bindRank(thirdB, holder.thirdHeader, holder.thirdName, holder.thirdMoney, holder.thirdUnit);
            }
        }

        /**
         * A present entry loads its avatar through GlideImageLoader, with icon_user_default as the
         * fallback image, and shows its name and total_money followed by the unit 元. A null entry
         * shows the default avatar, the placeholder name and an empty amount and unit.
         */
        private void bindRank(BonusStatisticBean bean, RoundedImageView header, TextView name, TextView money, TextView unit) {
            if (bean != null) {
                GlideImageLoader.getInstance().loadImage(activity, header, bean.member_avatar, R.mipmap.icon_user_default);
                name.setText(bean.member_realname);
                money.setText(bean.total_money);
                unit.setText("元");
            } else {
                GlideImageLoader.getInstance().loadImage(activity, header, "", R.mipmap.icon_user_default);
                name.setText("虚位以待");
                money.setText("");
                unit.setText("");
            }
        }

        @Override
        public int getItemCount() {
            // The ranking is a single card holding all three slots.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return bonusViewType;
        }
    }

    /**
     * Not static, because the "more" listener uses the fragment's activity field.
     */
    class BonusViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout firstLayout, secondLayout, thirdLayout;
        RoundedImageView firstHeader, secondHeader, thirdHeader;
        TextView firstName, firstMoney, firstUnit, secondName, secondMoney, secondUnit, thirdName, thirdMoney, thirdUnit;
        TextView moreButton;

        public BonusViewHolder(@NonNull View itemView) {
            super(itemView);
            firstLayout = itemView.findViewById(R.id.ly_first);
            firstHeader = itemView.findViewById(R.id.iv_rank_first_header);
            firstName = itemView.findViewById(R.id.tv_name_first);
            firstMoney = itemView.findViewById(R.id.tv_money_first);
            firstUnit = itemView.findViewById(R.id.tv_money_first_unit);
            secondLayout = itemView.findViewById(R.id.ly_second);
            secondHeader = itemView.findViewById(R.id.iv_rank_second_header);
            secondName = itemView.findViewById(R.id.tv_name_second);
            secondMoney = itemView.findViewById(R.id.tv_money_second);
            secondUnit = itemView.findViewById(R.id.tv_money_second_unit);
            thirdLayout = itemView.findViewById(R.id.ly_third);
            thirdHeader = itemView.findViewById(R.id.iv_rank_third_header);
            thirdName = itemView.findViewById(R.id.tv_name_third);
            thirdMoney = itemView.findViewById(R.id.tv_money_third);
            thirdUnit = itemView.findViewById(R.id.tv_money_third_unit);
            moreButton = itemView.findViewById(R.id.tv_bonus_more);
            // "More" opens BonusListActivity with 0, which differs from the 1 and 2 passed by the
            // bonus_statistic shortcut keys.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BonusListActivity.start(activity, 0);
                }
            });
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    //<<<<<<<<<<<<<<<<我的奖金排行<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //>>>>>>>>>>>>>>>>精选美食>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    class FoodAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        public FoodAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @NonNull
        @Override
        public FoodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((FoodViewHolder) holder, position);

        }

        public FoodViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == foodViewType) {
                return new FoodViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_careful_choice_food, parent, false));
            }
            return null;
        }

        public void bindViewHolder(FoodViewHolder holder, int position) {
            // position is always below getItemCount, which never exceeds foods.size(). Tapping a
            // food opens FoodDetailActivity with that food's id.
            final FoodBean item = foods.get(position);
            GlideImageLoader.getInstance().loadImage(activity, holder.image, item.pic, R.mipmap.bg_load_square);
            holder.name.setText(item.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FoodDetailActivity.start(activity, item.id);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Shows at most four foods: 6 foods give 4, 2 give 2, and null gives 0.
            return foods == null ? 0 : foods.size() < 4 ? foods.size() : 4;
        }

        @Override
        public int getItemViewType(int position) {
            return foodViewType;
        }
    }

    static class FoodViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView name;

        public FoodViewHolder(@NonNull View itemView) {
            super(itemView);
            // 屏幕宽度减去左右边距后四等分
            int itemWidth = (ScreenUtils.getScreenWidth(App.getContext()) - DensityUtils.dp2px(App.getContext(), 44)) / 4;
            // Worked example: if dp2px gives 132px for 44dp on a 1080px-wide screen, each cell is
            // (1080 - 132) / 4 = 237px wide.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = itemWidth;
            itemView.setLayoutParams(lp);
            image = itemView.findViewById(R.id.riv_food);
            // The image gets the same width and height as the cell, making it a square as wide as
            // the cell.
            ViewGroup.LayoutParams imageParams = image.getLayoutParams();
            imageParams.width = itemWidth;
            imageParams.height = itemWidth;
            image.setLayoutParams(imageParams);
            name = itemView.findViewById(R.id.tv_food_name);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    //<<<<<<<<<<<<<<<<精选美食<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //>>>>>>>>>>>>>>>>精选活动>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    class ActivityAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        public ActivityAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @NonNull
        @Override
        public ActivityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ActivityViewHolder) holder, position);

        }

        public ActivityViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == activityViewType) {
                return new ActivityViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_careful_choice_activity, parent, false));
            }
            return null;
        }

        public void bindViewHolder(ActivityViewHolder holder, int position) {
            // As with foods, position stays below the capped count. Tapping a row opens
            // ActivityDetailActivity with the activity's id and 0.
            final ActivityBean item = activities.get(position);
            GlideImageLoader.getInstance().loadImage(activity, holder.image, item.pic, R.mipmap.bg_load_rectangle);
            holder.title.setText(item.title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityDetailActivity.start(activity, item.id, 0);
                }
            });
        }


        @Override
        public int getItemCount() {
            // Shows at most five activities: 8 give 5, 3 give 3, and null gives 0.
            return activities == null ? 0 : activities.size() < 5 ? activities.size() : 5;
        }

        @Override
        public int getItemViewType(int position) {
            return activityViewType;
        }
    }

    static class ActivityViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView title;

        /**
         * Looks up the banner image and title once per holder.
         */
        public ActivityViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_activity);
            title = itemView.findViewById(R.id.tv_activity_title);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    //<<<<<<<<<<<<<<<<精选活动<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    //>>>>>>>>>>>>>>>>标题>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    class TitleAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;
        /**
         * View type supplied per instance, because one class serves both the food title (101) and
         * the activity title (102).
         */
        private int viewType;
        /**
         * Read by adjustHeight: true gives the title row zero height, false gives it 63dp.
         */
        private boolean collapsed;
        private String titleText;
        private int titleColor;
        /**
         * Controls whether the "more" link is shown; it is applied on every bind.
         */
        private boolean hideMore;

        public TitleAdapter(LayoutHelper layoutHelper, int viewType, String titleText, int titleColor, boolean hideMore) {
            this.layoutHelper = layoutHelper;
            this.viewType = viewType;
            this.titleText = titleText;
            this.titleColor = titleColor;
            this.hideMore = hideMore;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((TitleViewHolder) holder, position);
        }

        public TitleViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == this.viewType) {
                return new TitleViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_title, parent, false));
            }
            return null;
        }

        public void bindViewHolder(TitleViewHolder holder, int position) {
            // The tag marks a holder that is already set up, so the text, colour, listener and
            // height are applied once per holder. The visibility of the more link below is
            // reapplied on every bind.
            if (holder.itemView.getTag() == null) {
                holder.title.setText(titleText);
                holder.title.setTextColor(getResources().getColor(titleColor));
                holder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link opens the store activity list for both title instances; on the
                        // food title it is hidden.
                        ActivityActivity.start(activity,"门店活动",0);
                    }
                });
                holder.itemView.setTag(true);
                adjustHeight(holder.itemView);
            }
            holder.moreText.setVisibility(hideMore ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        private void adjustHeight(View itemView) {

            // Replaces the item's params with a RecyclerView.LayoutParams copy of the current
            // ones, so only the height differs.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemView.getLayoutParams());
            if (collapsed) {
                lp.height = 0;
            } else {
                lp.height = DensityUtils.dp2px(activity, 63);
            }
            itemView.setLayoutParams(lp);
        }

        @Override
        public int getItemCount() {
            // Each title section is a single row.
            return 1;
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView moreText;

        /**
         * Looks up the title text and the "more" link once per holder.
         */
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            moreText = itemView.findViewById(R.id.tv_more);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }
//<<<<<<<<<<<<<<<<标题<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
