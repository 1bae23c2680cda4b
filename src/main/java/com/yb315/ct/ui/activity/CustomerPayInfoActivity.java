/*
 * Shows one customer's payment summary: a header with avatar, name, gender icon, phone, total cost
 * and income, followed by a list of that customer's orders. The customer id arrives as an intent
 * extra set by start, and initView reads it, builds the list with its header, wires the listeners
 * and requests the data. The API response is stored in payInfo, and bindData copies it into the
 * header views and hands the order list to the adapter. The retry listener repeats the same
 * request, and the nested adapter renders one OrderBean per row.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.CustomerBean;
import com.yb315.ct.bean.CustomerPayInfoBean;
import com.yb315.ct.bean.OrderBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CustomerPayInfoActivity extends BaseActivity {
    @BindView(R.id.rv_customer_pay_info)
    RecyclerView rv_customer_pay_info;

    private CustomerPayInfoAdapter adapter;

    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView telView;
    private TextView allCostView;
    private TextView incomeView;

    private CustomerPayInfoBean payInfo;
    private int customerId = -1;

    /**
     * Opens this screen for one customer; the extra key used here must match the one initView
     * reads back.
     */
    public static void start(Context context, int customerId) {
        Intent intent = new Intent(context, CustomerPayInfoActivity.class);
        intent.putExtra("EXTRA_CUSTOMER_ID", customerId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_pay_info;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true);
        // Below API 23, where the platform offers no dark status-bar icons, the bar is also given
        // 0.3 alpha.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3F);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("我的客源", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no extra present, customerId stays -1 and that value is still sent to the API.
        customerId = getIntent().getIntExtra("EXTRA_CUSTOMER_ID", -1);

        // The list must be built before initListeners, which attaches to adapter, and before
        // loadData, whose bindData writes into the header views created here.
        initRecyclerView();
        initListeners();
        hideKeyboard();
        loadData(customerId);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_customer_pay_info.setLayoutManager(layoutManager);

        // Starts with no rows; the header stays above whatever rows bindData later supplies.
        adapter = new CustomerPayInfoAdapter(null);
        adapter.addHeaderView(createHeaderView());
        rv_customer_pay_info.setAdapter(adapter);
    }

    private View createHeaderView() {
        // Inflating against the list's parent gives the header that parent's layout params, and
        // false leaves attaching the view to the adapter.
        View view = getLayoutInflater().inflate(R.layout.item_customer_pay_info_header, (ViewGroup) rv_customer_pay_info.getParent(), false);
        avatarView = view.findViewById(R.id.riv_user);
        nameView = view.findViewById(R.id.tv_customer_name);
        telView = view.findViewById(R.id.tv_customer_tel);
        allCostView = view.findViewById(R.id.tv_all_cost);
        incomeView = view.findViewById(R.id.tv_m_income);
        return view;
    }

    /**
     * Does nothing while payInfo is null, so a null response leaves the header and the list as
     * they were.
     */
    private void bindData() {
        if (payInfo != null) {
            final CustomerBean customer = payInfo.user_info;

            GlideImageLoader.getInstance().loadImage(this,
                    avatarView,
                customer.user_avatar,
                R.mipmap.icon_user_default);

            nameView.setText(customer.user_nickname);

            // Values other than 0, 1 and 2 leave whatever right-hand drawable the name view
            // already had.
            switch (customer.user_gender) {
                case 0: {
                    setGenderIcon(nameView, null);
                    break;
                }
                case 1: {
                    setGenderIcon(nameView, getResources().getDrawable(R.mipmap.icon_man));
                    break;
                }
                case 2: {
                    setGenderIcon(nameView, getResources().getDrawable(R.mipmap.icon_woman));
                    break;
                }
            }

            telView.setText(customer.user_tel);
            allCostView.setText(customer.all_cost);
            incomeView.setText(customer.m_income);

            // A missing order list becomes an empty one, so the adapter still clears its previous
            // rows.
            adapter.replaceData(payInfo.order_list != null ? payInfo.order_list : new ArrayList<OrderBean>());
        }
    }

    /**
     * Puts the drawable, or nothing for null, to the right of the name with 7 dp of padding.
     */
    private void setGenderIcon(TextView nameTextView, Drawable drawable) {
        nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        nameTextView.setCompoundDrawablePadding(DensityUtils.dp2px(this, 7.0F));
    }

    private void initListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        // Retry repeats the request with the id read in initView.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(customerId);
            }
        });
    }

    /**
     * Shows the loading indicator, then fetches on an IO thread and handles the result on the main
     * thread; the subscription is passed to addDisposable.
     */
    private void loadData(int customerId) {
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().getCustomerPayInfo(customerId)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<CustomerPayInfoBean>() {

                    @Override
                    public void onSuccess(CustomerPayInfoBean data) {
                        dismissLoading();
                        payInfo = data;
                        bindData();
                        // A null body still arrives as success, but it sets loading state 1
                        // instead of 0.
                        if (payInfo != null) {
                            setLoadingState(0);
                        } else {
                            setLoadingState(1);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errorMsg) {
                        dismissLoading();
                        setLoadingState(2);
                        // Codes 300 to 399 show the server's message; any other code, e.g. 500,
                        // shows the fixed retry text.
                        if (errCode >= 300 && errCode < 400) {
                            ToastUtils.show(errorMsg);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * Binds each OrderBean to an item_customer_pay_info row; as an inner class it can pass the
     * activity to the image loader.
     */
    public class CustomerPayInfoAdapter extends BaseQuickAdapter<OrderBean, BaseViewHolder> {

        public CustomerPayInfoAdapter(List<OrderBean> data) {
            super(R.layout.item_customer_pay_info, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderBean item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder holder, OrderBean order) {

            RoundedImageView logoView = holder.getView(R.id.riv_shop);
            GlideImageLoader.getInstance().loadImage(CustomerPayInfoActivity.this,
                    logoView,
                    order.pic_url,
                    R.mipmap.bg_load_square);

            holder.setText(R.id.tv_shop_name, order.restaurant_name);

            // Income is shown with a plus sign and currency mark, e.g. m_income "12.5" gives
            // "+￥12.5".
            holder.setText(R.id.tv_profit, "+￥" + order.m_income);

            holder.setText(R.id.tv_ctime, order.ctime);

            // More than one item shows the first name plus the count, e.g. food_num 3 gives
            // food_name followed by "...等3件商品"; a count of 1 or less shows only the name.
            String foodInfo = order.food_num > 1 ? order.food_name + "...等" + order.food_num + "件商品" : order.food_name;
            holder.setText(R.id.tv_food_info, foodInfo);

            holder.setText(R.id.tv_price, "￥" + order.res_money);
        }
    }
}
