/*
 * Lets the user pick one customer from a paged, searchable list and returns it to the calling
 * activity as a result. The initial load, pull-to-refresh, the clear icon and the keyboard search
 * action each request page 1 with the refreshing flag set, while load-more requests the next page
 * with the keyword of the last successful load. The fields page, isRefreshing and keyword carry
 * this state between requests and responses, and loadCustomers applies each response, replacing
 * the list on a refresh and appending on load-more. Tapping a row ends the screen with that
 * customer in the result intent.
 */
package com.yb315.ct.ui.activity;

import android.app.Activity;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.CustomerBean;
import com.yb315.ct.bean.CustomerSelectDataBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

import www.linwg.org.lib.LCardView;

public class CustomerSelectActivity extends BaseActivity {
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;

    @BindView(R.id.lcv_search)
    LCardView lcv_search;

    @BindView(R.id.rv_customer_select)
    RecyclerView rv_customer_select;

    @BindView(R.id.et_search)
    EditText et_search;

    @BindView(R.id.iv_close)
    ImageView iv_close;

    private CustomerSelectAdapter adapter;

    /**
     * Next page for load-more; after each successful response it is one past the page that
     * response was for.
     */
    private int page = 1;
    /**
     * True when the latest request replaces the list and false when it appends; each caller sets
     * it just before calling loadCustomers.
     */
    private boolean isRefreshing = true;
    /**
     * Keyword of the last successful response, reused by load-more so that later pages continue
     * the search being shown.
     */
    private String keyword = "";

    /**
     * The caller receives the chosen customer in onActivityResult under this request code.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CustomerSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_select;
    }

    @Override
    protected void initView() {
        showTitle("选择顾客", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter must exist before initListeners attaches to it, and resetSearch then makes
        // the first load.
        initRecyclerView();
        initListeners();
        resetSearch();
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3F);
        }
        immersionBar.init();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_customer_select.setLayoutManager(layoutManager);

        adapter = new CustomerSelectAdapter(null);
        rv_customer_select.setAdapter(adapter);
    }

    private void initListeners() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                // Pull-to-refresh always reloads without a keyword, so it also clears any active
                // search.
                loadCustomers(1, 10, "");
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefreshing = false;
                // Load-more keeps the current keyword rather than reading the text box, so unsent
                // edits to the box do not change paging.
                loadCustomers(page, 10, keyword);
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
                // This also runs when onSuccess writes the keyword back, so the clear icon follows
                // that text as well.
                int length = s.length();
                iv_close.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                isRefreshing = true;
                // The box itself is not cleared here; the empty keyword is written back into it
                // once the response arrives.
                loadCustomers(1, 10, "");
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    isRefreshing = true;
                    // The search text is trimmed, so a keyword of only spaces loads the unfiltered
                    // list.
                    loadCustomers(1, 10, et_search.getText().toString().trim());
                }
                // Returning false lets the default editor action handling run as well.
                return false;
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tap position indexes the adapter's data directly, as this list has no header
                // view.
                CustomerBean customer = ((CustomerBean) adapter.getData().get(position));
                selectCustomer(customer);
            }
        });
        // Retry goes through resetSearch, hiding the search card and showing the loading view
        // again.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });
    }

    public class CustomerSelectAdapter extends BaseQuickAdapter<CustomerBean, BaseViewHolder> {

        public CustomerSelectAdapter(List<CustomerBean> data) {
            super(R.layout.item_customer_select, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CustomerBean item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder holder, CustomerBean customer) {
            RoundedImageView avatarView = holder.getView(R.id.riv_user);
            GlideImageLoader.getInstance().loadImage(CustomerSelectActivity.this,
                    avatarView,
                    customer.user_avatar,
                    R.mipmap.icon_user_default);

            TextView nameView = holder.getView(R.id.tv_customer_name);
            nameView.setText(customer.user_nickname);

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

            holder.setText(R.id.tv_customer_tel, customer.user_tel);
        }
    }

    private void setGenderIcon(TextView nameTextView, Drawable drawable) {
        nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        nameTextView.setCompoundDrawablePadding(DensityUtils.dp2px(this, 7.0F));
    }

    /**
     * Fetches one page on an IO thread and handles it on the main thread; every call here passes a
     * page size of 10.
     */
    private void loadCustomers(final int pageNumber, int pageSize, final String keyword) {
        // The mode at request time: a search or refresh started later must not turn this answer
        // into a refresh.
        final boolean refreshing = isRefreshing;
        addDisposable(ApiClient.getInstance().getApiService().getCustomerList(pageNumber, pageSize, keyword)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<CustomerSelectDataBean>() {

                    @Override
                    public void onSuccess(CustomerSelectDataBean data) {
                        dismissLoading();
                        if (!refreshing && isRefreshing) {
                            // A search or refresh started after this load-more: its page belongs
                            // to the old list.
                            mSmartRefreshLayout.finishLoadMore(true);
                            return;
                        }
                        List<CustomerBean> customerList = data.user_list;
                        // Example: a refresh for page 1 leaves page at 2, so the next load-more
                        // asks for page 2 and, on success, moves it to 3.
                        page = pageNumber;
                        page++;
                        CustomerSelectActivity.this.keyword = keyword;
                        // Writing the keyword back keeps the box in step with the list actually
                        // shown, and the cursor is then placed after the last character.
                        et_search.setText(keyword);
                        Editable etext = et_search.getText();
                        Selection.setSelection(etext, etext.length());
                        // The search card hidden by resetSearch reappears only after a successful
                        // response.
                        lcv_search.setVisibility(View.VISIBLE);
                        if (refreshing) {
                            // An empty first page sets loading state 2, the same state a failed
                            // refresh uses.
                            if (customerList != null && customerList.size() > 0) {
                                setLoadingState(0);
                            } else {
                                setLoadingState(2);
                            }
                        }
                        if (refreshing) {
                            // A refresh turns load-more back on, which an earlier empty page may
                            // have turned off.
                            mSmartRefreshLayout.setEnableLoadMore(true);
                            mSmartRefreshLayout.finishRefresh(true);
                            adapter.replaceData(customerList != null ? customerList : new ArrayList<CustomerBean>());
                        } else {
                            mSmartRefreshLayout.finishLoadMore(true);
                            // An empty next page ends paging: load-more stays off until the next
                            // refresh.
                            if (customerList != null && customerList.size() > 0) {
                                adapter.addData(customerList);
                            } else {
                                mSmartRefreshLayout.setEnableLoadMore(false);
                                ToastUtils.show("没有更多");
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errorMsg) {
                        dismissLoading();
                        // page and keyword stay unchanged on failure, so a later load-more asks
                        // for the same page again.
                        if (refreshing) {
                            setLoadingState(2);
                            mSmartRefreshLayout.finishRefresh(false);
                        } else {
                            mSmartRefreshLayout.finishLoadMore(false);
                        }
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
     * Loads the unfiltered first page behind the full loading view; used for the first load and
     * for retry.
     */
    private void resetSearch() {
        hideKeyboard();
        isRefreshing = true;
        lcv_search.setVisibility(View.GONE);
        showLoading();
        loadCustomers(1, 10, "");
    }

    /**
     * The customer travels in the result intent, so CustomerBean has to be Parcelable or
     * Serializable for this putExtra call.
     */
    private void selectCustomer(CustomerBean customer) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SELECT_CUSTOMER", customer);
        setResult(RESULT_OK, intent);
        finish();
    }
}
