/*
 * Builds an order confirmation screen as a vertical stack of one-item sections (customer and
 * table, food list, settlement, remark, bottom spacer) on one RecyclerView driven by a
 * VirtualLayoutManager and a DelegateAdapter. On entry it either loads an existing order's edit
 * data or, for a new order, asks which customer to serve (role category 1) or goes straight to a
 * walk-in customer (role category 2). Each change of customer, VIP switch, activity or service
 * count runs a two-step request chain. That chain first fetches the table list, then re-checks the
 * order or fetches edit data, stores the returned settlement values in activity fields, and calls
 * notifyDataSetChanged so every section rebinds from those fields. Submitting sends the stored
 * values to the create or modify endpoint. On success it notifies registered listeners and, after
 * 1.5 s, closes this screen and opens the order state screen, with the back key blocked during
 * that wait.
 */
package com.yb315.ct.ui.activity;

import io.reactivex.Flowable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.google.gson.JsonObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonArray;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.makeramen.roundedimageview.RoundedImageView;
import com.suke.widget.SwitchButton;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.ActivityBean;
import com.yb315.ct.bean.CustomerBean;
import com.yb315.ct.bean.FoodAttrBean;
import com.yb315.ct.bean.FoodBean;
import com.yb315.ct.bean.OptionPickerBean;
import com.yb315.ct.bean.OrderActivityInfoBean;
import com.yb315.ct.bean.OrderCheckDataBean;
import com.yb315.ct.bean.OrderCreateBean;
import com.yb315.ct.bean.OrderEditDataBean;
import com.yb315.ct.bean.OrderEditInfoBean;
import com.yb315.ct.bean.OrderModifyBean;
import com.yb315.ct.bean.OrderResBean;
import com.yb315.ct.bean.OrderServiceRechargeInfoBean;
import com.yb315.ct.bean.OrderVipCardInfoBean;
import com.yb315.ct.bean.TableBean;
import com.yb315.ct.bean.TableDataBean;
import com.yb315.ct.listener.EmptyCallbacks;
import com.yb315.ct.listener.ListenerRegistry;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.ui.dialog.OrderChangeNoticePopupView;
import com.yb315.ct.ui.dialog.SingleOptionsPickerButtomPopup;
import com.yb315.ct.ui.dialog.TitleContentButtomView;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.NumberUtils;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.util.StringUtils;
import com.yb315.ct.image.GlideImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Relies on inherited members that are not declared here: user, showTitle, setLeftIconListener,
 * setRetryListener, showLoading, dismissLoading, showLoadingState, setLoadingState, addDisposable
 * and immersionBar. All request subscriptions are handed to addDisposable rather than kept in
 * fields.
 */
public class OrderSureActivity extends BaseActivity {

    /**
     * Label is set in setupViews to the create or modify text, and the button is made visible
     * after each successful check or edit-data response. Taps go to onClick, which reads values
     * that only exist after such a response.
     */
    @BindView(R.id.bt_sure)
    Button bt_sure;

    /**
     * Hosts the delegate adapter built in setupSections. It is set visible in the success branch
     * of both requestOrderCheck and requestEditData.
     */
    @BindView(R.id.rv_order_sure)
    RecyclerView rv_order_sure;

    /**
     * Root that scrollToShowView moves vertically, so the remark box can sit above the soft
     * keyboard.
     */
    @BindView(R.id.root_view)
    LinearLayout mRootView;

    /**
     * A single notifyDataSetChanged on this adapter, issued after every response or failure, makes
     * all section adapters rebind from the current activity fields.
     */
    private DelegateAdapter delegateAdapter;
    /**
     * The insertion order in setupSections is the on-screen order of the sections.
     */
    private List<DelegateAdapter.Adapter> adapters;

    /**
     * Section adapters are kept as fields, but after setup every refresh goes through
     * delegateAdapter rather than through these references.
     */
    private CustomerAdapter customerAdapter;
    private FoodContainerAdapter foodContainerAdapter;
    private SettlementAdapter settlementAdapter;
    private RemarkAdapter remarkAdapter;

    /**
     * The view type of the bottom spacer section, so it must stay different from the
     * section types 0 to 3.
     */
    private final int TYPE_SPACER = 200;

    private final int JOIN_DINING = 0;
    private final int JOIN_TAKEOUT = 1;
    private final int JOIN_SELF = 2;
    /**
     * View type used by RemarkAdapter both in getItemViewType and in its onCreateViewHolder check.
     * The customer, food and settlement sections use the literal types 0, 1 and 2.
     */
    private final int TYPE_REMARK = 3;

    /**
     * Read from the launch intent with a default of 0. It is only passed on to OrderStateActivity
     * and OrderSheetActivity.
     */
    private int joinType;//下单类型
    /**
     * Set to true at the start of loadCheckData and loadModifyData. The next bind of the food
     * section consumes it, so the nested list is replaced once per load and not on every rebind.
     */
    private boolean refreshFoodList = false;//是否需刷新菜品列表 -- 默认false
    /**
     * Re-armed when the VIP switch is toggled. The next successful response clears it after
     * possibly showing the card's error_msg, and any failure clears it without a toast.
     */
    private boolean checkVipDiscount = true;//是否检查会员卡折扣提示
    /**
     * Re-armed when an activity comes back from the activity screen. It is consumed in the same
     * way as checkVipDiscount, but only for activity_info.
     */
    private boolean checkActivityDiscount = true;//是否检查活动折扣提示
    /**
     * Comes from the launch intent and is not modified here. buildFoodJson serialises it for every
     * request, and the order-changed notice passes it back to OrderSheetActivity.
     */
    private ArrayList<FoodBean> selectedFoods;//选中的菜品

    /**
     * Replaced by each successful table-list fetch, before the dependent check or edit request is
     * sent. showTablePicker returns at once while this is null or empty.
     */
    private List<TableBean> tableList;//桌号列表
    /**
     * Together with activityInfo, serviceRechargeInfo and orderRes, this is overwritten from the
     * response of every successful check or edit request. SettlementAdapter binds from these four
     * fields.
     */
    private OrderVipCardInfoBean vipCardInfo;//会员卡数据
    private OrderActivityInfoBean activityInfo;//活动数据
    private OrderServiceRechargeInfoBean serviceRechargeInfo;//次数充值数据
    /**
     * Its money string is sent as the amount on create and modify. The submit path therefore
     * expects at least one successful response first.
     */
    private OrderResBean orderRes;//余款
    /**
     * In modify mode this is rebuilt from the order's user id and name on each edit response. In
     * create mode it is only set when a check succeeds, so a failed switch keeps the previous
     * customer.
     */
    private CustomerBean selectedCustomer;//选中的顾客 user_id为0-散客 其他会员用户
    /**
     * Its id is what gets submitted. Both response handlers replace it with id 0 whenever the
     * returned activity_info.is_use is 0.
     */
    private ActivityBean selectedActivity = new ActivityBean(0, "");//默认首次进行订单预检查时，无活动
    /**
     * Starts at 1 and is overwritten with serviceRechargeInfo.count after every successful
     * response. The minus button also compares against it.
     */
    private int serviceCount = 1;//服务次数，默认1次
    /**
     * Holds the last response's vipCardInfo.is_use. It is submitted as the VIP flag and reused
     * when the service count or activity changes, so those reloads keep the current switch state.
     */
    private int vipFlag = 1;

    private OrderEditInfoBean editOrderInfo;//编辑订单，订单基本信息
    private OrderEditDataBean.SelectedTable selectedTable;//编辑订单 桌号信息
    /**
     * Ensures the server's remark is copied into the remark field only on the first successful
     * edit load. Later reloads then keep whatever the user has typed since.
     */
    private boolean firstShowRemark = true;//编辑订单-备注,首次显示

    /**
     * Set on submit success and cleared by the delayed runnable or by onResume. onBackPressed
     * ignores the key while it is true.
     */
    private boolean waitingOrderResponse = false;//是否在等待跳转，等待中不可返回
    /**
     * Created with the thread that constructs the activity, so the delayed navigation runnables
     * run on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * The next successful check or edit response consumes the flag and clears selectedTableOption.
     * Switching customers therefore starts with no table chosen.
     */
    private boolean resetTableSelection = false;//切换顾客时设置为true -- 重置餐号选择

    /**
     * Initial row handed to the table picker. showTablePicker first moves it to the index of the
     * current selection when that table is still in the list; otherwise it keeps its previous
     * value.
     */
    private int lastTablePosition = 0;//上次选择餐号的index

    /**
     * Launches a new order without a restaurant id, so getStringExtra returns null for rid in this
     * path.
     */
    public static void start(Context context, ArrayList<FoodBean> list, int joinType) {
        Intent starter = new Intent(context, OrderSureActivity.class);
        starter.putExtra("EXTRA_SELECT_DATAS", list);
        starter.putExtra("EXTRA_JOIN_TYPE", joinType);
        context.startActivity(starter);
    }

    /**
     * Like start, but with a restaurant id. That id is appended to the check and create requests
     * when the role category is 2, and passed back to OrderSheetActivity.
     */
    public static void startWithRid(Context context, ArrayList<FoodBean> list, int joinType, String rid) {
        Intent starter = new Intent(context, OrderSureActivity.class);
        starter.putExtra("EXTRA_SELECT_DATAS", list);
        starter.putExtra("EXTRA_JOIN_TYPE", joinType);
        starter.putExtra("EXTRA_RID", rid);
        context.startActivity(starter);
    }

    /**
     * Launches edit mode for order oid. changeNum is later sent as the last argument of
     * modifyOrder.
     */
    public static void startModify(Context context, ArrayList<FoodBean> list, int oid, boolean is_modify, int changeNum, int joinType) {
        Intent starter = new Intent(context, OrderSureActivity.class);
        starter.putExtra("EXTRA_SELECT_DATAS", list);
        starter.putExtra("EXTRA_OID", oid);
        starter.putExtra("EXTRA_IS_MODIFY_ORDER", is_modify);
        starter.putExtra("EXTRA_CHANGE_NUM", changeNum);
        starter.putExtra("EXTRA_JOIN_TYPE", joinType);
        context.startActivity(starter);
    }

    private boolean isModifyOrder = false;//是否为修改订单  默认不是
    /**
     * Stays -1 unless the modify launch supplies an order id.
     */
    private int orderId = -1;//订单id
    private int changeNum = 0;
    /**
     * Replaced in onPostCreate by the intent extra, which is null when the caller did not supply
     * one.
     */
    private String rid = "";


    /**
     * Reads the launch extras, then lets a saved state override the four values that
     * onSaveInstanceState writes, and finally builds the screen. joinType and the food list are
     * only ever read from the intent, which the system hands back unchanged when the activity is
     * recreated.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        joinType = intent.getIntExtra("EXTRA_JOIN_TYPE", 0);
        selectedFoods = (ArrayList<FoodBean>) intent.getSerializableExtra("EXTRA_SELECT_DATAS");
        isModifyOrder = intent.getBooleanExtra("EXTRA_IS_MODIFY_ORDER", false);
        orderId = intent.getIntExtra("EXTRA_OID", -1);
        changeNum = intent.getIntExtra("EXTRA_CHANGE_NUM", 0);
        rid = intent.getStringExtra("EXTRA_RID");
        // A saved state wins over the intent for these four values. getString returns null here if
        // rid was saved as null.
        if (savedInstanceState != null) {
            isModifyOrder = savedInstanceState.getBoolean("EXTRA_IS_MODIFY_ORDER");
            orderId = savedInstanceState.getInt("EXTRA_OID");
            changeNum = savedInstanceState.getInt("EXTRA_CHANGE_NUM");
            rid = savedInstanceState.getString("EXTRA_RID");
        }
        // setupViews starts the first network request, so it must run after every field it reads
        // has been restored.
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("EXTRA_IS_MODIFY_ORDER", isModifyOrder);
        outState.putInt("EXTRA_OID", orderId);
        outState.putInt("EXTRA_CHANGE_NUM", changeNum);
        outState.putString("EXTRA_RID", rid);
    }

    /**
     * Sections and the retry listener are installed before any request starts, because every
     * response handler calls delegateAdapter.notifyDataSetChanged. For a role category other than
     * 1 or 2, no initial load is started for a new order.
     */
    private void setupViews() {
        showTitle("确认下单", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupSections();
        setupSubmitListener();

        if (isModifyOrder) {
            bt_sure.setText("确认修改");
            // The first edit load passes -1 as the VIP flag, activity id and service count. The
            // retry listener sends the same values.
            loadModifyData(orderId, buildFoodJson(), -1, new ActivityBean(-1, ""), -1);
        } else {
            bt_sure.setText("确认下单");
            // Role category 1 lets the user choose between a member and a walk-in customer. Role
            // category 2 skips the dialog and checks the order at once as a walk-in with the VIP
            // flag set to 1.
            int type = user.getRoleCate();
            switch (type) {
                case 1:
                    showServiceTargetDialog();
                    break;
                case 2:
                    useTempCustomerDirect();
                    break;
            }
        }
    }

    /**
     * Re-evaluates the remark box position whenever the keyboard shows or hides. Before the remark
     * section has been bound, remarkView is null and nothing scrolls.
     */
    @Override
    protected void onKeyboardChanged(boolean isVisible) {
        super.onKeyboardChanged(isVisible);
        scrollToShowView(mRootView, remarkView);
    }


    /**
     * target view是否被键盘挡住；
     * 被遮挡 -- 向上滚动被遮挡的高度；否则滚回原位
     */
    private void scrollToShowView(View root, View target) {
        if (target == null) {
            return;
        }
        // Visible frame and target location are both taken in window coordinates. Example: the
        // frame bottom is 1200, the target top is 1000 and its height is 300; since 1300 > 1200,
        // the root scrolls by 100. When the target fits, the root scrolls back to 0, which undoes
        // any earlier offset.
        Rect rect = new Rect();
        root.getWindowVisibleDisplayFrame(rect);
        int[] location = new int[2];

        target.getLocationInWindow(location);
        if (location[1] + target.getHeight() > rect.bottom) {
            int scrollHeight = location[1] + target.getHeight() - rect.bottom;
            root.scrollTo(0, scrollHeight);
        } else {
            root.scrollTo(0, 0);
        }
    }

    /** BarLibrary 状态栏设置属性 */
    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Dark status-bar icons are only available from API 23. On older versions the white bar
        // gets an alpha of 0.3 instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    /**
     * Installs the action for the base class's retry control, which is reachable after a failure
     * sets loading state 2. Modify mode repeats the initial edit load. Create mode shows the
     * loading state and reopens the service-target dialog.
     */
    private void setupSubmitListener() {
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isModifyOrder) {//修改
                    loadModifyData(orderId, buildFoodJson(), -1, new ActivityBean(-1, ""), -1);
                } else {//添加
                    showLoadingState();
                    showServiceTargetDialog();
                }
            }
        });
    }

    @OnClick(R.id.bt_sure)
    void onClick(View v) {
        // Both branches read orderRes.money and the create branch reads selectedCustomer.user_id,
        // so they rely on a successful response having arrived. An unset table is sent as an empty
        // id, and the remark comes from the field the text watcher keeps up to date.
        if (v.getId() == R.id.bt_sure) {
            if (isModifyOrder) {
                submitModifyOrder(orderId, buildFoodJson(),
                        vipFlag,
                        selectedActivity.id,
                        serviceCount,
                        null == selectedTableOption ? "" : selectedTableOption.id,
                        remark,
                        orderRes.money,
                        changeNum);
            } else {
                //提交订单
                submitCreateOrder(buildFoodJson(),
                        selectedCustomer.user_id,
                        vipFlag,
                        selectedActivity.id,
                        serviceCount,
                        null == selectedTableOption ? "" : selectedTableOption.id,
                        remark,
                        orderRes.money);
            }
        }
    }

    /**
     * Each SingleLayoutHelper lays out exactly one item. Every section gets 5 dp side margins, and
     * only the customer section has a top margin, so the sections join into one column.
     */
    private void setupSections() {

        //VirtualLayoutManager负责显示布局
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        rv_order_sure.setLayoutManager(virtualLayoutManager);

        //设置组内控件之间不共享
        delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        rv_order_sure.setAdapter(delegateAdapter);

        adapters = new LinkedList<>();

        //顾客信息--餐号
        SingleLayoutHelper customerHelper = new SingleLayoutHelper();
        // Margin arguments are left, top, right, bottom in pixels, converted from dp.
        customerHelper.setMargin(DensityUtils.dp2px(this, 5.0f), DensityUtils.dp2px(this, 5.0f), DensityUtils.dp2px(this, 5.0f),
                DensityUtils.dp2px(this, 0.0f));
        customerAdapter = new CustomerAdapter(customerHelper);
        adapters.add(customerAdapter);

        //菜品信息
        SingleLayoutHelper foodHelper = new SingleLayoutHelper();
        foodHelper.setMargin(DensityUtils.dp2px(this, 5.0f), DensityUtils.dp2px(this, 0.0f), DensityUtils.dp2px(this, 5.0f),
                DensityUtils.dp2px(this, 0.0f));
        foodContainerAdapter = new FoodContainerAdapter(foodHelper);
        adapters.add(foodContainerAdapter);

        //结算--vip 活动 次数充值 折扣、余额
        SingleLayoutHelper settlementHelper = new SingleLayoutHelper();
        settlementHelper.setMargin(DensityUtils.dp2px(this, 5.0f), DensityUtils.dp2px(this, 0.0f), DensityUtils.dp2px(this, 5.0f),
                DensityUtils.dp2px(this, 0.0f));
        settlementAdapter = new SettlementAdapter(settlementHelper);
        adapters.add(settlementAdapter);

        //备注
        SingleLayoutHelper remarkHelper = new SingleLayoutHelper();
        remarkHelper.setMargin(DensityUtils.dp2px(this, 5.0f), DensityUtils.dp2px(this, 0.0f), DensityUtils.dp2px(this, 5.0f),
                DensityUtils.dp2px(this, 0.0f));
        remarkAdapter = new RemarkAdapter(remarkHelper);
        adapters.add(remarkAdapter);

        //底部85dp占位
        adapters.add(new SpacerAdapter(new SingleLayoutHelper()));


        // Hands the ordered list to the delegate adapter. Later refreshes only call
        // notifyDataSetChanged and never rebuild this list.
        delegateAdapter.setAdapters(adapters);
    }

    /**
     * Single-item section with view type 0 showing the customer and table rows. On each bind it
     * also records the table label view, so the table picker can update that text without a full
     * rebind.
     */
    private class CustomerAdapter extends DelegateAdapter.Adapter {

        private LayoutHelper layoutHelper;

        CustomerAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new CustomerViewHolder(LayoutInflater.from(OrderSureActivity.this).inflate(R.layout.item_order_sure_customer_info, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CustomerViewHolder) {
                CustomerViewHolder rh = (CustomerViewHolder) holder;
                // The customer row is shown for role category 1 and hidden for category 2; any
                // other category keeps the inflated visibility.
                int type = user.getRoleCate();
                switch (type) {
                    case 1:
                        rh.customerLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        rh.customerLayout.setVisibility(View.GONE);
                        break;
                }

                // This reference is what the table picker's selection callback writes into
                // directly.
                tableNameView = rh.tableName;

                // Before the first successful response selectedCustomer is null, and the inflated
                // text stays in place.
                if (selectedCustomer != null) {
                    rh.customerName.setText(selectedCustomer.user_nickname);
                }
                if (selectedTableOption != null) {
                    rh.tableName.setText(selectedTableOption.name);
                } else {
                    rh.tableName.setText("请选择餐号");
                }
            }
        }
    }

    /**
     * Views and click handlers are set up once per holder. In modify mode the eat-time row and the
     * customer arrow are hidden and a tap on the customer row does nothing, since the order's
     * customer is fixed. In create mode the tap opens the customer chooser, whose result
     * onActivityResult handles under request code 0.
     */
    private class CustomerViewHolder extends RecyclerView.ViewHolder {

        LinearLayout customerLayout;
        TextView customerName;

        LinearLayout tableLayout;
        TextView tableName;

        LinearLayout eatTimeLayout;

        CustomerViewHolder(View itemView) {
            super(itemView);

            customerLayout = (LinearLayout) itemView.findViewById(R.id.ly_customer_select);
            customerName = (TextView) itemView.findViewById(R.id.tv_customer_select);
            tableLayout = (LinearLayout) itemView.findViewById(R.id.ly_table_select);
            tableName = (TextView) itemView.findViewById(R.id.tv_table_select);
            eatTimeLayout = (LinearLayout) itemView.findViewById(R.id.ly_eat_time);

            if (isModifyOrder) {
                eatTimeLayout.setVisibility(View.GONE);
                setArrowDrawable(customerName, false);//隐藏
            } else {
                eatTimeLayout.setVisibility(View.VISIBLE);
                setArrowDrawable(customerName, true);//显示
            }

            //选择餐号
            tableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTablePicker();
                }
            });

            //选择顾客
            customerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isModifyOrder) {
                        //选择顾客界面
                        CustomerSelectActivity.start(OrderSureActivity.this, 0);
                    }
                    //修改订单时不能选择
                }
            });
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        /**
         * setCompoundDrawables draws nothing sensible unless the drawable already has bounds, so
         * they are set to its minimum size first. Passing all nulls removes the arrow.
         */
        public void setArrowDrawable(TextView textView, boolean isVisible) {
            if (isVisible) {
                Drawable icDrawable = getResources().getDrawable(R.mipmap.home_icon_right_gray);
                icDrawable.setBounds(0, 0, icDrawable.getMinimumWidth(), icDrawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, icDrawable, null);
            } else {
                textView.setCompoundDrawables(null, null, null, null);
            }
        }
    }


    /**
     * Only RESULT_OK results are handled, and data is then read without a null check. Code 0 is a
     * returned customer: the table choice is reset, no activity is selected, and the VIP flag and
     * service count go back to 1. Code 1 is a returned activity: the activity toast is re-armed
     * and the data reloads with the current VIP flag and service count.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    //切换用户
                    resetTableSelection = true;//使得 餐号的选择表为初始化状态 -- 桌号信息
                    // Does not set selectedCustomer yet. requestOrderCheck does that only once the
                    // check for this customer succeeds.
                    CustomerBean customerBean = data.getParcelableExtra("EXTRA_SELECT_CUSTOMER");
                    ActivityBean noActivity = new ActivityBean(0, "");//重置活动选择
                    showLoadingState();
                    loadCheckData(customerBean, 1, noActivity, 1);
                    break;
                case 1:
                    //活动选择界面 -- 调整参数请求下订单信息
                    checkActivityDiscount = true;

                    ActivityBean activityBean = data.getParcelableExtra("EXTRA_SELECT_ACTIVITY");

                    // The activity screen serves both flows, so its result is routed to the edit
                    // reload or the order check according to the mode.
                    if (isModifyOrder) {
                        loadModifyData(orderId, buildFoodJson(), vipFlag, activityBean, serviceCount);
                    } else {
                        loadCheckData(selectedCustomer, vipFlag, activityBean, serviceCount);
                    }

                    break;
            }
        }
    }

    /**
     * 选中菜品转为接口所需的json数组
     */
    private String buildFoodJson() {
        // Returns an empty string, not "[]", when no foods are selected. Example: a food with id
        // 12 and count 2, with attribute 3 set to value 7 and another attribute left unselected,
        // becomes [{"food_id":12,"count":2.0,"attr":[{"id":"3","value":"7"}]}]. Attribute ids and
        // values are sent as strings, while the food id and count are numbers.
        String foodJson = "";
        JsonArray foodArray = new JsonArray();
        if (selectedFoods != null && selectedFoods.size() > 0) {
            for (FoodBean foodBean : selectedFoods) {
                JsonObject foodObject = new JsonObject();
                foodObject.addProperty("food_id", Integer.valueOf(foodBean.id));
                foodObject.addProperty("count", Double.valueOf(foodBean.count));
                // Only foods for which isAttr() is true get an attr array. If every attribute is
                // still unselected (-1), that array is empty.
                if (foodBean.isAttr()) {
                    JsonArray attrArray = new JsonArray();
                    for (FoodAttrBean attrBean : foodBean.attr) {
                        int attrId = attrBean.id;
                        int valueId = attrBean.localSelectFoodAttrValueBean.id;
                        //未选择的属性值不提交
                        if (valueId != -1) {
                            JsonObject attrObject = new JsonObject();
                            attrObject.addProperty("id", "" + attrId);
                            attrObject.addProperty("value", "" + valueId);
                            attrArray.add(attrObject);
                        }
                    }
                    foodObject.add("attr", attrArray);
                }
                foodArray.add(foodObject);
            }
            foodJson = foodArray.toString();
        }
        return foodJson;
    }

    /**
     * Single-item section with view type 1 that wraps a nested RecyclerView of foods. The inner
     * adapter is created on the first bind and afterwards only refreshed.
     */
    private class FoodContainerAdapter extends DelegateAdapter.Adapter {

        private LayoutHelper layoutHelper;

        public FoodContainerAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new FoodContainerViewHolder(LayoutInflater.from(OrderSureActivity.this).inflate(R.layout.item_order_sure_food_info_container, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FoodContainerViewHolder) {
                FoodContainerViewHolder rh = (FoodContainerViewHolder) holder;

                //food recyclerview setting
                RecyclerView rv = rh.foodRecycler;
                // The first bind creates the inner list from foodList. Later binds replace its
                // data only while refreshFoodList is set, so an ordinary rebind from scrolling
                // leaves the list as it is. For example, a response triggers notifyDataSetChanged
                // while the flag is true and the list is swapped; a later rebind finds the flag
                // false and does nothing.
                if (rv.getAdapter() == null) {
                    rv.setLayoutManager(new LinearLayoutManager(OrderSureActivity.this));
                    rv.setAdapter(new FoodInfoAdapter(foodList));
                } else {
                    if (refreshFoodList) {
                        refreshFoodList = false;
                        FoodInfoAdapter adapter = (FoodInfoAdapter) rv.getAdapter();
                        // A null foodList is replaced by an empty list, so the inner adapter
                        // always gets a non-null list.
                        adapter.replaceData(foodList != null ? foodList : new ArrayList<FoodBean>());
                    }
                }

            }
        }
    }

    /**
     * Single-item section with view type 2 showing the VIP card, store activity, service count,
     * recharge and amount due. Every value comes from the fields stored by the latest successful
     * response.
     */
    private class SettlementAdapter extends DelegateAdapter.Adapter {

        private LayoutHelper layoutHelper;

        public SettlementAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                return new SettlementViewHolder(LayoutInflater.from(OrderSureActivity.this).inflate(R.layout.item_order_sure_settlement, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SettlementViewHolder) {
                SettlementViewHolder rh = (SettlementViewHolder) holder;

                // For role category 1, the VIP and activity rows are hidden for the walk-in
                // customer (user_id 0). For category 2 they start visible.
                int type = user.getRoleCate();
                switch (type) {
                    case 1:
                        rh.vipLayout.setVisibility(0 == selectedCustomer.user_id ? View.GONE : View.VISIBLE);
                        rh.activityLayout.setVisibility(0 == selectedCustomer.user_id ? View.GONE : View.VISIBLE);
                        break;
                    case 2:
                        rh.vipLayout.setVisibility(View.VISIBLE);
                        rh.activityLayout.setVisibility(View.VISIBLE);
                        break;
                }

                rh.serviceCountView.setText("" + serviceRechargeInfo.count);

                if (null != vipCardInfo) {
                    rh.vipSwitch.setChecked(vipCardInfo.is_use == 1);
                    rh.vipTitle.setText(vipCardInfo.title);
                    rh.vipDiscountMoney.setText("-￥" + vipCardInfo.discount_price);
                    // Runs after the role-based visibility, so has_card has the final say over the
                    // VIP row for every role.
                    rh.vipLayout.setVisibility(vipCardInfo.has_card == 1 ? View.VISIBLE : View.GONE);
                }


                if (null != serviceRechargeInfo) {
                    rh.serveMoneyTitle.setText(serviceRechargeInfo.title);
                    rh.serveMoney.setText("￥" + serviceRechargeInfo.all_price);
                    rh.serveCountView.setText("X" + serviceRechargeInfo.count);
                }

                if (null != orderRes) {
                    rh.payMoney.setText("￥" + orderRes.money);
                }

                if (null != activityInfo) {
                    // An is_use value of 0 means no activity applies, so the placeholder prompt
                    // replaces the title. The discount amount is still written.
                    if (activityInfo.is_use == 0) {
                        rh.activityName.setText("请选择优惠活动");
                    } else {
                        rh.activityName.setText(StringUtils.isEmpty(activityInfo.title) ? "" : activityInfo.title);
                    }
                    rh.activityMoney.setText("-￥" + activityInfo.discount_price);
                }

            }
        }
    }

    /**
     * The click and switch handlers only send a new request with the changed parameter. The
     * visible values change only when the response rebinds this section, and the handlers are
     * created once per holder.
     */
    private class SettlementViewHolder extends RecyclerView.ViewHolder {

        LinearLayout vipLayout;//会员卡
        TextView vipTitle;
        SwitchButton vipSwitch;
        TextView vipDiscountMoney;

        LinearLayout activityLayout;//活动
        TextView activityName;
        TextView activityMoney;

        TextView serviceCountView;//服务次数
        ImageView deleteButton;
        ImageView addButton;

        TextView serveMoneyTitle;//次数充值
        TextView serveCountView;
        TextView serveMoney;

        TextView payMoney;//支付余额

        public SettlementViewHolder(View itemView) {
            super(itemView);
            vipLayout = (LinearLayout) itemView.findViewById(R.id.ly_vip);
            vipTitle = (TextView) itemView.findViewById(R.id.tv_vip_title);
            vipSwitch = (SwitchButton) itemView.findViewById(R.id.sb_vip);
            vipDiscountMoney = (TextView) itemView.findViewById(R.id.tv_vip_discount_money);
            vipSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    //重置检测vip折扣标志
                    checkVipDiscount = true;

                    //刷新接口
                    if (isModifyOrder) {
                        loadModifyData(orderId, buildFoodJson(),
                                isChecked ? 1 : 0,
                                selectedActivity,
                                serviceCount);
                    } else {
                        loadCheckData(selectedCustomer, isChecked ? 1 : 0, selectedActivity, serviceCount);
                    }
                }
            });
            activityLayout = (LinearLayout) itemView.findViewById(R.id.ly_activity);
            activityName = (TextView) itemView.findViewById(R.id.tv_activity_name);
            activityMoney = (TextView) itemView.findViewById(R.id.tv_activity_money);
            activityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 is the case onActivityResult reads as a chosen activity. The
                    // food JSON, customer, current VIP use and edit context are passed so the
                    // activity screen can work on the same order.
                    ActivityActivity.startForResult(OrderSureActivity.this,
                            1,
                            "门店活动",
                            1,
                            buildFoodJson(),
                            selectedCustomer.user_id,
                            vipCardInfo.is_use,
                            isModifyOrder,
                            orderId);
                }
            });
            serviceCountView = (TextView) itemView.findViewById(R.id.tv_count);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_del);
            addButton = (ImageView) itemView.findViewById(R.id.iv_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new count is one above the server's last value, for example 2 becomes 3.
                    // serviceCount itself changes only when the response arrives.
                    int count = serviceRechargeInfo.count;
                    int newCount = count + 1;
                    if (isModifyOrder) {
                        loadModifyData(orderId, buildFoodJson(), vipFlag, selectedActivity, newCount);
                    } else {
                        loadCheckData(selectedCustomer, vipFlag, selectedActivity, newCount);
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = serviceRechargeInfo.count;
                    // serviceCount and serviceRechargeInfo.count hold the same value after each
                    // response. For example, 2 requests 1, while at 1 nothing is sent, so the
                    // count never goes below 1.
                    if (serviceCount > 1) {
                        count--;
                        if (isModifyOrder) {
                            loadModifyData(orderId, buildFoodJson(), vipFlag, selectedActivity, count);
                        } else {
                            loadCheckData(selectedCustomer, vipFlag, selectedActivity, count);
                        }
                    }
                }
            });

            serveMoneyTitle = (TextView) itemView.findViewById(R.id.tv_serve_money_title);
            serveCountView = (TextView) itemView.findViewById(R.id.tv_serve_count);
            serveMoney = (TextView) itemView.findViewById(R.id.tv_serve_money);
            payMoney = (TextView) itemView.findViewById(R.id.tv_pay_money);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * Single-item section of type TYPE_REMARK. Binding publishes the remark container to the
     * activity for keyboard scrolling.
     */
    private class RemarkAdapter extends DelegateAdapter.Adapter {

        private LayoutHelper layoutHelper;

        public RemarkAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_REMARK;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REMARK) {
                return new RemarkViewHolder(LayoutInflater.from(OrderSureActivity.this).inflate(R.layout.item_order_sure_balance_remark, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RemarkViewHolder) {
                RemarkViewHolder rh = (RemarkViewHolder) holder;

                OrderSureActivity.this.remarkView = rh.remarkLayout;

                // In modify mode, binding writes the stored remark back into the box. That fires
                // the watcher, which stores the same trimmed text again. In create mode the box
                // keeps whatever was typed.
                if (isModifyOrder && null != editOrderInfo) {
                    rh.remarkEdit.setText(remark);
                }

            }
        }
    }

    private class RemarkViewHolder extends RecyclerView.ViewHolder {

        EditText remarkEdit;
        RelativeLayout remarkLayout;

        /**
         * The watcher keeps the activity's remark field equal to the trimmed text, and submit
         * reads that field rather than the view.
         */
        RemarkViewHolder(View itemView) {
            super(itemView);
            remarkEdit = (EditText) itemView.findViewById(R.id.et_remark);
            remarkLayout = (RelativeLayout) itemView.findViewById(R.id.rl_remark);
            remarkEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    remark = s.toString().trim();
                }
            });
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * Single-item section that inflates a fixed 85 dp view and binds nothing.
     */
    class SpacerAdapter extends DelegateAdapter.Adapter {

        private LayoutHelper layoutHelper;

        public SpacerAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_SPACER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_SPACER) {
                return new SpacerViewHolder(LayoutInflater.from(OrderSureActivity.this).inflate(R.layout.item_view_85dp, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    /**
     * Static because it uses nothing from the activity.
     */
    static class SpacerViewHolder extends RecyclerView.ViewHolder {

        public SpacerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    private class FoodContainerViewHolder extends RecyclerView.ViewHolder {

        RecyclerView foodRecycler;

        public FoodContainerViewHolder(View itemView) {
            super(itemView);
            foodRecycler = (RecyclerView) itemView.findViewById(R.id.rv_food_info_container);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * BaseQuickAdapter over the food list with one row layout. replaceData swaps the rows when the
     * food section sees refreshFoodList.
     */
    public class FoodInfoAdapter extends BaseQuickAdapter<FoodBean, BaseViewHolder> {
        @Override
        protected void convert(BaseViewHolder helper, FoodBean item) {
            convertFood(helper, item);
        }

        public FoodInfoAdapter(List<FoodBean> list) {
            super(R.layout.item_order_sure_food_info, list);
        }

        /**
         * Loads the picture with a placeholder and writes the name, total price and "X" plus the
         * formatted count and unit. When spec_key_name is empty, the spec line is hidden and the
         * count gets a 12 dp top margin in its place. Both branches set the margin, so a reused
         * row never keeps the previous item's value.
         */
        protected void convertFood(BaseViewHolder helper, FoodBean item) {
            RoundedImageView ivPic = helper.getView(R.id.riv_food);
            GlideImageLoader.getInstance().loadImage(OrderSureActivity.this, ivPic, item.pic, R.mipmap.bg_load_square);
            helper.setText(R.id.tv_food_name, item.name);
            helper.setText(R.id.tv_food_all_price, "￥" + item.all_price);

            //food count
            TextView tvFoodCount = helper.getView(R.id.tv_food_count);
            tvFoodCount.setText("X" + NumberUtils.format(item.count) + item.unit);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvFoodCount.getLayoutParams();

            //food attribute
            TextView foodArr = helper.getView(R.id.tv_food_arr);
            String foodArrStr = item.spec_key_name;
            if (StringUtils.isEmpty(foodArrStr)) {
                layoutParams.topMargin = DensityUtils.dp2px(mContext, 12.0f);
                foodArr.setVisibility(View.GONE);
            } else {
                layoutParams.topMargin = DensityUtils.dp2px(mContext, 0.0f);
                foodArr.setVisibility(View.VISIBLE);
                foodArr.setText(foodArrStr);
            }
            tvFoodCount.setLayoutParams(layoutParams);
        }
    }


    /**
     * 下单、编辑流程逻辑
     */

    private TextView tableNameView;//餐号文本view
    /**
     * Rebuilt from tableList each time the picker opens.
     */
    private List<OptionPickerBean> tableOptions;
    /**
     * Its id string is submitted as the table id. A null value shows the prompt text and is sent
     * as "".
     */
    private OptionPickerBean selectedTableOption;//选中的餐号
    private SingleOptionsPickerButtomPopup tablePickerPopup;
    /**
     * Kept so a second trigger while the notice is showing closes it rather than stacking another
     * one.
     */
    private OrderChangeNoticePopupView orderChangeNoticePopup;//订单菜品发生变化弹窗

    /**
     * Maps each table to an option whose id is the table_id as a string and whose name is
     * table_no. It opens the picker at the current selection's index, or closes the picker if it
     * is already showing. A selection only updates selectedTableOption and the label; it starts no
     * request.
     */
    public void showTablePicker() {
        if (null == tableList || tableList.size() <= 0) return;

        tableOptions = new ArrayList<>();
        for (TableBean tableBean : tableList) {
            tableOptions.add(new OptionPickerBean(tableBean.table_id + "", tableBean.table_no));
        }

        //设置餐号选择历史记录
        if (null != selectedTableOption) {
            for (int i = 0; i < tableOptions.size(); i++) {
                if (tableOptions.get(i).id.equals(selectedTableOption.id)) {
                    lastTablePosition = i;//记录
                    break;
                }
            }
        }

        if (null != tablePickerPopup && tablePickerPopup.isShow()) {
            tablePickerPopup.dismiss();
            tablePickerPopup = null;
        } else {

            tablePickerPopup = (SingleOptionsPickerButtomPopup) new XPopup.Builder(OrderSureActivity.this)
                    .hasShadowBg(false)
                    .asCustom(new SingleOptionsPickerButtomPopup(OrderSureActivity.this, tableOptions, lastTablePosition))
                    .show();

            tablePickerPopup.setOnSingleSelectListener(new SingleOptionsPickerButtomPopup.OnOptionSelectListener() {
                @Override
                public void onSelect(OptionPickerBean optionPickerBean) {
                    selectedTableOption = optionPickerBean;
                    tableNameView.setText(selectedTableOption.name);//立马改变文字--不显示请选择餐号
                }
            });
        }
    }

    /**
     * 下单时选择服务对象
     */
    private void showServiceTargetDialog() {
        // The confirm button opens the customer chooser for a member customer, and the cancel
        // button checks the order as a walk-in customer. Back may close the dialog but an outside
        // tap cannot, so the choice is made through a button or the back key.
        TitleContentButtomView view = new TitleContentButtomView(this);
        view.setTitleAndContent("请选择服务对象", "请选择您当前服务对象！");
        view.setCancelText("临时顾客");
        view.setConfirmText("会员顾客");
        view.setListeners(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                //会员顾客
                CustomerSelectActivity.start(OrderSureActivity.this, 0);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                //散客
                useTempCustomer();
            }
        });
        new XPopup.Builder(this)
                .dismissOnBackPressed(true)
                .dismissOnTouchOutside(false)
                .asCustom(view)//设置内容
                .show();
    }

    /**
     * 进入时直接使用散客进行订单预检查
     */
    private void useTempCustomerDirect() {
        // Differs from useTempCustomer only in the VIP flag sent: 1 here, 0 there.
        resetTableSelection = true;//切换餐号选择列表
        CustomerBean customerBean = new CustomerBean();
        customerBean.user_id = 0;
        customerBean.user_nickname = "临时顾客";
        ActivityBean noActivity = new ActivityBean(0, "");//重置活动选择
        showLoadingState();
        //订单预检查
        loadCheckData(customerBean, 1, noActivity, serviceCount);
    }

    /**
     * 使用散客
     */
    private void useTempCustomer() {
        //每一次点击，重新请求餐号数据(第一步预检查前)
        resetTableSelection = true;//切换餐号选择列表
        // A walk-in customer is identified by user_id 0, which SettlementAdapter uses to hide the
        // VIP and activity rows for role category 1.
        CustomerBean customerBean = new CustomerBean();
        customerBean.user_id = 0;
        customerBean.user_nickname = "临时顾客";
        ActivityBean noActivity = new ActivityBean(0, "");//重置活动选择
        showLoadingState();
        //订单预检查
        loadCheckData(customerBean, 0, noActivity, serviceCount);
    }

    /**
     * 顾客切换 -- 获取餐号数据
     */
    private void loadCheckData(final CustomerBean customerBean,
                               final int vipUse,
                               final ActivityBean selected,
                               final int serviceCount) {
        // First step of the new-order chain. It fetches the table list and, only if that succeeds,
        // runs requestOrderCheck with the same arguments. The candidate customer and activity are
        // applied only when the check itself succeeds.
        refreshFoodList = true;
        showLoading();
        Flowable<TableDataBean> tableListObservable = ApiClient.getInstance()
                .getApiService()
                .getTableList()
                .compose(RxSchedulers.<TableDataBean>ioToMainTransformer());
        addDisposable(
                tableListObservable
                        .subscribeWith(new ApiCallback<TableDataBean>() {

                            @Override
                            public void onSuccess(TableDataBean model) {
                                // The new table list is kept even if the following check fails.
                                tableList = model.table_list;
                                requestOrderCheck(buildFoodJson(),
                                        customerBean, vipUse, selected, serviceCount);
                            }

                            @Override
                            public void onFail(int errorCode, String msg) {
                                dismissLoading();
                                // Loading state 2 is the error state from which the retry action
                                // is offered. The toast flags are cleared so that a later success
                                // does not show a stale warning.
                                setLoadingState(2);
                                checkVipDiscount = false;
                                checkActivityDiscount = false;
                                delegateAdapter.notifyDataSetChanged();
                                // Codes from 300 to 399 show the server's message; any other
                                // failure shows the generic retry text.
                                if (errorCode >= 300 && errorCode < 400) {
                                    ToastUtils.show(msg);
                                } else {
                                    ToastUtils.show("加载失败，请重试");
                                }
                            }
                        }));
    }

    private List<FoodBean> foodList;//菜品列表
    /**
     * Kept up to date by the remark text watcher and, in modify mode, first filled from the
     * order's stored remark.
     */
    private String remark = "";

    /**
     * 订单预检查
     */
    private void requestOrderCheck(String foodJson, final CustomerBean customerBean,
                                   int vipUse, final ActivityBean selected, int serviceCount) {

        // Role category 2 appends the restaurant id to the same check parameters.
        Flowable<OrderCheckDataBean> checkDataObservable = null;
        int type = user.getRoleCate();
        switch (type) {
            case 1:
                checkDataObservable = ApiClient.getInstance()
                        .getApiService()
                        .checkOrder(foodJson,
                                customerBean.user_id,
                                vipUse,
                                selected.id,
                                serviceCount);
                break;
            case 2:
                checkDataObservable = ApiClient.getInstance()
                        .getApiService()
                        .checkOrder(foodJson,
                                customerBean.user_id,
                                vipUse,
                                selected.id,
                                serviceCount, rid);
                break;
        }

        addDisposable(
                checkDataObservable.compose(RxSchedulers.<OrderCheckDataBean>ioToMainTransformer())
                        .subscribeWith(new ApiCallback<OrderCheckDataBean>() {
                            @Override
                            public void onSuccess(OrderCheckDataBean model) {
                                dismissLoading();

                                // Each successful check replaces all settlement data at once, then
                                // adopts the customer and activity that were requested.
                                foodList = model.food_list;
                                vipCardInfo = model.vip_card_info;//会员卡数据
                                activityInfo = model.activity_info;//优惠活动
                                serviceRechargeInfo = model.service_recharge_info;//次数充值
                                orderRes = model.res;//余额

                                selectedCustomer = customerBean;//切换用户
                                selectedActivity = selected;//切换活动

                                // The server may decline the requested activity. In that case an
                                // is_use of 0 resets the selection to id 0, so submit does not
                                // send the rejected id.
                                if (activityInfo.is_use == 0) {
                                    selectedActivity = new ActivityBean(0, "");
                                }

                                // The server's count is adopted, which keeps the plus and minus
                                // buttons based on the confirmed value.
                                OrderSureActivity.this.serviceCount = serviceRechargeInfo.count;//服务次数

                                vipFlag = vipCardInfo.is_use;//会员卡
                                if (resetTableSelection) {
                                    resetTableSelection = false;
                                    selectedTableOption = null;//重置餐号选择
                                }

                                OrderSureActivity.this.rv_order_sure.setVisibility(View.VISIBLE);
                                OrderSureActivity.this.bt_sure.setVisibility(View.VISIBLE);
                                if (checkVipDiscount) {
                                    checkVipDiscount = false;
                                    // Example: has_card 1, is_use 1 and discount_price "0.00" give
                                    // 0.0, so the card's error_msg is shown once. The activity
                                    // check below also requires a non-empty error_msg.
                                    double money = Double.valueOf(vipCardInfo.discount_price);
                                    if (vipCardInfo.has_card == 1 && vipCardInfo.is_use == 1 && money == 0) {
                                        ToastUtils.show(vipCardInfo.error_msg);
                                    }
                                }
                                if (checkActivityDiscount) {
                                    checkActivityDiscount = false;
                                    double money = Double.valueOf(activityInfo.discount_price);
                                    if (activityInfo.is_use == 1 && money == 0 && !StringUtils.isEmpty(activityInfo.error_msg)) {
                                        ToastUtils.show(activityInfo.error_msg);
                                    }
                                }
                                // Rebinds every section from the fields just stored. It runs
                                // before the loading state is set to 0.
                                delegateAdapter.notifyDataSetChanged();//刷新

                                setLoadingState(0);
                            }

                            @Override
                            public void onFail(int errorCode, String msg) {
                                dismissLoading();
                                setLoadingState(2);
                                checkVipDiscount = false;
                                checkActivityDiscount = false;
                                delegateAdapter.notifyDataSetChanged();

                                // Codes 300–399 and 3000–3999 carry a server message, except 368,
                                // which opens the order-changed notice. Everything else shows the
                                // generic retry text.
                                if ((errorCode >= 300 && errorCode < 400)
                                        ||
                                        (errorCode >= 3000 && errorCode < 4000)) {
                                    if (errorCode == 368) {
                                        showOrderChangedNotice();
                                    } else {
                                        ToastUtils.show(msg);
                                    }
                                } else {
                                    ToastUtils.show("加载失败，请重试");
                                }
                            }
                        }));

    }

    /**
     * ★★★★★★ 创建订单 ★★★★★★
     */
    private void submitCreateOrder(String foodJson,
                                   int user_id,
                                   int vip_flag,
                                   int activity_id,
                                   int server_count,
                                   String tableId,
                                   String remark,
                                   String res_money) {
        // Role category 2 also sends the restaurant id. On success the back key is blocked,
        // listeners implementing EmptyCallbacks get onReset, and after 1500 ms this screen closes
        // and the order state screen opens with the new order id.
        showLoading();

        Flowable<OrderCreateBean> orderCreateObservable = null;
        int type = user.getRoleCate();
        switch (type) {
            case 1:
                orderCreateObservable = ApiClient.getInstance()
                        .getApiService()
                        .createOrder(foodJson,
                                user_id,
                                vip_flag,
                                activity_id,
                                server_count,
                                tableId,
                                remark,
                                res_money);
                break;
            case 2:
                orderCreateObservable = ApiClient.getInstance()
                        .getApiService()
                        .createOrder(foodJson,
                                user_id,
                                vip_flag,
                                activity_id,
                                server_count,
                                tableId,
                                remark,
                                res_money, rid);
                break;
        }

        addDisposable(
                orderCreateObservable.compose(RxSchedulers.<OrderCreateBean>ioToMainTransformer())
                        .subscribeWith(new ApiCallback<OrderCreateBean>() {

                            @Override
                            public void onSuccess(final OrderCreateBean model) {
                                // Set before the delay, so a back press during the success toast
                                // cannot leave the screen before the navigation runs.
                                waitingOrderResponse = true;
                                dismissLoading();
                                ToastUtils.show("下单成功");

                                for (Object ob : ListenerRegistry.getInstance().getListeners()) {
                                    if (ob instanceof EmptyCallbacks) {
                                        EmptyCallbacks cb = (EmptyCallbacks) ob;
                                        cb.onReset();
                                    }
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitingOrderResponse = false;
                                        finish();
                                        OrderStateActivity.start(OrderSureActivity.this, model.oid, joinType, isModifyOrder);
                                    }
                                }, 1500L);
                            }

                            @Override
                            public void onFail(int errorCode, String msg) {
                                dismissLoading();
                                // Uses the same error-code split as the order check, with 368
                                // opening the order-changed notice.
                                if ((errorCode >= 300 && errorCode < 400)||(errorCode >= 3000 && errorCode < 4000)) {
                                    if (errorCode == 368) {
                                        showOrderChangedNotice();
                                    } else {
                                        ToastUtils.show(msg);
                                    }
                                } else {
                                    ToastUtils.show("创建失败，请重试");
                                }
                            }
                        }));

    }

    /**
     * 餐品发生变化提示
     */
    private void showOrderChangedNotice() {
        // Acts as a toggle: if the notice is showing it is closed, otherwise a new one is built.
        // Confirming closes this screen and reopens the order sheet with the original food
        // selection, adding the restaurant id for role category 2.
        if (null != orderChangeNoticePopup && orderChangeNoticePopup.isShow()) {
            orderChangeNoticePopup.dismiss();
            orderChangeNoticePopup = null;
        } else {
            OrderChangeNoticePopupView changeNoticePopupView = new OrderChangeNoticePopupView(this);
            changeNoticePopupView.setOnConfirmListener(new OrderChangeNoticePopupView.OrderChangeConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                    int type = user.getRoleCate();
                    switch (type) {
                        case 1:
                            OrderSheetActivity.startWithSelected(OrderSureActivity.this, joinType, selectedFoods);
                            break;
                        case 2:
                            OrderSheetActivity.startWithRestaurant(OrderSureActivity.this, joinType, selectedFoods, rid);
                            break;
                    }
                }
            });
            orderChangeNoticePopup = (OrderChangeNoticePopupView) new XPopup.Builder(OrderSureActivity.this)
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
                    .asCustom(changeNoticePopupView)
                    .show();
        }
    }


    /**
     * First step of the edit chain. It fetches the table list and, only if that succeeds, asks for
     * the order's edit data with the given parameters. It mirrors loadCheckData, including the
     * failure handling.
     */
    private void loadModifyData(final int oid,
                                final String foodJson,
                                final int vip_flag,
                                final ActivityBean activityBean,
                                final int server_count) {
        refreshFoodList = true;
        showLoading();
        Flowable<TableDataBean> tableListObservable = ApiClient.getInstance()
                .getApiService()
                .getTableList()
                .compose(RxSchedulers.<TableDataBean>ioToMainTransformer());
        addDisposable(
                tableListObservable
                        .subscribeWith(new ApiCallback<TableDataBean>() {

                            @Override
                            public void onSuccess(TableDataBean model) {
                                tableList = model.table_list;
                                requestEditData(oid, foodJson, vip_flag, activityBean, server_count);
                            }

                            @Override
                            public void onFail(int errorCode, String msg) {
                                dismissLoading();
                                setLoadingState(2);
                                checkVipDiscount = false;
                                checkActivityDiscount = false;
                                delegateAdapter.notifyDataSetChanged();
                                if (errorCode >= 300 && errorCode < 400) {
                                    ToastUtils.show(msg);
                                } else {
                                    ToastUtils.show("加载失败，请重试");
                                }
                            }
                        }));
    }

    /**
     * 根据oid 获取编辑基本信息
     */
    private void requestEditData(final int oid,
                                 String foodJson,
                                 int vip_flag,
                                 final ActivityBean activityBean,
                                 int service_count) {
        Flowable<OrderEditDataBean> orderEditObservable = ApiClient.getInstance()
                .getApiService()
                .getEditData(oid,
                        foodJson,
                        vip_flag,
                        activityBean.id,
                        service_count);

        addDisposable(
                orderEditObservable.compose(RxSchedulers.<OrderEditDataBean>ioToMainTransformer())
                        .subscribeWith(new ApiCallback<OrderEditDataBean>() {

                            @Override
                            public void onSuccess(OrderEditDataBean model) {
                                dismissLoading();
                                //获取当前选中餐号
                                selectedTable = model.table;
                                // A title_id of 0 means the order has no table, so the prompt text
                                // is shown instead of a name.
                                if (selectedTable.title_id == 0) {
                                    selectedTableOption = null;//请选择餐号
                                } else {
                                    selectedTableOption = new OptionPickerBean(selectedTable.title_id + "", selectedTable.title_name);//默认显示
                                }

                                editOrderInfo = model.order_info;
                                foodList = model.food_list;
                                vipCardInfo = model.vip_card_info;//会员卡数据
                                activityInfo = model.activity_info;//优惠活动
                                serviceRechargeInfo = model.service_recharge_info;//次数充值
                                orderRes = model.res;//余额


                                // The order's own customer is used, which is why the customer row
                                // cannot be changed in modify mode.
                                selectedCustomer = new CustomerBean();
                                selectedCustomer.user_id = editOrderInfo.user_id;
                                selectedCustomer.user_nickname = editOrderInfo.user_name;

                                selectedActivity = activityBean;//切换活动

                                if (activityInfo.is_use == 0) {
                                    selectedActivity = new ActivityBean(0, "");
                                }

                                serviceCount = serviceRechargeInfo.count;//服务次数
                                vipFlag = vipCardInfo.is_use;//会员卡
                                // Runs after the table has been taken from the response, so a
                                // pending reset still wins over the stored table.
                                if (resetTableSelection) {
                                    resetTableSelection = false;
                                    selectedTableOption = null;//重置餐号选择
                                }

                                OrderSureActivity.this.rv_order_sure.setVisibility(View.VISIBLE);
                                OrderSureActivity.this.bt_sure.setVisibility(View.VISIBLE);

                                if (checkVipDiscount) {
                                    checkVipDiscount = false;
                                    double money = Double.valueOf(vipCardInfo.discount_price);
                                    if (vipCardInfo.has_card == 1 && vipCardInfo.is_use == 1 && money == 0) {
                                        ToastUtils.show(vipCardInfo.error_msg);
                                    }
                                }
                                if (checkActivityDiscount) {
                                    checkActivityDiscount = false;
                                    double money = Double.valueOf(activityInfo.discount_price);
                                    if (activityInfo.is_use == 1 && money == 0 && !StringUtils.isEmpty(activityInfo.error_msg)) {
                                        ToastUtils.show(activityInfo.error_msg);
                                    }
                                }

                                //备注首次显示
                                if (isModifyOrder && firstShowRemark) {
                                    firstShowRemark = false;
                                    remark = editOrderInfo.remark;
                                }

                                delegateAdapter.notifyDataSetChanged();

                                setLoadingState(0);
                            }

                            @Override
                            public void onFail(int errorCode, String msg) {
                                dismissLoading();
                                setLoadingState(2);
                                checkVipDiscount = false;
                                checkActivityDiscount = false;
                                delegateAdapter.notifyDataSetChanged();
                                if (errorCode >= 300 && errorCode < 400) {
                                    ToastUtils.show(msg);
                                } else {
                                    ToastUtils.show("加载失败，请重试");
                                }
                            }
                        }));
    }

    /**
     * 修改订单
     */
    private void submitModifyOrder(int oid,
                                   String foodJson,
                                   int vip_flag,
                                   int activity_id,
                                   int server_count,
                                   String tableId,
                                   String remark,
                                   String res_money,
                                   int num) {
        // On success, listeners implementing EmptyCallbacks receive onPositionSelected(200), and
        // the same delayed navigation as for a new order follows.
        showLoading();
        Flowable<OrderModifyBean> modifyOrderObservable = ApiClient.getInstance()
                .getApiService()
                .modifyOrder(oid,
                        foodJson,
                        vip_flag,
                        activity_id,
                        server_count,
                        tableId,
                        remark,
                        res_money, num);
        addDisposable(
                modifyOrderObservable.compose(RxSchedulers.<OrderModifyBean>ioToMainTransformer())
                        .subscribeWith(new ApiCallback<OrderModifyBean>() {

                            @Override
                            public void onSuccess(final OrderModifyBean model) {
                                waitingOrderResponse = true;
                                dismissLoading();
                                ToastUtils.show("修改订单成功");

                                for (Object ob : ListenerRegistry.getInstance().getListeners()) {
                                    if (ob instanceof EmptyCallbacks) {
                                        EmptyCallbacks cb = (EmptyCallbacks) ob;
                                        cb.onPositionSelected(200);//传值通知
                                    }
                                }

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitingOrderResponse = false;
                                        finish();
                                        OrderStateActivity.start(OrderSureActivity.this, model.oid, joinType, isModifyOrder);
                                    }
                                }, 1500L);
                            }

                            @Override
                            public void onFail(int errorCode, String msg) {
                                dismissLoading();
                                // The toast is shown for every failure before the error code
                                // decides what happens next.
                                if (errorCode >= 300 && errorCode < 400) {
                                    ToastUtils.show(msg);
                                } else {
                                    ToastUtils.show("加载失败，请重试");
                                }
                                // For codes 360, 393, 395 and 368, the screen closes, the state
                                // screen opens for this order, and the code itself is forwarded to
                                // listeners through onPositionSelected.
                                if (errorCode == 360
                                        || errorCode == 393
                                        || errorCode == 395
                                        || errorCode == 368) {
                                    finish();
                                    OrderStateActivity.start(OrderSureActivity.this, orderId, joinType, isModifyOrder);
                                    for (Object ob : ListenerRegistry.getInstance().getListeners()) {
                                        if (ob instanceof EmptyCallbacks) {
                                            EmptyCallbacks cb = (EmptyCallbacks) ob;
                                            cb.onPositionSelected(errorCode);
                                        }
                                    }
                                } else {
                                    //重新获取数据
                                    switch (errorCode) {
                                        // Codes 366 and 367 reload the edit data with the current
                                        // choices, so the screen shows the server's updated
                                        // figures. Any other code leaves the screen as it is.
                                        case 366:
                                        case 367:
                                            loadModifyData(orderId, buildFoodJson(), vipFlag, selectedActivity, serviceCount);
                                            break;
                                    }
                                }
                            }
                        }));
    }


    /**
     * Nothing to do here; the screen is built in onPostCreate.
     */
    @Override
    protected void initView() {

    }

    /**
     * 重置等待状态
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag on every resume re-enables back even if a pending navigation has not
        // run yet.
        waitingOrderResponse = false;
    }

    @Override
    public void onBackPressed() {
        // While a submit is waiting to navigate, the back key is swallowed.
        if (!waitingOrderResponse) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_sure;
    }


    /**
     * Assigned when the remark section binds. Until then it is null and scrollToShowView returns
     * early.
     */
    private RelativeLayout remarkView;
}
