/*
 * Shows a bonus ranking list with a summary of the current user's own bonus and rank, and lets the
 * user filter it by shop, role and ranking. loadData chains three requests: the shop list, then
 * the role groups for roleType, then the statistic for the current filter options. The shop and
 * group lists feed the option picker. The filter popup and the bottom picker share screenType and
 * the popup's pending selections. Confirming the popup calls loadStatistic, and the chosen options
 * replace shopOption, roleOption and rankOption only when that request succeeds.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.BonusStatisticBean;
import com.yb315.ct.bean.BonusStatisticDataBean;
import com.yb315.ct.bean.GroupBean;
import com.yb315.ct.bean.GroupDataBean;
import com.yb315.ct.bean.OptionPickerBean;
import com.yb315.ct.bean.RestaurantBean;
import com.yb315.ct.bean.RestaurantDataBean;
import com.yb315.ct.image.GlideImageLoader;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.ui.dialog.BonusScreenPartPopupView;
import com.yb315.ct.ui.dialog.SingleOptionsPickerButtomPopup;

import java.util.ArrayList;
import java.util.List;

import www.linwg.org.lib.LCardView;

/**
 * 分红排行榜
 */
public class BonusListActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    View toolbar;
    @BindView(R.id.rv_bonus)
    RecyclerView rv_bonus;
    @BindView(R.id.riv_user)
    RoundedImageView riv_user;//头像
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;//名称
    @BindView(R.id.tv_ranking)
    TextView tv_ranking;//排名
    @BindView(R.id.tv_bonus_money)
    TextView tv_bonus_money;//分红金额
    @BindView(R.id.ly_bottom_bg)
    LCardView ly_bottom_bg;//底部背景布局
    @BindView(R.id.ly_bottom)
    LinearLayout ly_bottom;//底部布局

    private BonusListAdapter adapter;

    /**
     * Read from the EXTRA_ROLE_TYPE extra, defaulting to 0. It is sent with both the group request
     * and every statistic request.
     */
    private int roleType = 0;

    private SingleOptionsPickerButtomPopup optionsPopup;//底部选择弹窗
    private BonusScreenPartPopupView screenPopup;//筛选弹窗

    private List<RestaurantBean> restaurants;//通过接口获取的数据

    /**
     * The committed shop filter. It starts as the catch-all entry with an empty id, and the filter
     * popup is reopened with it as the preselected value.
     */
    private OptionPickerBean shopOption = new OptionPickerBean("", "\u6743\u9650\u8303\u56f4\u5185\u4e0d\u9650");//店铺
    private List<OptionPickerBean> shopOptions;//店铺选项集合

    private List<GroupBean> groups;//接口获取用户组
    private OptionPickerBean roleOption = new OptionPickerBean("", "\u4e0d\u9650\u89d2\u8272");//角色
    private List<OptionPickerBean> roleOptions;//角色选项集合

    /**
     * The committed ranking filter, starting with id "0". Like the other committed options, it
     * changes only after a successful statistic load.
     */
    private OptionPickerBean rankOption = new OptionPickerBean("0", "\u603b\u699c");//排行版

    private BonusStatisticDataBean statisticData;//分红统计数据

    /**
     * Tells showOptionPopup which list to build, and tells the picker's select callback which
     * popup selection to update. It stays -1 until a shop or role click sets it.
     */
    private int screenType = -1;//筛选类型
    private final int shopScreenType = 0;//门店
    private final int roleScreenType = 1;//角色

    /**
     * The index the bottom picker opens on. It is reset to 0 on every open, so the catch-all first
     * entry is chosen when no id matches.
     */
    private int selectedIndex = 0;//选中位置

    /**
     * Set only through newIntent. It decides whether onNewIntent reloads and whether leaving goes
     * through MainActivity.
     */
    private boolean isNotify;//是否从通知进入


    /**
     * 跳转
     */
    public static void start(Context context, int roleType) {
        // Plain launch without EXTRA_IS_NOTIFY, so isNotify reads as false and going back simply
        // finishes.
        Intent starter = new Intent(context, BonusListActivity.class);
        starter.putExtra("EXTRA_ROLE_TYPE", roleType);
        context.startActivity(starter);
    }
    /**
     * Builds an intent that can be fired from a non-activity context, because of
     * FLAG_ACTIVITY_NEW_TASK. It carries the isNotify flag that changes reload and back behaviour.
     */
    public static Intent newIntent(Context context,int roleType,boolean isNotify){
        Intent intent = new Intent(context, BonusListActivity.class);
        intent.putExtra("EXTRA_ROLE_TYPE", roleType);
        intent.putExtra("EXTRA_IS_NOTIFY", isNotify);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bonus_list;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Below API 23 the platform has no dark status-bar icon flag, so a 0.3 alpha is applied
        // over the white status bar colour instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("\u5206\u7ea2\u6392\u884c\u699c",false);
        setRightIconListener(R.mipmap.icon_screen, new View.OnClickListener() {//筛选
            @Override
            public void onClick(View v) {
                showScreenPopup();
            }
        });
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Extras must be read before loadData runs, because the group and statistic requests use
        // roleType.
        Intent intent = getIntent();
        isNotify=intent.getBooleanExtra("EXTRA_IS_NOTIFY", false);
        roleType = intent.getIntExtra("EXTRA_ROLE_TYPE", 0);
        initRecyclerView();
        initListeners();
        loadData();

    }

    /**
     * When the activity is reused and receives a new intent, the extras are re-read. Data is
     * reloaded only when the new intent marks a notification launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isNotify=intent.getBooleanExtra("EXTRA_IS_NOTIFY", false);
        roleType = intent.getIntExtra("EXTRA_ROLE_TYPE", 0);
        if (isNotify){
            loadData();
        }
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo() {
        // Does nothing until a statistic load has stored data. The avatar, name and total bonus
        // come from the inherited user object, not from the statistic response.
        if (statisticData != null) {
            GlideImageLoader.getInstance().loadImage(this, riv_user,
                    user.getMemberAvatar(), R.mipmap.icon_user_default);
            tv_user_name.setText(user.getMemberRealname());
            tv_ranking.setText(statisticData.ranking);
            tv_bonus_money.setText(user.getMemberAllBonus() + "\u5143");
            // A null list is replaced by an empty one, so rows from an earlier filter are cleared
            // instead of left on screen.
            adapter.replaceData(statisticData.statistic_list != null ? statisticData.statistic_list : new ArrayList<BonusStatisticBean>());
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_bonus.setLayoutManager(layoutManager);
        // Created with null data. Rows arrive later through replaceData in bindUserInfo.
        adapter = new BonusListAdapter(null);
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        rv_bonus.setAdapter(adapter);
    }

    private void initListeners() {
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * 空的头部
     */
    private View createHeaderView() {
        // Inflating with the RecyclerView's parent but without attaching it gives the view layout
        // params from its XML. createFooterView depends on those params being non-null.
        return getLayoutInflater().inflate(R.layout.item_view_10dp,
                (ViewGroup) rv_bonus.getParent(), false);
    }

    /**
     * 空的尾部
     */
    private View createFooterView() {
        View layout = getLayoutInflater().inflate(R.layout.item_view_10dp,
                (ViewGroup) rv_bonus.getParent(), false);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // 94dp is converted to pixels for the screen density; for example, on a density-3.0 screen
        // the footer becomes about 282px tall.
        layoutParams.height = DensityUtils.dp2px(this, 94.0f);
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    /**
     * 显示筛选弹窗
     */
    public void showScreenPopup() {
        // Works as a toggle: a second tap while the popup is showing dismisses it and drops the
        // reference. The next tap then builds a fresh popup from the committed options.
        if (screenPopup != null && screenPopup.isShow()) {
            screenPopup.dismiss();
            screenPopup = null;
        } else {
            // The popup is anchored to the toolbar and seeded with the committed shop, role and
            // rank options, so it reopens showing the last successful filter.
            screenPopup = (BonusScreenPartPopupView) new XPopup.Builder(this)
                    .atView(toolbar)
                    .setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void beforeShow() {

                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onCreated() {

                        }
                    })
                    .asCustom(new BonusScreenPartPopupView(this, shopOption, roleOption, rankOption))
                    .show();
            // Both callbacks record which list is being picked before opening the bottom picker.
            // The picker's select callback uses the same screenType to decide which popup
            // selection to update.
            screenPopup.setOnScreenClickListener(new BonusScreenPartPopupView.ScreenClickListener() {
                //选择门店
                @Override
                public void onShopClick() {
                    screenType = shopScreenType;
                    showOptionPopup();
                }

                //选择角色
                @Override
                public void onRoleClick() {
                    screenType = roleScreenType;
                    showOptionPopup();
                }

            });
            screenPopup.setOnSureListener(new BonusScreenPartPopupView.SureListener() {
                @Override
                public void onSure(OptionPickerBean shopOptionPickerBean, OptionPickerBean
                        roleOptionPickerBean, OptionPickerBean rankOptionPickerBean) {
                    // The popup's pending selections are passed directly. If the request fails,
                    // the committed options stay as they were.
                    showLoading();
                    loadStatistic(shopOptionPickerBean, roleOptionPickerBean, rankOptionPickerBean, roleType);
                }
            });
        }
    }

    /**
     * 显示选项弹窗
     */
    public void showOptionPopup() {
        // Also a toggle. Each time it opens, the option list is rebuilt from the latest
        // restaurants or groups, so the entries reflect the most recent loadData.
        if (optionsPopup != null && optionsPopup.isShow()) {
            optionsPopup.dismiss();
            optionsPopup = null;
        } else {
            List<OptionPickerBean> optionPickerBeanList = new ArrayList<>();

            selectedIndex = 0;
            switch (screenType) {
                case shopScreenType:
                    shopOptions = new ArrayList<>();
                    // The first entry always has an empty id, matching the default shopOption. An
                    // empty restaurant list still leaves this single choice.
                    shopOptions.add(new OptionPickerBean("", "\u6743\u9650\u8303\u56f4\u5185\u4e0d\u9650"));
                    if (restaurants != null) {
                        for (RestaurantBean restaurantBean : restaurants) {
                            shopOptions.add(new OptionPickerBean(restaurantBean.restaurant_id,
                                    restaurantBean.name));
                        }
                    }
                    optionPickerBeanList = shopOptions;
                    // Preselects the entry whose id equals the popup's pending shop choice. For
                    // example, if that choice is the second restaurant, the loop stops at i = 2
                    // (index 0 is the catch-all), and the picker opens there.
                    if (optionPickerBeanList != null && screenPopup != null
                            && screenPopup.isShow()) {
                        for (int i = 0; i < shopOptions.size(); i++) {
                            if (shopOptions.get(i).id.equals(screenPopup
                                    .getSelectShopOptionPickerBean().id)) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    }
                    break;
                case roleScreenType:
                    roleOptions = new ArrayList<>();
                    roleOptions.add(new OptionPickerBean("", "\u4e0d\u9650\u89d2\u8272"));
                    if (groups != null) {
                        for (GroupBean group : groups) {
                            // Group ids are numeric, so they are turned into strings to compare
                            // with the popup's string ids.
                            roleOptions.add(new OptionPickerBean(group.gid + "",
                                    group.title));
                        }
                    }
                    optionPickerBeanList = roleOptions;
                    if (optionPickerBeanList != null && screenPopup != null
                            && screenPopup.isShow()) {
                        for (int i = 0; i < roleOptions.size(); i++) {
                            if (roleOptions.get(i).id.equals(screenPopup
                                    .getSelectRoleOptionPickerBean().id)) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    }
                    break;
            }
            // If screenType is still -1, neither case runs, and the picker opens with an empty
            // list at index 0.
            optionsPopup = (SingleOptionsPickerButtomPopup) new XPopup.Builder(this)
                    .hasShadowBg(false)
                    .asCustom(new SingleOptionsPickerButtomPopup(this
                            , optionPickerBeanList, selectedIndex))
                    .show();
            optionsPopup.setOnSingleSelectListener(new SingleOptionsPickerButtomPopup
                    .OnOptionSelectListener() {

                @Override
                public void onSelect(OptionPickerBean option) {
                    // A choice only updates the filter popup's pending selection. Nothing is
                    // loaded until the popup is confirmed, and the choice is dropped if the popup
                    // has already been cleared.
                    if (screenPopup != null) {
                        switch (screenType) {
                            //选择门店
                            case shopScreenType:
                                screenPopup.setSelectShopOptionPickerBean(option);
                                break;
                            //选择角色
                            case roleScreenType:
                                screenPopup.setSelectRoleOptionPickerBean(option);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载用户门店数据
     */
    private void loadData() {
        showLoading();
        showLoading();
        // The first of three chained requests. Each step starts only from the previous step's
        // onSuccess, so a failure at any step stops the chain and leaves the retry listener to
        // start again from the shop list.
        addDisposable(ApiClient.getInstance().getApiService().getRestaurantList()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<RestaurantDataBean>() {
                    @Override
                    public void onSuccess(RestaurantDataBean data) {
                        // Restaurants are stored before the group request, so the shop picker can
                        // be built even if a later step fails.
                        restaurants = data.restaurant_list;
                        //加载角色组
                        addDisposable(ApiClient.getInstance().getApiService().getGroupList(roleType)
                                .compose(RxSchedulers.ioToMainTransformer())
                                .subscribeWith(new ApiCallback<GroupDataBean>() {
                                    @Override
                                    public void onSuccess(GroupDataBean data) {
                                        groups = data.group_list;
                                        // On the first load, and on any retry, the statistic
                                        // request uses the committed options. A retry therefore
                                        // keeps the last successful filter.
                                        loadStatistic(shopOption, roleOption,
                                                rankOption, roleType);
                                    }

                                    @Override
                                    public void onFail(int errorCode, String errorMsg) {
                                        dismissLoading();
                                        setLoadingState(2);
                                        // For error codes 300 through 399 the server's own message
                                        // is shown; any other code shows the fixed retry text.
                                        if (errorCode >= 300 && errorCode < 400) {
                                            ToastUtils.show(errorMsg);
                                        } else {
                                            ToastUtils.show("\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                                        }
                                    }
                                }));
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        dismissLoading();
                        setLoadingState(2);
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(errorMsg);
                        } else {
                            ToastUtils.show("\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                        }
                    }
                }));
    }

    /**
     * 加载分红统计
     */
    private void loadStatistic(OptionPickerBean shopOptionPickerBean, OptionPickerBean
            roleOptionPickerBean, OptionPickerBean rankOptionPickerBean, int roleType) {
        // The roleType parameter hides the field of the same name; both call sites pass the field.
        // The three option ids go to the request unchanged, so the catch-all entries send an empty
        // id.
        addDisposable(ApiClient.getInstance().getApiService().getBonusStatistic(
                shopOptionPickerBean.id,
                roleOptionPickerBean.id,
                rankOptionPickerBean.id, roleType
        ).compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<BonusStatisticDataBean>() {
                    @Override
                    public void onSuccess(BonusStatisticDataBean data) {
                        dismissLoading();
                        // The options are committed only after a successful response. The next
                        // filter popup therefore opens with the filter that produced the list on
                        // screen.
                        shopOption = shopOptionPickerBean;
                        roleOption = roleOptionPickerBean;
                        rankOption = rankOptionPickerBean;
                        statisticData = data;
                        bindUserInfo();
                        // The bottom summary is shown whenever data exists, even with an empty
                        // list. In that case setLoadingState receives 1, not 0, and receives 1
                        // again when data is null.
                        if (statisticData != null) {
                            ly_bottom_bg.setVisibility(View.VISIBLE);
                            ly_bottom.setVisibility(View.VISIBLE);
                            if (statisticData.statistic_list != null &&
                                    statisticData.statistic_list.size() > 0) {
                                setLoadingState(0);
                            } else {
                                setLoadingState(1);
                            }
                        } else {
                            ly_bottom_bg.setVisibility(View.GONE);
                            ly_bottom.setVisibility(View.GONE);
                            setLoadingState(1);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        dismissLoading();
                        setLoadingState(2);
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(errorMsg);
                        } else {
                            ToastUtils.show("\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                        }
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        goBack();
        super.onBackPressed();
    }

    private void goBack(){
        // A notification launch may have no screen beneath it in its task, so MainActivity is
        // started before this screen finishes.
        if (isNotify){
            MainActivity.start(this);
            finish();
        }else {
            finish();
        }
    }

    /**
     * An inner class so it can pass the activity as the context for image loading.
     */
    public class BonusListAdapter extends BaseQuickAdapter<BonusStatisticBean, BaseViewHolder> {

        public BonusListAdapter(List<BonusStatisticBean> data) {
            super(R.layout.item_bonus, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, BonusStatisticBean item) {
            bindItem(baseViewHolder, item);
        }

        protected void bindItem(BaseViewHolder holder, BonusStatisticBean item) {
            RoundedImageView riv_member = holder.getView(R.id.riv_member);
            // Falls back to the default avatar image.
            GlideImageLoader.getInstance().loadImage(BonusListActivity.this, riv_member,
                    item.member_avatar, R.mipmap.icon_user_default);
            holder.setText(R.id.tv_member_name, item.member_realname);
            holder.setText(R.id.tv_member_bonus_money, item.total_money + "\u5143");
            ImageView iv_rank = holder.getView(R.id.iv_rank);
            TextView tv_rank = holder.getView(R.id.tv_rank);

            // Ranks 1 to 3 show a medal image, and any other rank shows its number as text. Both
            // views' visibility is set in every branch because recycled rows keep the previous
            // row's state.
            switch (item.ranking) {
                case 1:
                    tv_rank.setVisibility(View.GONE);
                    iv_rank.setVisibility(View.VISIBLE);
                    iv_rank.setImageResource(R.mipmap.icon_rank_first);
                    break;
                case 2:
                    tv_rank.setVisibility(View.GONE);
                    iv_rank.setVisibility(View.VISIBLE);
                    iv_rank.setImageResource(R.mipmap.icon_rank_second);
                    break;
                case 3:
                    tv_rank.setVisibility(View.GONE);
                    iv_rank.setVisibility(View.VISIBLE);
                    iv_rank.setImageResource(R.mipmap.icon_rank_third);
                    break;
                default:
                    tv_rank.setVisibility(View.VISIBLE);
                    iv_rank.setVisibility(View.GONE);
                    tv_rank.setText(item.ranking + "");
                    break;
            }
        }
    }

}
