/*
 * Runs the food ordering screen, with a left list of categories and a right list of foods under
 * pinned headers, kept in step by click and scroll listeners. A cart badge, a total price and a
 * submit button all read the shared selectedFoods list. initView picks one of three loads: the
 * plain order sheet, a restaurant list followed by that restaurant's sheet, or an existing order
 * being modified. Each load rebuilds leftTitles and rightItems, may restore earlier selections,
 * and then binds the adapters on the UI thread. The add, remove and set paths each update both the
 * chosen FoodBean and the ParentFoodBean found by id through rightAdapter.getParentsById, then
 * refresh badge, button and price. Popups for specs, weights, the cart and restaurant switching
 * feed back into those same paths, and submit hands selectedFoods to OrderSureActivity.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.FoodAttrBean;
import com.yb315.ct.bean.FoodBean;
import com.yb315.ct.bean.FoodByOrderChangeBean;
import com.yb315.ct.bean.FoodOrderSheetBean;
import com.yb315.ct.bean.FoodOrderSheetByOrderBean;
import com.yb315.ct.bean.FoodOrderSheetByOrderDataBean;
import com.yb315.ct.bean.FoodOrderSheetDataBean;
import com.yb315.ct.bean.ParentFoodBean;
import com.yb315.ct.bean.RestaurantBean;
import com.yb315.ct.bean.RestaurantDataBean;
import com.yb315.ct.bean.SheetFoodLeftTitleBean;
import com.yb315.ct.listener.EmptyCallbacks;
import com.yb315.ct.listener.ListenerRegistry;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.CommonUtils;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.NumberUtils;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.util.StringUtils;
import com.yb315.ct.ui.dialog.OrderSheetPartShadowPopupView;
import com.yb315.ct.ui.dialog.OrderSheetSpecPopupView;
import com.yb315.ct.ui.dialog.OrderSheetWeightPopupView;
import com.yb315.ct.ui.dialog.ShareholderPopupView;
import com.yb315.ct.ui.dialog.ShopNamePartShadowPopupView;
import com.yb315.ct.ui.dialog.TitleContentPopupView;
import com.yb315.ct.ui.doublelist.FoodSection;
import com.yb315.ct.ui.doublelist.LeftAdapter;
import com.yb315.ct.ui.doublelist.PinnedAdapter;
import com.yb315.ct.ui.doublelist.PinnedHeaderListview;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Screen whose state lives in fields shared by the load callbacks, the list listeners and the
 * popups. user.getRoleCate() decides the title, the load path and the submit target, and only the
 * values 1 and 2 are handled.
 */
public class OrderSheetActivity extends BaseActivity {

    @BindView(R.id.lv_left_view)
    ListView lv_left_view;
    @BindView(R.id.lv_right_view)
    PinnedHeaderListview lv_right_view;
    @BindView(R.id.bt_sure)
    Button bt_sure;
    @BindView(R.id.tv_total_price)
    TextView tv_total_price;
    /**
     * Anchor view for the count badge created in initBadge.
     */
    @BindView(R.id.rl_shop_count)
    RelativeLayout rl_shop_count;
    /**
     * Clicking it toggles the cart popup, and the spec and weight popups are also anchored to it.
     */
    @BindView(R.id.ly_shop_cart)
    LinearLayout ly_shop_cart;

    /**
     * Stays null until initBadge runs, which is why refreshBadge checks for null.
     */
    private Badge badgeView;

    /**
     * 左侧列表数据
     **/
    private List<SheetFoodLeftTitleBean> leftTitles = new ArrayList();

    /**
     * 右侧列表数据
     **/
    private ArrayList<FoodSection> rightItems = new ArrayList<>();

    /**
     * Cart popup, kept so that a second tap on the cart dismisses it and so that the cart
     * callbacks can redraw its adapter.
     */
    private OrderSheetPartShadowPopupView partPopup;
    /**
     * Restaurant picker shown under the title; it is toggled the same way as the cart popup.
     */
    private ShopNamePartShadowPopupView shopNamePopup;
    /**
     * Spec chooser; a second request while it is showing dismisses it instead of opening another.
     */
    private OrderSheetSpecPopupView specPopup;
    /**
     * Weight entry popup, toggled like the spec chooser.
     */
    private OrderSheetWeightPopupView weightPopup;

    /**
     * Its getParentsById map is how every add, remove and set finds the ParentFoodBean that totals
     * a food across all its variants.
     */
    private PinnedAdapter rightAdapter;
    private LeftAdapter leftAdapter;

    /**
     * True only when started through startForModify; it switches loading to loadModifiedOrder and
     * submit to OrderSureActivity.startModify.
     */
    private boolean modifyOrder;
    /** 待修改订单id **/
    private int orderId = -1;

    /** 重新选菜时原有的菜品数据 **/
    private ArrayList<FoodBean> returnSelectFoods;

    /**
     * Shared by both list listeners: the left click handler stores a right-list row in it, while
     * rightScrollListener stores a left-list position in it.
     */
    private int selectedLeftIndex; // 选中的左侧选项
    /**
     * Cart contents. The same list object is handed to the cart popup and to OrderSureActivity, so
     * entries changed here are what they see.
     */
    private ArrayList<FoodBean> selectedFoods = new ArrayList<>(); // 选中的菜品
    /**
     * Restaurant currently loaded. It is set only on the restaurant-sheet path and is read for the
     * title, the picker and the role-2 submit.
     */
    private RestaurantBean restaurant;
    /**
     * Restaurant list from getOrderRestaurants, offered to the user by the picker.
     */
    private List<RestaurantBean> restaurants;
    /**
     * Restaurant requested on the role-2 path. When StringUtils.isEmpty reports it empty, the
     * user's own restaurant id is requested instead.
     */
    private String restaurantId = ""; // 重新选菜需要显示所选商户

    /**
     * Singleton registry. cartListener is registered in initView and removed in onDestroy so the
     * registry stops calling back into a destroyed activity.
     */
    private ListenerRegistry<EmptyCallbacks> listenerRegistry;
    /**
     * Direction of the arrow beside the title; it changes only through updateArrow(boolean).
     */
    private boolean arrowUp;
    /**
     * Read from the launch Intent and passed unchanged to every OrderSureActivity start.
     */
    private int joinType;
    /**
     * Read from startForModify and passed on only in the modify submit.
     */
    private int changeNum;

    /**
     * Plain launch with an empty cart. With no restaurant id set, the role-2 path loads the user's
     * own restaurant.
     */
    public static void start(Context context, int joinType) {
        Intent intent = new Intent(context, OrderSheetActivity.class);
        intent.putExtra("EXTRA_JOIN_TYPE", joinType);
        context.startActivity(intent);
    }

    /**
     * Launch that restores a previous cart: restoreSelection matches these foods against the
     * freshly loaded sheet.
     */
    public static void startWithSelected(Context context, int joinType, ArrayList<FoodBean> foods) {
        Intent intent = new Intent(context, OrderSheetActivity.class);
        intent.putExtra("EXTRA_JOIN_TYPE", joinType);
        intent.putExtra("EXTRA_RETURN_SELECT_DATAS", foods);
        context.startActivity(intent);
    }

    /**
     * Same as startWithSelected, but rid also fixes which restaurant's sheet the role-2 path
     * requests.
     */
    public static void startWithRestaurant(Context context, int joinType, ArrayList<FoodBean> foods, String rid) {
        Intent intent = new Intent(context, OrderSheetActivity.class);
        intent.putExtra("EXTRA_JOIN_TYPE", joinType);
        intent.putExtra("EXTRA_RETURN_SELECT_DATAS", foods);
        intent.putExtra("EXTRA_RID", rid);
        context.startActivity(intent);
    }

    /**
     * Launch for editing order oid. initView then takes the loadModifiedOrder path, which rebuilds
     * the cart from the order itself and ignores return foods and restaurant id.
     */
    public static void startForModify(Context context, int oid, boolean isModify, int changeNum, int joinType) {
        Intent intent = new Intent(context, OrderSheetActivity.class);
        intent.putExtra("EXTRA_OID", oid);
        intent.putExtra("EXTRA_IS_MODIFY_ORDER", isModify);
        intent.putExtra("EXTRA_CHANGE_NUM", changeNum);
        intent.putExtra("EXTRA_JOIN_TYPE", joinType);
        context.startActivity(intent);
    }

    /**
     * White status bar with dark text that fits system windows.
     */
    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Dark status-bar text is only honored from API 23 (M) on, so earlier versions get a 0.3
        // alpha tint instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_sheet;
    }

    /**
     * Sets up the title by role, creates the badge, adapters and listeners, and only then reads
     * the launch extras and starts loading. initAdapters must run before initListeners, because
     * initListeners registers the food click listener on rightAdapter. The submit button starts
     * disabled because selectedFoods is still empty.
     */
    @Override
    protected void initView() {
        listenerRegistry = ListenerRegistry.getInstance();
        // Lets an external reset clear this cart through cartListener.onReset.
        listenerRegistry.register(cartListener);

        // Role 1 gets a plain title. Role 2 gets the restaurant name, a record icon and a down
        // arrow, and for role 2 a title click opens the restaurant picker. Any other role gets no
        // title here.
        switch (user.getRoleCate()) {
            case 1:
                showTitle("点餐", false);
                break;
            case 2:
                showTitle(user.getRestaurantName() + "点餐", false);
                setRightIconListener(R.mipmap.icon_shareholder_record, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点餐记录
                        OrderRecordActivity.launch(OrderSheetActivity.this, false);
                    }
                });
                arrowUp = false;
                updateArrow();
                break;
        }

        // Back icon just closes the screen; nothing is saved.
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Badge, adapters and listeners must exist before the refresh calls below use them.
        initBadge();
        initAdapters();
        initListeners();

        refreshSubmitButton();
        refreshTotalPrice();

        // Extras are read after the views are ready, because both load paths show loading state
        // and later bind the adapters.
        Intent intent = getIntent();
        joinType = intent.getIntExtra("EXTRA_JOIN_TYPE", 0);
        modifyOrder = intent.getBooleanExtra("EXTRA_IS_MODIFY_ORDER", false);
        orderId = intent.getIntExtra("EXTRA_OID", -1);
        changeNum = intent.getIntExtra("EXTRA_CHANGE_NUM", 0);
        returnSelectFoods = (ArrayList<FoodBean>) intent.getSerializableExtra("EXTRA_RETURN_SELECT_DATAS");
        restaurantId = intent.getStringExtra("EXTRA_RID");
        // The modify path builds the sheet and the cart from one order request; every other launch
        // goes through the role-based loadData.
        if (modifyOrder) {
            loadModifiedOrder();
        } else {
            loadData();
        }
    }

    /**
     * Swaps the drawable beside the title to match arrowUp.
     */
    private void updateArrow() {
        setRightDrawable(titleView, getResources().getDrawable(
                arrowUp ? R.mipmap.icon_up_arrow : R.mipmap.icon_down_arrow));
    }

    private void setRightDrawable(TextView rightTitleView, Drawable arrow) {
        rightTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        // Keeps a 7dp gap between the title text and the arrow.
        rightTitleView.setCompoundDrawablePadding(DensityUtils.dp2px(this, 7));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener that initView registered, so the singleton registry drops this
        // activity.
        listenerRegistry.unregister(cartListener);
    }

    /**
     * Registry callback. onReset clears every count, and notifyDataSetChanged follows because
     * clearCart itself does not redraw the right list.
     */
    private EmptyCallbacks cartListener = new EmptyCallbacks() {
        @Override
        public void onReset() {
            clearCart();
            rightAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Runs when a new Intent reaches this existing instance. Only the return foods and restaurant
     * id are read again, so joinType, the modify flag and orderId keep their earlier values, and
     * loading always goes through loadData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        returnSelectFoods = (ArrayList<FoodBean>) intent.getSerializableExtra("EXTRA_RETURN_SELECT_DATAS");
        restaurantId = intent.getStringExtra("EXTRA_RID");
        reloadData();
    }

    /**
     * Resets the cart and reloads the sheet for the new return foods and restaurant.
     */
    private void reloadData() {
        // A fresh empty list makes badge, button and price read zero while the sheet reloads; the
        // ParentFoodBean counts come back from new data in buildSheetFromData.
        selectedFoods = new ArrayList<>();

        refreshSubmitButton();
        refreshTotalPrice();
        refreshBadge();

        loadData();
    }

    /**
     * Binds the badge to the top-right corner of the cart count area.
     */
    private void initBadge() {
        badgeView = new QBadgeView(this).bindTarget(rl_shop_count);
        badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
        badgeView.setBadgeTextSize(11f, true); // 设置badge文本大小
        badgeView.setBadgePadding(3f, true); // 设置badge内容与边界的间距
        badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.color_FFA847));
        // With an empty cart this hides the badge at once.
        refreshBadge();
    }

    /**
     * The right list has a pinned header that shows the current section title as it scrolls.
     */
    private void initAdapters() {
        leftAdapter = new LeftAdapter(this);
        lv_left_view.setAdapter(leftAdapter);

        rightAdapter = new PinnedAdapter(this);
        lv_right_view.setAdapter(rightAdapter);

        lv_right_view.setPinnedHeaderView(createPinnedHeader());
    }

    /**
     * Called only from the load callbacks, once leftTitles and rightItems have been rebuilt.
     */
    private void bindAdapterData() {
        leftAdapter.setTitles(leftTitles);
        rightAdapter.setSections(rightItems);
    }

    /**
     * Builds the 50dp text view used as the pinned section header, styled like the section rows.
     */
    private View createPinnedHeader() {
        TextView pinnedView = new TextView(this);
        pinnedView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 50)));
        pinnedView.setGravity(Gravity.CENTER_VERTICAL);
        pinnedView.setBackgroundColor(getResources().getColor(R.color.color_F8F8F8));
        pinnedView.setTextSize(16f);
        pinnedView.setTextColor(getResources().getColor(R.color.color_333333));
        pinnedView.setPadding(DensityUtils.dp2px(this, 10), 0, 0, 0);

        return pinnedView;
    }

    /**
     * Wires list syncing, food add and remove, retry, and the title click.
     */
    private void initListeners() {
        lv_right_view.setOnScrollListener(rightScrollListener);

        lv_left_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored until a sheet has loaded.
                if (rightItems.size() > 0) {
                    // Swaps in restoreScrollListener so the scroll caused by setSelection does not
                    // move the left highlight; that listener puts rightScrollListener back once
                    // scrolling goes idle.
                    lv_right_view.setOnScrollListener(restoreScrollListener);
                    // Finds the first right row whose section key equals the clicked category's
                    // typeId; with no match, selectedLeftIndex keeps its old value. Example: rows
                    // keyed 7, 7, 7, 9 and a click on the title with typeId 9 jump to row 3.
                    for (int i = 0; i < rightItems.size(); i++) {
                        if (leftTitles.get(position).typeId == rightItems.get(i).getKey()) {
                            selectedLeftIndex = i;
                            break;
                        }
                    }
                    lv_right_view.setSelection(selectedLeftIndex);
                    leftAdapter.setSelectedPosition(position);
                }
            }
        });

        // Plus and minus on a right-list row route into the add and remove rules below.
        rightAdapter.setOnFoodClickListener(new PinnedAdapter.OnFoodClickListener() {
            @Override
            public void onAddClick(FoodBean foodBean) {
                addFood(foodBean);
            }

            @Override
            public void onDeleteClick(FoodBean foodBean) {
                removeFood(foodBean);
            }
        });

        // Retry after a failed load reruns the role-based loadData, even on the modify path.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only role 2 can switch restaurants from the title.
                if (user.getRoleCate() == 2) {
                    showShopNamePopup();
                }
            }
        });
    }

    /**
     * Raw sum of all counts, weights included. It decides whether a price is computed and whether
     * the cart popup opens or closes. Example: 2 portions plus 0.5 by weight give 2.5.
     */
    private double getTotalCount() {
        double totalCount = 0;
        for (FoodBean foodBean : selectedFoods) {
            totalCount += foodBean.count;
        }
        return totalCount;
    }

    /**
     * Count shown on the badge. unit_type 1 entries add their count, unit_type 2 entries add 1
     * each whatever their weight, and other types add nothing. The cart above gives 2 + 1 = 3.
     */
    private double getTotalUnitCount() {
        double totalCount = 0;
        for (FoodBean foodBean : selectedFoods) {
            switch (foodBean.unit_type) {
                case 1:
                    totalCount += foodBean.count;
                    break;
                case 2:
                    totalCount += 1;
                    break;
            }
        }
        return totalCount;
    }

    // 增加商品
    private void addFood(FoodBean foodBean) {
        // Foods with specs always go through the spec popup, which later calls addFoodCount with
        // the chosen variant and quantity.
        if (foodBean.attr != null && foodBean.attr.size() > 0) {
            showSpecPopup(foodBean);
            return;
        }

        // unit_type 1 adds one portion directly, unit_type 2 asks for a quantity in the weight
        // popup, and any other unit type does nothing.
        switch (foodBean.unit_type) {
            case 1:
                incrementFood(foodBean);
                break;
            case 2:
                showWeightPopup(foodBean);
                break;
        }
    }

    /**
     * Adds one unit. A food whose id is not in getParentsById is silently ignored.
     */
    private void incrementFood(FoodBean foodBean) {
        ParentFoodBean parentFoodBean = rightAdapter.getParentsById().get(foodBean.id);
        if (parentFoodBean != null) {
            // The cap applies to the parent total, which covers every variant of the food.
            // Example: a parent at 4999.5 refuses the add, and no count changes.
            if (parentFoodBean.count + 1 > 5000) {
                ToastUtils.show("数量大于5000");
                return;
            }
            // Counts are kept to one decimal so fractional weights stay comparable.
            parentFoodBean.count = NumberUtils.round(parentFoodBean.count + 1, 1);

            // indexOf depends on FoodBean equality. When an equal entry is already in the cart,
            // that entry is the one incremented rather than the passed object, so the cart never
            // holds two equal entries.
            int index = selectedFoods.indexOf(foodBean);
            if (index == -1) {
                selectedFoods.add(foodBean);
            } else {
                foodBean = selectedFoods.get(index);
            }

            foodBean.count = NumberUtils.round(foodBean.count + 1, 1);
            rightAdapter.notifyDataSetChanged();

            refreshBadge();
            refreshSubmitButton();
            refreshTotalPrice();
        }
    }

    /**
     * Same steps as incrementFood, but with an amount from the spec or weight popup. Example: a
     * parent at 2.0 plus 0.3 becomes 2.3, and the matching cart entry grows by the same 0.3.
     */
    private void addFoodCount(FoodBean foodBean, double count) {
        ParentFoodBean parentFoodBean = rightAdapter.getParentsById().get(foodBean.id);
        if (parentFoodBean != null) {
            // Rejects the whole amount if it would push the parent total past 5000; no partial add
            // is made.
            if (parentFoodBean.count + count > 5000) {
                ToastUtils.show("数量大于5000");
                return;
            }
            parentFoodBean.count = NumberUtils.round(parentFoodBean.count + count, 1);

            int index = selectedFoods.indexOf(foodBean);
            if (index == -1) {
                selectedFoods.add(foodBean);
            } else {
                foodBean = selectedFoods.get(index);
            }

            foodBean.count = NumberUtils.round(foodBean.count + count, 1);
            rightAdapter.notifyDataSetChanged();

            refreshBadge();
            refreshSubmitButton();
            refreshTotalPrice();
        }
    }

    // 删除商品
    private void removeFood(FoodBean foodBean) {
        // 多规格商品只能在已选商品中删减
        if (foodBean.attr != null && foodBean.attr.size() > 0) {
            ToastUtils.show("多规格商品删减请在已选商品中删减");
            return;
        }

        // Only foods without specs reach here from the right list. The cart popup's onRemove calls
        // decrementFood directly, which is how spec variants are reduced.
        decrementFood(foodBean);
    }

    /**
     * Removes one unit, or the whole remainder when the count is a fraction below 1. Example: a
     * count of 0.4 takes 0.4 off the parent and ends at 0, while a count of 2.4 ends at 1.4 with
     * the parent reduced by 1.
     */
    private void decrementFood(FoodBean foodBean) {
        ParentFoodBean parentFoodBean = rightAdapter.getParentsById().get(foodBean.id);
        if (parentFoodBean != null) {
            double decrement = 1;
            if (foodBean.count > 0 && foodBean.count < 1) {
                decrement = foodBean.count;
                foodBean.count = 0;
            } else {
                foodBean.count = NumberUtils.round(foodBean.count - 1, 1);
            }
            parentFoodBean.count = NumberUtils.round(parentFoodBean.count - decrement, 1);
            // Keeps the parent total from going negative when entries drift apart.
            if (parentFoodBean.count <= 0) {
                parentFoodBean.count = 0;
            }
            rightAdapter.notifyDataSetChanged();

            // Only an exact 0 removes the entry. The sub-1 branch sets 0 directly and whole steps
            // are rounded, so a count of 1.4 goes to 0.4 and then to 0.
            if (foodBean.count == 0) {
                selectedFoods.remove(foodBean);
            }

            refreshBadge();
            refreshSubmitButton();
            refreshTotalPrice();
        }
    }

    /**
     * Zeros every parent and every cart entry, then empties the list. The right list is not
     * redrawn here, so callers call rightAdapter.notifyDataSetChanged.
     */
    private void clearCart() {
        for (Map.Entry<Integer, ParentFoodBean> entry : rightAdapter.getParentsById().entrySet()) {
            ParentFoodBean value = entry.getValue();
            if (value != null) {
                value.count = 0;
            }
        }
        // Entries are zeroed before clear because the same objects are still referenced by the
        // right list's rows.
        for (FoodBean item : selectedFoods) {
            item.count = 0;
        }
        selectedFoods.clear();
        refreshBadge();
        refreshTotalPrice();
        refreshSubmitButton();
    }

    /**
     * Sets an entry to an absolute quantity from the cart popup and moves the parent by the
     * difference. Example: an entry at 2 set to 5 gives a difference of 3, so a parent at 4
     * becomes 7.
     */
    public void setFoodCount(FoodBean foodBean, double count) {
        ParentFoodBean parentFoodBean = rightAdapter.getParentsById().get(foodBean.id);
        if (parentFoodBean != null) {
            // The cap is checked on the parent total after the change; if it would exceed 5000,
            // nothing changes.
            double difference = count - foodBean.count;
            if (parentFoodBean.count + difference > 5000) {
                ToastUtils.show("数量大于5000");
                return;
            }

            parentFoodBean.count = NumberUtils.round(parentFoodBean.count + difference, 1);
            foodBean.count = NumberUtils.round(count, 1);
            rightAdapter.notifyDataSetChanged();

            // Setting a quantity of 0 removes the entry from the cart.
            if (foodBean.count == 0) {
                selectedFoods.remove(foodBean);
            }

            refreshBadge();
            refreshSubmitButton();
            refreshTotalPrice();
        }
    }

    /**
     * Shows the value from getTotalUnitCount, formatted by NumberUtils.format.
     */
    private void refreshBadge() {
        if (badgeView != null) {
            double totalCount = getTotalUnitCount();
            // Above 99 the badge reads "99+", for example with 120 portions.
            badgeView.setBadgeText(totalCount > 99 ? "99+" : "" + NumberUtils.format(totalCount));
            // An empty cart hides the badge.
            if (totalCount == 0) {
                badgeView.hide(false);
            }
        }
    }

    /**
     * Sums price × count over the cart, with the price parsed from the FoodBean's price string,
     * then rounds to two decimals. Example: "12.5" × 2 plus "3" × 1.5 gives 29.5. The loop is
     * skipped when the total count is 0.
     */
    private void refreshTotalPrice() {
        double totalCount = getTotalCount();
        double totalPrice = 0;
        if (totalCount > 0) {
            double price;
            for (FoodBean foodBean : selectedFoods) {
                // Double.parseDouble throws NumberFormatException unless the price string is
                // numeric.
                price = Double.parseDouble(foodBean.price);
                totalPrice += price * foodBean.count;
            }
        }
        // Rounding to two decimals keeps floating-point sums such as 0.1 + 0.2 from showing extra
        // digits.
        totalPrice = NumberUtils.round(totalPrice, 2);
        tv_total_price.setText(NumberUtils.format(totalPrice));
    }

    /**
     * The cart area toggles the cart popup; the submit button is enabled only while the cart has
     * entries.
     */
    @OnClick({R.id.ly_shop_cart, R.id.bt_sure})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_shop_cart:
                showCartPopup();
                break;
            case R.id.bt_sure:
                // The modify submit carries the order id and changeNum so OrderSureActivity edits
                // that order instead of creating a new one.
                if (modifyOrder) {
                    OrderSureActivity.startModify(this, selectedFoods, orderId, true, changeNum, joinType);
                } else {
                    switch (user.getRoleCate()) {
                        case 1:
                            OrderSureActivity.start(this, selectedFoods, joinType);
                            break;
                        case 2:
                            // Role 2 submits for the restaurant currently loaded, which can differ
                            // from the user's own after a switch.
                            OrderSureActivity.startWithRid(this, selectedFoods, joinType, restaurant.restaurant_id);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * A second tap closes an open cart popup; otherwise the popup opens only when the total count
     * is above 0.
     */
    private void showCartPopup() {
        if (partPopup != null && partPopup.isShow()) {
            partPopup.dismiss();
            partPopup = null;
        } else {
            if (getTotalCount() > 0) {
                partPopup = (OrderSheetPartShadowPopupView) new XPopup.Builder(this)
                        .atView(ly_shop_cart)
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
                        .asCustom(new OrderSheetPartShadowPopupView(this, selectedFoods))
                        .show();
                // The popup was given the selectedFoods list itself, so each callback below
                // changes activity state first and then only asks the popup's adapter to redraw.
                partPopup.setOnSheetFoodListener(new OrderSheetPartShadowPopupView.OnFoodListener() {
                    @Override
                    public void onAdd(FoodBean bean) {
                        incrementFood(bean);
                        // The popup's own "+" uses the one-unit rule of the right list, cap
                        // included.
                        partPopup.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onRemove(FoodBean bean) {
                        decrementFood(bean);
                        partPopup.getAdapter().notifyDataSetChanged();
                        // Removing an entry can shrink the list, so the popup resizes.
                        partPopup.updateHeight();
                        // The popup closes by itself once the cart is empty.
                        if (getTotalCount() == 0) {
                            partPopup.dismiss();
                        }
                    }

                    @Override
                    public void onClear() {
                        // Clearing asks for confirmation before anything is zeroed.
                        confirmClearCart();
                    }

                    @Override
                    public void onQuantity(FoodBean bean, double quantity) {
                        setFoodCount(bean, quantity);
                        partPopup.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Confirmation dialog with only the title "清空购物车" (clear cart).
     */
    private void confirmClearCart() {
        TitleContentPopupView titleContentPopupView = new TitleContentPopupView(this);
        titleContentPopupView.setTitleAndContent("清空购物车", "");
        titleContentPopupView.hideContentView();
        // Confirm clears all counts, redraws the right list and closes the cart popup; no cancel
        // listener is set.
        titleContentPopupView.setListeners(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                clearCart();
                rightAdapter.notifyDataSetChanged();
                partPopup.dismiss();
            }
        }, null);
        new XPopup.Builder(OrderSheetActivity.this)
                .asCustom(titleContentPopupView)
                .show();
    }

    /**
     * The submit button is enabled only for a non-empty cart, and its background changes to match.
     */
    private void refreshSubmitButton() {
        if (selectedFoods.size() > 0) {
            bt_sure.setEnabled(true);
            bt_sure.setBackground(getResources().getDrawable(R.drawable.selector_0dp));
        } else {
            bt_sure.setEnabled(false);
            bt_sure.setBackground(getResources().getDrawable(R.drawable.shape_color_fcd297));
        }
    }

    /**
     * Shows loading, then picks the path by role. Role 1 loads the single order sheet; role 2
     * loads the restaurants and then the sheet for restaurantId.
     */
    private void loadData() {
        showLoading();
        showLoadingState();
        switch (user.getRoleCate()) {
            case 1:
                loadOrderSheet();
                break;
            case 2:
                loadRestaurantAndSheet(restaurantId, false);
                break;
        }
    }

    /**
     * Role-1 load: one request for the order sheet.
     */
    private void loadOrderSheet() {
        addDisposable(ApiClient.getInstance().getApiService()
                .getFoodOrderSheet()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<FoodOrderSheetDataBean>() {
                    @Override
                    public void onSuccess(FoodOrderSheetDataBean bean) {
                        // List data and the restored selection are built in onSuccess; views are
                        // touched only inside the runOnUiThread block.
                        buildSheetFromData(bean);
                        restoreSelection();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                bindAdapterData();
                                // Refreshes only when a previous cart was passed in and something
                                // was restored. Otherwise badge, price and button keep the
                                // empty-cart state set by initView or reloadData.
                                if (returnSelectFoods != null) {
                                    if (getTotalCount() > 0) {
                                        refreshTotalPrice();
                                        refreshSubmitButton();
                                        refreshBadge();
                                    }
                                }
                                // State 0 after a successful load.
                                setLoadingState(0);
                            }
                        });
                    }

                    @Override
                    public void onFail(final int code, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // State 2 after a failed load, which leaves the retry path
                                // available.
                                setLoadingState(2);
                                // Codes 300–399 and 3000–3999 show the server's message. Any other
                                // failure shows the generic "加载失败，请重试" (load failed, please
                                // retry).
                                if ((code >= 300 && code < 400) || (code >= 3000 && code < 4000)) {
                                    ToastUtils.show(msg);
                                } else {
                                    ToastUtils.show("加载失败，请重试");
                                }
                            }
                        });
                    }
                })
        );
    }

    /**
     * Makes two chained requests: the restaurant list, then the sheet of rid. resetFood is true
     * when switching restaurants, and the cart is then emptied after the new sheet binds.
     */
    private void loadRestaurantAndSheet(final String rid, final boolean resetFood) {
        addDisposable(ApiClient.getInstance().getApiService()
                .getOrderRestaurants()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<RestaurantDataBean>() {
                    @Override
                    public void onSuccess(RestaurantDataBean bean) {
                        // Example: an empty rid with the user's restaurant id 12 requests the
                        // sheet for "12".
                        String requestRid = StringUtils.isEmpty(rid) ? "" + user.getRestaurantId() : rid;
                        // Stored for the picker and for resolving rid below.
                        restaurants = bean.restaurant_list;

                        addDisposable(ApiClient.getInstance().getApiService()
                                .getRestaurantFoodOrderSheet(requestRid)
                                .compose(RxSchedulers.ioToMainTransformer())
                                .subscribeWith(new ApiCallback<FoodOrderSheetDataBean>() {
                                    @Override
                                    public void onSuccess(FoodOrderSheetDataBean bean2) {
                                        // An empty rid builds a RestaurantBean from the user's own
                                        // id and name. Otherwise the listed restaurant with that
                                        // id is taken, the last one if ids repeat. The title set
                                        // on the UI thread reads restaurant.name.
                                        if (StringUtils.isEmpty(rid)) {
                                            restaurant = new RestaurantBean("" + user.getRestaurantId(), user.getRestaurantName());
                                        } else {
                                            for (RestaurantBean item : restaurants) {
                                                if (item.restaurant_id.equals(rid)) {
                                                    restaurant = item;
                                                }
                                            }
                                        }

                                        // Rebuilding and restoring run before the UI block that
                                        // binds the adapters.
                                        buildSheetFromData(bean2);
                                        restoreSelection();

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                                showTitle(restaurant.name + "点餐", false);
                                                bindAdapterData();
                                                // On a restaurant switch the cart list is emptied
                                                // after binding, even though restoreSelection has
                                                // already run.
                                                if (resetFood) {
                                                    selectedFoods.clear();
                                                    refreshTotalPrice();
                                                    refreshSubmitButton();
                                                    refreshBadge();
                                                } else {
                                                    // Same rule as on the role-1 path: refresh only when
                                                    // a previous cart was restored.
                                                    if (returnSelectFoods != null) {
                                                        if (getTotalCount() > 0) {
                                                            refreshTotalPrice();
                                                            refreshSubmitButton();
                                                            refreshBadge();
                                                        }
                                                    }
                                                }
                                                setLoadingState(0);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(final int code, final String msg) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                                // Code 3005 opens the shareholder prompt instead of
                                                // an error state. Other codes in the two ranges show
                                                // the server message and state 2.
                                                if ((code >= 300 && code < 400) || (code >= 3000 && code < 4000)) {
                                                    switch (code) {
                                                        case 3005:
                                                            showShareholderPopup();
                                                            break;
                                                        default:
                                                            ToastUtils.show(msg);
                                                            setLoadingState(2);
                                                            break;
                                                    }
                                                } else {
                                                    setLoadingState(2);
                                                    ToastUtils.show("加载失败，请重试");
                                                }
                                            }
                                        });
                                    }
                                }));
                    }

                    @Override
                    public void onFail(final int code, final String msg) {
                        // Failure of the restaurant-list request, handled with the same code
                        // ranges as loadOrderSheet.
                        dismissLoading();
                        setLoadingState(2);
                        if ((code >= 300 && code < 400) || (code >= 3000 && code < 4000)) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * 重新选菜时恢复选中商品
     **/
    private void restoreSelection() {
        // Runs only when earlier foods were passed in. Each returned food is matched to the first
        // right row whose parent food has the same id, and the search stops at that row whether or
        // not it matched.
        if (returnSelectFoods != null) {
            ParentFoodBean parentFoodBean;
            FoodBean foodBean2;
            // Any cart contents from before the rebuild are dropped.
            selectedFoods.clear();
            for (FoodBean foodBean : returnSelectFoods) {
                for (FoodSection foodSection : rightItems) {
                    parentFoodBean = foodSection.getParent();
                    foodBean2 = parentFoodBean.foodBean;
                    if (foodBean.id == foodBean2.id) {
                        if (!foodBean.isAttr() && !foodBean2.isAttr()) {
                            // 非规格商品，比较id
                            foodBean.count = NumberUtils.round(foodBean.count, 1);
                            parentFoodBean.count = NumberUtils.round(parentFoodBean.count + foodBean.count, 1);
                            foodBean2.count = NumberUtils.round(foodBean.count, 1);

                            if (!selectedFoods.contains(foodBean2)) {
                                selectedFoods.add(foodBean2);
                            }
                            break;
                        }
                        // 规格商品,比较选中项
                        if (foodBean.isAttr() && foodBean2.isAttr() && foodBean.attr.size() == foodBean2.attr.size()) {
                            int sameIdFoodAttrCount = 0;
                            int matchedFoodAttrCount = 0;
                            for (FoodAttrBean foodAttrBean : foodBean.attr) {
                                for (FoodAttrBean foodAttrBean2 : foodBean2.attr) {
                                    if (foodAttrBean.id == foodAttrBean2.id) {
                                        sameIdFoodAttrCount += 1;
                                        break;
                                    }
                                }
                            }
                            // Each group must also have its chosen value among the catalog's
                            // values, compared by list contains and so by value equality, or have
                            // a chosen value id of -1, which passes with no value check.
                            if (sameIdFoodAttrCount == foodBean.attr.size()) {
                                for (FoodAttrBean foodAttrBean : foodBean.attr) {
                                    for (FoodAttrBean foodAttrBean2 : foodBean2.attr) {
                                        if (foodAttrBean.id == foodAttrBean2.id
                                                && (foodAttrBean2.value.contains(foodAttrBean.localSelectFoodAttrValueBean)
                                                || foodAttrBean.localSelectFoodAttrValueBean.id == -1)) {
                                            // 有相应规格值或无规格值时配比成功
                                            matchedFoodAttrCount += 1;
                                            break;
                                        }
                                    }
                                }
                                // A matched spec food is added as the returned object itself, so
                                // variants of one food become separate entries adding to one
                                // parent. Example: variants with counts 1 and 2 give a parent
                                // total of 3.
                                if (matchedFoodAttrCount == foodBean.attr.size()) {
                                    foodBean.count = NumberUtils.round(foodBean.count, 1);
                                    parentFoodBean.count = NumberUtils.round(parentFoodBean.count + foodBean.count, 1);
                                    selectedFoods.add(foodBean);
                                }
                            }
                        }
                        // Stops even when a spec food matched no spec, so only the first row with
                        // that id is ever tried.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Loads the order's sheet; buildSheetFromOrder also rebuilds the cart from the order's
     * existing selections.
     */
    private void loadModifiedOrder() {
        showLoading();
        showLoadingState();
        addDisposable(ApiClient.getInstance().getApiService()
                .getOrderFoodSheet(orderId)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<FoodOrderSheetByOrderDataBean>() {
                    @Override
                    public void onSuccess(FoodOrderSheetByOrderDataBean bean) {
                        // Lists and cart are rebuilt before the UI block reads them.
                        buildSheetFromOrder(bean);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                bindAdapterData();
                                // Badge, price and button refresh only if the order brought back a
                                // non-zero quantity.
                                if (getTotalCount() > 0) {
                                    refreshTotalPrice();
                                    refreshSubmitButton();
                                    refreshBadge();
                                }
                                setLoadingState(0);
                            }
                        });
                    }

                    @Override
                    public void onFail(final int code, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                setLoadingState(2);
                                // Same code handling as the restaurant path: 3005 opens the
                                // shareholder prompt, and other codes in the ranges show the
                                // server message.
                                if ((code >= 300 && code < 400) || (code >= 3000 && code < 4000)) {
                                    switch (code) {
                                        case 3005:
                                            showShareholderPopup();
                                            break;
                                        default:
                                            ToastUtils.show(msg);
                                            break;
                                    }
                                } else {
                                    ToastUtils.show("加载失败，请重试");
                                }
                            }
                        });
                    }
                })
        );
    }

    /**
     * Turns the response into leftTitles and rightItems. Top categories come first, then normal
     * ones; each category gives one left title and one FoodSection per food, keyed by its type_id.
     */
    private void buildSheetFromData(FoodOrderSheetDataBean bean) {
        leftTitles.clear();
        rightItems.clear();

        List<FoodOrderSheetBean> topList = bean.top_type;
        List<FoodOrderSheetBean> normalList = bean.type_list;

        // Collects the top categories' foods; HashSet membership depends on FoodBean's equals and
        // hashCode.
        Set<FoodBean> topFoodsSet = new HashSet<>();
        for (FoodOrderSheetBean item : topList) {
            for (FoodBean foodBean : item.food_list) {
                if (!topFoodsSet.contains(foodBean)) {
                    topFoodsSet.add(foodBean);
                }
            }
        }

        // When a normal-category food equals a top food, the top instance with the same id is
        // passed with the normal list to CommonUtils.replaceAllOccurrences. This lets both
        // categories use one object and one count.
        for (FoodOrderSheetBean item : normalList) {
            List<FoodBean> foodListNormal = item.food_list;
            for (FoodBean foodBean : foodListNormal) {
                if (topFoodsSet.contains(foodBean)) {
                    for (FoodBean foodBean2 : topFoodsSet) {
                        if (foodBean2.id == foodBean.id) {
                            CommonUtils.replaceAllOccurrences(foodListNormal, foodBean, foodBean2);
                            break;
                        }
                    }
                }
            }
        }

        // Each food is wrapped in its own ParentFoodBean, which carries the total shown on its
        // row.
        for (FoodOrderSheetBean item : topList) {
            List<FoodBean> foodList = item.food_list;
            List<ParentFoodBean> parentFoodList = new ArrayList<>();
            for (FoodBean foodBean : foodList) {
                parentFoodList.add(new ParentFoodBean(foodBean));
            }
            item.localParentFoodBeanList = parentFoodList;
        }

        for (FoodOrderSheetBean item : normalList) {
            List<FoodBean> foodList = item.food_list;
            List<ParentFoodBean> parentFoodList = new ArrayList<>();
            for (FoodBean foodBean : foodList) {
                parentFoodList.add(new ParentFoodBean(foodBean));
            }
            item.localParentFoodBeanList = parentFoodList;
        }

        // Repeats the sharing step for the wrappers, so a food listed under both kinds of category
        // can map to one ParentFoodBean and show the same total in both sections.
        Set<ParentFoodBean> topParentFoodsSet = new HashSet<>();
        for (FoodOrderSheetBean item : topList) {
            List<ParentFoodBean> parentFoodListTop = item.localParentFoodBeanList;
            for (ParentFoodBean parentFoodBean : parentFoodListTop) {
                if (!topParentFoodsSet.contains(parentFoodBean)) {
                    topParentFoodsSet.add(parentFoodBean);
                }
            }
        }

        for (FoodOrderSheetBean item : normalList) {
            List<ParentFoodBean> parentFoodListNormal = item.localParentFoodBeanList;
            for (ParentFoodBean parentFoodBean : parentFoodListNormal) {
                if (topParentFoodsSet.contains(parentFoodBean)) {
                    for (ParentFoodBean parentFoodBean2 : topParentFoodsSet) {
                        if (parentFoodBean2.id == parentFoodBean.id) {
                            CommonUtils.replaceAllOccurrences(parentFoodListNormal, parentFoodBean, parentFoodBean2);
                            break;
                        }
                    }
                }
            }
        }

        // This top-then-normal order is what the left list shows and what both scroll listeners
        // map between.
        for (FoodOrderSheetBean item : topList) {
            leftTitles.add(new SheetFoodLeftTitleBean(item.type_id, item.name));
            for (ParentFoodBean bean2 : item.localParentFoodBeanList) {
                rightItems.add(new FoodSection(bean2, item.type_id, item.name));
            }
        }
        for (FoodOrderSheetBean item : normalList) {
            leftTitles.add(new SheetFoodLeftTitleBean(item.type_id, item.name));
            for (ParentFoodBean bean2 : item.localParentFoodBeanList) {
                rightItems.add(new FoodSection(bean2, item.type_id, item.name));
            }
        }
    }

    /**
     * Same layout as buildSheetFromData, but parents come from
     * FoodByOrderChangeBean.changeParentFoodBean, and the cart is then refilled from the parents'
     * stored selections.
     */
    private void buildSheetFromOrder(FoodOrderSheetByOrderDataBean bean) {
        leftTitles.clear();
        rightItems.clear();

        List<FoodOrderSheetByOrderBean> topList = bean.top_type;
        List<FoodOrderSheetByOrderBean> normalList = bean.type_list;

        // Same equality-based sharing of top and normal foods as in buildSheetFromData.
        Set<FoodByOrderChangeBean> topFoodsSet = new HashSet<>();
        for (FoodOrderSheetByOrderBean item : topList) {
            for (FoodByOrderChangeBean foodBean : item.food_list) {
                if (!topFoodsSet.contains(foodBean)) {
                    topFoodsSet.add(foodBean);
                }
            }
        }

        for (FoodOrderSheetByOrderBean item : normalList) {
            List<FoodByOrderChangeBean> foodListNormal = item.food_list;
            for (FoodByOrderChangeBean foodBean : foodListNormal) {
                if (topFoodsSet.contains(foodBean)) {
                    for (FoodByOrderChangeBean foodBean2 : topFoodsSet) {
                        if (foodBean2.id == foodBean.id) {
                            CommonUtils.replaceAllOccurrences(foodListNormal, foodBean, foodBean2);
                            break;
                        }
                    }
                }
            }
        }

        // The order's parents come from changeParentFoodBean rather than a new ParentFoodBean, so
        // they can carry the order's stored selections.
        for (FoodOrderSheetByOrderBean item : topList) {
            List<FoodByOrderChangeBean> foodList = item.food_list;
            List<ParentFoodBean> parentFoodList = new ArrayList<>();
            for (FoodByOrderChangeBean foodBean : foodList) {
                parentFoodList.add(foodBean.changeParentFoodBean());
            }
            item.localParentFoodBeanList = parentFoodList;
        }

        for (FoodOrderSheetByOrderBean item : normalList) {
            List<FoodByOrderChangeBean> foodList = item.food_list;
            List<ParentFoodBean> parentFoodList = new ArrayList<>();
            for (FoodByOrderChangeBean foodBean : foodList) {
                parentFoodList.add(foodBean.changeParentFoodBean());
            }
            item.localParentFoodBeanList = parentFoodList;
        }

        Set<ParentFoodBean> topParentFoodsSet = new HashSet<>();
        for (FoodOrderSheetByOrderBean item : topList) {
            List<ParentFoodBean> parentFoodListTop = item.localParentFoodBeanList;
            for (ParentFoodBean parentFoodBean : parentFoodListTop) {
                if (!topParentFoodsSet.contains(parentFoodBean)) {
                    topParentFoodsSet.add(parentFoodBean);
                }
            }
        }

        for (FoodOrderSheetByOrderBean item : normalList) {
            List<ParentFoodBean> parentFoodListNormal = item.localParentFoodBeanList;
            for (ParentFoodBean parentFoodBean : parentFoodListNormal) {
                if (topParentFoodsSet.contains(parentFoodBean)) {
                    for (ParentFoodBean parentFoodBean2 : topParentFoodsSet) {
                        if (parentFoodBean2.id == parentFoodBean.id) {
                            CommonUtils.replaceAllOccurrences(parentFoodListNormal, parentFoodBean, parentFoodBean2);
                            break;
                        }
                    }
                }
            }
        }

        // Same top-then-normal ordering as buildSheetFromData.
        for (FoodOrderSheetByOrderBean item : topList) {
            leftTitles.add(new SheetFoodLeftTitleBean(item.type_id, item.name));
            for (ParentFoodBean bean2 : item.localParentFoodBeanList) {
                rightItems.add(new FoodSection(bean2, item.type_id, item.name));
            }
        }
        for (FoodOrderSheetByOrderBean item : normalList) {
            leftTitles.add(new SheetFoodLeftTitleBean(item.type_id, item.name));
            for (ParentFoodBean bean2 : item.localParentFoodBeanList) {
                rightItems.add(new FoodSection(bean2, item.type_id, item.name));
            }
        }

        // A parent shared by several sections appears once in parentFoodBeanList, checked with
        // List.contains, so its selections are added to the cart only once. The order follows
        // first appearance in the right list.
        selectedFoods.clear();
        List<ParentFoodBean> parentFoodBeanList = new ArrayList<>();
        for (FoodSection sectionBean : rightItems) {
            ParentFoodBean parentFoodBean = sectionBean.getParent();
            if (!parentFoodBeanList.contains(parentFoodBean)) {
                parentFoodBeanList.add(parentFoodBean);
            }
        }
        // Parents with no stored selections add nothing to the cart.
        for (ParentFoodBean parentFoodBean : parentFoodBeanList) {
            List<FoodBean> list = parentFoodBean.localSlecetFoodBeanList;
            if (list.size() > 0) {
                selectedFoods.addAll(list);
            }
        }
    }

    /**
     * Stores the new arrow direction before redrawing it, used by the picker's show and dismiss
     * callbacks.
     */
    private void updateArrow(boolean arrowUp) {
        this.arrowUp = arrowUp;
        updateArrow();
    }

    /**
     * Toggles the restaurant picker under the title, passing the current restaurant and the loaded
     * list.
     */
    private void showShopNamePopup() {
        if (shopNamePopup != null && shopNamePopup.isShow()) {
            shopNamePopup.dismiss();
            shopNamePopup = null;
        } else {
            shopNamePopup = (ShopNamePartShadowPopupView) new XPopup.Builder(this)
                    .atView(titleView)
                    .setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onShow() {
                            // Arrow points up while the picker is open.
                            updateArrow(true);
                        }

                        @Override
                        public void beforeShow() {

                        }

                        @Override
                        public void onDismiss() {
                            // Arrow points down again on any dismissal.
                            updateArrow(false);
                        }

                        @Override
                        public void onCreated() {

                        }
                    })
                    .asCustom(new ShopNamePartShadowPopupView(this, restaurant, restaurants))
                    .show();
            shopNamePopup.setOnSelectListener(new ShopNamePartShadowPopupView.OnRestaurantSelectListener() {
                @Override
                public void onSelect(RestaurantBean bean) {
                    // Warns only while the cart has entries and confirmSwitch is still true. The
                    // flag is cleared at the first warning and not set back in this class, so
                    // later switches reload without asking.
                    if (selectedFoods.size() > 0 && confirmSwitch) {
                        confirmSwitch = false;
                        confirmSwitchRestaurant(bean);
                    } else {
                        showLoading();
                        // An empty cart switches at once; resetFood true still clears the cart
                        // list after the load.
                        loadRestaurantAndSheet(bean.restaurant_id, true);
                    }
                }
            });
        }
    }

    /**
     * Allows the switch warning to be shown only once per screen instance.
     */
    private boolean confirmSwitch = true;

    /**
     * Shows "切换门店将清空购物车！" (switching store clears the cart). Confirm reloads with resetFood, and
     * no cancel listener is set.
     */
    private void confirmSwitchRestaurant(final RestaurantBean restaurant) {
        TitleContentPopupView titleContentPopupView = new TitleContentPopupView(this);
        titleContentPopupView.setTitleAndContent("提示", "切换门店将清空购物车！");
        titleContentPopupView.setListeners(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                showLoading();
                loadRestaurantAndSheet(restaurant.restaurant_id, true);
            }
        }, null);
        new XPopup.Builder(this)
                .asCustom(titleContentPopupView)
                .show();
    }

    /**
     * Installed only after a left-list click, so the jump it causes does not change the left
     * highlight.
     */
    AbsListView.OnScrollListener restoreScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 停止滚动时恢复rightScrollListener
            if (scrollState == SCROLL_STATE_IDLE) {
                // Hands control back so user scrolling updates the pinned header and left
                // highlight again.
                lv_right_view.setOnScrollListener(rightScrollListener);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Keeps the pinned header and the left highlight in step with the first visible right row.
     */
    AbsListView.OnScrollListener rightScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (rightItems.size() > 0) {
                lv_right_view.updatePinnedHeader(firstVisibleItem);

                // Uses firstVisibleItem directly as an index into rightItems to get the section
                // key.
                int groupKey = rightItems.get(firstVisibleItem).getKey();
                // The loop has no break, so when two left titles share a typeId the last one is
                // highlighted.
                for (int i = 0; i < leftTitles.size(); i++) {
                    if (leftTitles.get(i).typeId == groupKey) {
                        selectedLeftIndex = i;
                    }
                }
                // Scrolls the left list so the highlighted category stays visible.
                lv_left_view.smoothScrollToPosition(selectedLeftIndex);
                leftAdapter.setSelectedPosition(selectedLeftIndex);
            }
        }
    };

    /**
     * Toggles the spec chooser for foods with specs; the back key does not dismiss it.
     */
    private void showSpecPopup(FoodBean foodBean) {
        if (specPopup != null && specPopup.isShow()) {
            specPopup.dismiss();
            specPopup = null;
        } else {
            OrderSheetSpecPopupView specPopupView = new OrderSheetSpecPopupView(this, foodBean);
            // The listener is set before show, and a confirmed variant goes through addFoodCount
            // with the 5000 cap.
            specPopupView.setOnOrderSheetSpecListener(new OrderSheetSpecPopupView.OnSpecSelectedListener() {
                @Override
                public void onSpecConfirmed(FoodBean foodBean, double quantity) {
                    addFoodCount(foodBean, quantity);
                }
            });
            specPopup = (OrderSheetSpecPopupView) new XPopup.Builder(this)
                    .atView(ly_shop_cart)
                    .dismissOnBackPressed(false)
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
                    .asCustom(specPopupView)
                    .show();
        }
    }

    /**
     * Toggles the weight entry for unit_type 2 foods; the back key does not dismiss it.
     */
    private void showWeightPopup(FoodBean foodBean) {
        if (weightPopup != null && weightPopup.isShow()) {
            weightPopup.dismiss();
            weightPopup = null;
        } else {
            OrderSheetWeightPopupView weightPopupView = new OrderSheetWeightPopupView(this, foodBean);
            weightPopup = (OrderSheetWeightPopupView) new XPopup.Builder(this)
                    .atView(ly_shop_cart)
                    .dismissOnBackPressed(false)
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
                    .asCustom(weightPopupView)
                    .show();
            // A confirmed weight is added with addFoodCount, so the same cap and cart merging
            // apply.
            weightPopupView.setOnOrderSheetWeightListener(new OrderSheetWeightPopupView.OrderSheetWeightListener() {
                @Override
                public void onWeightConfirm(FoodBean foodBean, double count) {
                    addFoodCount(foodBean, count);
                }
            });
        }
    }

    /**
     * Prompt shown for code 3005. Confirm sets the saved role to 1, so loadData then takes the
     * loadOrderSheet path; cancel closes the screen.
     */
    private void showShareholderPopup() {
        ShareholderPopupView shareholderPopupView = new ShareholderPopupView(this);
        shareholderPopupView.setListeners(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The role is saved before reloading, so later screens see role 1 as well.
                user.setRoleCate(1);
                user.save();
                loadData();
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
        new XPopup.Builder(this)
                .asCustom(shareholderPopupView)
                .show();
    }
}
