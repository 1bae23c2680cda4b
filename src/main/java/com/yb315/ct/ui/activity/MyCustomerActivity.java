/*
 * Lists the member's customers page by page, with a keyword search, a filter/sort popup,
 * pull-to-refresh and load-more. Every path ends in loadCustomers with a filter, a sort, a page
 * number and a keyword. Those query values are committed to the fields, and the next page number
 * advanced, only when a reply succeeds, so load-more continues the last query that actually
 * loaded. isRefresh, captured per request, decides whether a reply replaces the adapter's list or
 * appends to it. Tapping an item opens that customer's payment details.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.CustomerBean;
import com.yb315.ct.bean.CustomerDataBean;
import com.yb315.ct.bean.OptionPickerBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.ui.dialog.CustomerScreenPartPopupView;
import com.yb315.ct.util.CommonUtils;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

import www.linwg.org.lib.LCardView;

public class MyCustomerActivity extends BaseActivity {
    @BindView(R.id.et_search)
    EditText et_search;
    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.rv_my_customer)
    RecyclerView rv_my_customer;
    @BindView(R.id.view_line)
    View view_line;
    @BindView(R.id.lcv_search)
    LCardView lcv_search;

    private CustomerScreenPartPopupView screenPopup;
    private MyCustomerAdapter customerAdapter;

    private boolean isNotify;
    /**
     * Next page to request on load-more; set to the loaded page plus one after each successful
     * reply, e.g. page 1 loaded gives 2, then page 2 gives 3.
     */
    private int pageIndex =  1;//当前页码
    /**
     * Set just before each request; read when a request starts and again when its reply arrives to
     * spot a newer refresh.
     */
    private boolean isRefresh = true;//是否为刷新 true：下拉刷新 false:加载更多
    /**
     * Keyword of the last successfully loaded query; load-more reuses it, while pull-to-refresh
     * loads with an empty keyword.
     */
    private String searchKeyword = "";//当前搜索关键词
    /**
     * Filter and sort of the last successful query, also handed to the filter popup as its
     * preselected options.
     */
    private OptionPickerBean userFilter = new OptionPickerBean("all", "默认");
    private OptionPickerBean sortOption = new OptionPickerBean("ctime", "默认");

    public static void start(Context context) {
        Intent intent = new Intent(context, MyCustomerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as start but can be launched outside an activity (FLAG_ACTIVITY_NEW_TASK), and carries
     * the flag that makes exitPage open MainActivity.
     */
    public static Intent createIntent(Context context, boolean isNotify) {
        Intent intent = new Intent(context, MyCustomerActivity.class);
        intent.putExtra("EXTRA_IS_NOTIFY", isNotify);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true);
        // Below API 23, where dark status-bar icons are not available, the white bar is drawn at
        // 0.3 alpha.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_customer;
    }

    @Override
    protected void initView() {
        showTitle("我的客源", false);
        setRightIconListener(R.mipmap.icon_screen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreenPopup();
            }
        });
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        // The adapter must exist before initListeners, which attaches the item click listener to
        // it.
        initRecyclerView();
        initListeners();
        isNotify = getIntent().getBooleanExtra("EXTRA_IS_NOTIFY", false);
        refreshFirstPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isNotify = intent.getBooleanExtra("EXTRA_IS_NOTIFY", false);
        if (isNotify) {
            // Only an intent carrying true reloads from page 1; others just update the flag.
            refreshFirstPage();
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_my_customer.setLayoutManager(layoutManager);
        // Starts with no data; the first successful refresh fills it through replaceData.
        customerAdapter = new MyCustomerAdapter(null);
        rv_my_customer.setAdapter(customerAdapter);
    }

    private void initListeners() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh = true;
                // Pull-to-refresh reloads page 1 with an empty keyword, so an active search is
                // dropped once the reply succeeds.
                loadCustomers(userFilter, sortOption, 1, 10, "");
            }
        });
        //加载更多
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefresh = false;
                // Load-more repeats the committed filter, sort and keyword at pageIndex; the reply
                // is appended only if no refresh has started meanwhile.
                loadCustomers(userFilter, sortOption, pageIndex, 10, searchKeyword);
            }
        });

        customerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the customer at the clicked position from the adapter's own list.
                CustomerBean customerBean = (CustomerBean) adapter.getData().get(position);
                CustomerPayInfoActivity.start(MyCustomerActivity.this, customerBean.user_id);
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // The clear icon shows whenever the field holds any text, spaces included.
                iv_close.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing reloads page 1 without a keyword; the field itself is emptied only when
                // that reply succeeds and writes the empty keyword back.
                showLoading();
                isRefresh = true;
                loadCustomers(userFilter, sortOption, 1, 10, "");
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showLoading();
                    isRefresh = true;
                    // Searches with the trimmed text under the committed filter and sort.
                    // Returning false leaves the editor action to its default handling as well.
                    loadCustomers(userFilter, sortOption, 1, 10, et_search.getText().toString().trim());
                }
                return false;
            }
        });

        //加载失败后重试
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFirstPage();
            }
        });
    }

    @OnClick({R.id.lcv_search})
    void onClick(View view){
        if(view.getId() == R.id.lcv_search){
            CommonUtils.focusAndSelectEnd(et_search);
        }
    }

    /**
     * Puts drawable to the right of the text with 7 dp between them; null removes any right icon.
     */
    private void setRightDrawable(TextView textView, Drawable drawable) {
        //设置右边图片
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        textView.setCompoundDrawablePadding(DensityUtils.dp2px(this, 7.0F));
    }

    /*===========================================筛选=====================================*/
    public void showScreenPopup() {
        // A second tap while the popup is open closes it rather than stacking another.
        if (screenPopup != null && screenPopup.isShow()) {
            screenPopup.dismiss();
            screenPopup = null;
            return;
        }

        // The popup is anchored at view_line and starts from the committed filter and sort.
        screenPopup = (CustomerScreenPartPopupView) new XPopup.Builder(this)
                .atView(view_line)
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
                .asCustom(new CustomerScreenPartPopupView(this, userFilter, sortOption))
                .show();

        screenPopup.setOnSureListener(new CustomerScreenPartPopupView.SureListener() {
            @Override
            public void onSure(OptionPickerBean userFilter, OptionPickerBean sortOption) {
                showLoading();
                isRefresh = true;
                // The chosen options, which shadow the fields here, load page 1 with an empty
                // keyword; they become the committed filter and sort only if that request
                // succeeds, so a failed request leaves the old ones in force.
                loadCustomers(userFilter, sortOption, 1, 10, "");
            }
        });
    }

    //刷新当前页面
    private void refreshFirstPage() {
        // Used for the first load, the retry action and a flagged new intent; only this path shows
        // the page loading state.
        showLoading();
        isRefresh = true;
        // The search card stays hidden until a reply succeeds and shows it again.
        lcv_search.setVisibility(View.GONE);
        showLoadingState();
        loadCustomers(userFilter, sortOption, 1, 10, "");
    }

    //加载用户客源数据
    private void loadCustomers(final OptionPickerBean userFilter, final OptionPickerBean sortOption, final int pageNo, int pageSize, final String keyword) {
        // The mode at request time: a search or refresh started later must not turn this answer
        // into a refresh.
        final boolean refreshing = isRefresh;
        addDisposable(ApiClient.getInstance().getApiService()
                .getCustomers(userFilter.id, sortOption.id, pageNo, pageSize, keyword)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<CustomerDataBean>() {
                    @Override
                    public void onSuccess(CustomerDataBean model) {
                        dismissLoading();
                        if (!refreshing && isRefresh) {
                            // A search or refresh started after this load-more: its page belongs
                            // to the old list.
                            mSmartRefreshLayout.finishLoadMore(true);
                            return;
                        }
                        List<CustomerBean> customerList = model.my_user_list;
                        // The reply commits its request: page number plus one, filter, sort and
                        // keyword. Writing the keyword into et_search makes the field show what
                        // was actually loaded, e.g. an empty string after clearing.
                        pageIndex = pageNo;
                        pageIndex++;
                        MyCustomerActivity.this.userFilter = userFilter;
                        MyCustomerActivity.this.sortOption = sortOption;
                        searchKeyword = keyword;
                        et_search.setText(keyword);
                        Editable editable = et_search.getText();
                        Selection.setSelection(editable, editable.length());//光标移到最后
                        lcv_search.setVisibility(View.VISIBLE);
                        if (refreshing) {
                            // For a refresh, an empty or missing list shows state 2, the same
                            // state as a failed load, whose retry calls refreshFirstPage; a
                            // non-empty list shows state 0.
                            if (customerList != null && customerList.size() > 0) {
                                setLoadingState(0);
                            } else {
                                setLoadingState(2);
                            }
                        }

                        if (refreshing) {
                            // A refresh re-enables load-more, which an earlier empty page may have
                            // turned off, and replaces the list; a null list becomes an empty one.
                            mSmartRefreshLayout.setEnableLoadMore(true);
                            mSmartRefreshLayout.finishRefresh(true);
                            customerAdapter.replaceData(customerList != null ? customerList : new ArrayList<CustomerBean>());
                        } else {
                            mSmartRefreshLayout.finishLoadMore(true);
                            if (customerList != null && customerList.size() > 0) {
                                customerAdapter.addData(customerList);
                            } else {
                                // An empty appended page means the end, so load-more stays off
                                // until the next successful refresh; pageIndex has still advanced
                                // past it.
                                mSmartRefreshLayout.setEnableLoadMore(false);
                                ToastUtils.show("没有更多");
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errStr) {
                        dismissLoading();
                        // Only a failed refresh shows the error state, not a failed load-more.
                        // pageIndex and the committed query stay as they were.
                        if (refreshing) {
                            setLoadingState(2);
                            mSmartRefreshLayout.finishRefresh(false);
                        } else {
                            mSmartRefreshLayout.finishLoadMore(false);
                        }
                        // Codes 300 to 399 show the server's message and other codes the generic
                        // retry text, e.g. 301 shows errStr and 500 the generic text.
                        if (errCode >= 300 && errCode < 400) {
                            ToastUtils.show(errStr);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first here, then exitPage, which opens MainActivity when
        // isNotify is true and finishes.
        super.onBackPressed();
        exitPage();
    }

    private void exitPage() {
        // Leaving a page opened with the flag set goes to MainActivity before finishing; otherwise
        // it just finishes.
        if (isNotify) {
            MainActivity.start(MyCustomerActivity.this);
            finish();
        } else {
            finish();
        }
    }

    /*===========================================适配器=====================================*/
    public class MyCustomerAdapter extends BaseQuickAdapter<CustomerBean, BaseViewHolder> {

        /**
         * Items use item_my_customer; data may be null, as initRecyclerView passes.
         */
        public MyCustomerAdapter(List<CustomerBean> data) {
            super(R.layout.item_my_customer, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CustomerBean item) {
            RoundedImageView roundedImageView = helper.getView(R.id.riv_user);
            GlideImageLoader.getInstance().loadImage(MyCustomerActivity.this, roundedImageView, item.user_avatar, R.mipmap.icon_user_default);

            TextView tvCustomerName = helper.getView(R.id.tv_customer_name);
            tvCustomerName.setText(item.user_nickname);
            // Gender 0 removes the name icon, 1 and 2 set the man and woman icons; any other value
            // leaves whatever icon the view already had.
            switch (item.user_gender) {
                case 0://未设置
                    setRightDrawable(tvCustomerName, null);
                    break;
                case 1://男
                    setRightDrawable(tvCustomerName, getResources().getDrawable(R.mipmap.icon_man));
                    break;
                case 2://女
                    setRightDrawable(tvCustomerName, getResources().getDrawable(R.mipmap.icon_woman));
                    break;
            }

            helper.setText(R.id.tv_customer_tel, item.user_tel);
            helper.setText(R.id.tv_all_cost, item.all_cost);
            helper.setText(R.id.tv_m_income, item.m_income);
            // Spend total, income and last spend time are shown as received, the time after a
            // fixed label.
            helper.setText(R.id.tv_last_cost_time, "最近消费："+item.last_cost_time);
        }
    }
}
