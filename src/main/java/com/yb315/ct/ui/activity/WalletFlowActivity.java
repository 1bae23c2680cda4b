/*
 * Shows a paged list of wallet transactions with summary totals. It pulls pages of 10 from the
 * wallet-log API into a RecyclerView inside a SmartRefreshLayout. initView sets up the list, the
 * pull-to-refresh and load-more listeners and the retry button, then calls loadFirstPage. Every
 * request goes through loadLogs, whose callback reads the shared refreshing flag to choose between
 * replacing the rows and appending to them, and advances the shared page counter on success. The
 * summary header is rewritten from each successful response.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.WalletLogBean;
import com.yb315.ct.bean.WalletLogDataBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.ui.decoration.ColorDividerItemDecoration;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包流水
 */
public class WalletFlowActivity extends BaseActivity {

    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;

    @BindView(R.id.smart_refresh_header)
    ClassicsHeader smart_refresh_header;

    @BindView(R.id.smart_refresh_footer)
    ClassicsFooter smart_refresh_footer;

    @BindView(R.id.rv_wallet_flow)
    RecyclerView rv_wallet_flow;

    @BindView(R.id.tv_log_count)
    TextView tv_log_count;
    @BindView(R.id.tv_out_money)
    TextView tv_out_money;
    @BindView(R.id.tv_in_money)
    TextView tv_in_money;

    /**
     * Starts with no rows; replaceData fills it on the first successful response.
     */
    private WalletFlowAdapter adapter;

    /**
     * Next page to request on load-more; after page 1 succeeds, loadLogs sets it to 2.
     */
    private int page = 1;
    /**
     * Set just before each request and read in the loadLogs callbacks: true replaces the list and
     * updates the page loading state, false appends rows.
     */
    private boolean refreshing = true;

    /**
     * Starts the activity with a plain explicit intent that carries no extras.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context,WalletFlowActivity.class));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet_flow;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Dark status-bar icons need API 23 (M); on older versions the white bar also gets 0.3
        // alpha.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("钱包流水", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initRecyclerView();

        initListeners();

        loadFirstPage();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_wallet_flow.setLayoutManager(layoutManager);
        // Draws a 0.5dp line in color DDDDDD under each item, inset 10dp from both sides.
        rv_wallet_flow.addItemDecoration(new ColorDividerItemDecoration(this, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(this, 0.5f), getResources().getColor(R.color.color_DDDDDD), DensityUtils.dp2px(this, 10.0f), DensityUtils.dp2px(this, 10.0f)));

        adapter = new WalletFlowAdapter(null);
        rv_wallet_flow.setAdapter(adapter);
    }

    private void initListeners() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh always restarts at page 1, and on success it drops any rows that
                // load-more appended.
                refreshing = true;
                loadLogs(1, 10);
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshing = false;
                // Load-more asks for the stored next page. If the request fails, page is
                // unchanged, so the next attempt asks for the same page.
                loadLogs(page, 10);
            }
        });

        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

    }

    /**
     * Requests one page on the IO scheduler and handles the result on the main thread, handing the
     * subscription to addDisposable. The page parameter shadows the field, so the field is written
     * through WalletFlowActivity.this.
     */
    private void loadLogs(final int page, int pagesize) {
        addDisposable(ApiClient.getInstance().getApiService()
                .getWalletLogs(page, pagesize)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<WalletLogDataBean>() {
            @Override
            public void onSuccess(WalletLogDataBean result) {
                dismissLoading();

                List<WalletLogBean> logList = result.log_list;

                // Example: a successful load of page 3 sets the field to 3 and then to 4, the page
                // the next load-more will request.
                WalletFlowActivity.this.page = page;
                WalletFlowActivity.this.page++;

                showSummary(result);

                // Only first-page loads update the loading state: 1 when the list is missing or
                // empty, 0 otherwise.
                if (refreshing) {
                    if (logList == null || logList.size() <= 0) {
                        setLoadingState(1);
                    } else {
                        setLoadingState(0);
                    }
                }

                if (refreshing) {
                    // Turns load-more back on after an earlier empty page may have switched it
                    // off.
                    mSmartRefreshLayout.setEnableLoadMore(true);
                    mSmartRefreshLayout.finishRefresh(true);
                    // A null list is passed as an empty one, so the old rows are cleared.
                    adapter.replaceData(logList != null ? logList : new ArrayList<WalletLogBean>());
                } else {
                    mSmartRefreshLayout.finishLoadMore(true);
                    // An empty appended page ends with setEnableLoadMore(false) and a no-more toast. The field
                    // page has already been advanced above.
                    if (logList != null && logList.size() > 0) {
                        adapter.addData(logList);
                    } else {
                        mSmartRefreshLayout.setEnableLoadMore(false);
                        ToastUtils.show("没有更多");
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                dismissLoading();
                // A failed first-page load sets loading state 2; a failed load-more only stops the
                // footer and keeps the rows already shown.
                if (refreshing) {
                    setLoadingState(2);
                    mSmartRefreshLayout.finishRefresh(false);
                } else {
                    mSmartRefreshLayout.finishLoadMore(false);
                }
                // Codes 300 to 399 show the server's message; every other code shows a generic
                // retry prompt.
                if (code >= 300 && code < 400) {
                    ToastUtils.show(message);
                }else{
                    ToastUtils.show("加载失败，请重试");
                }

            }
        }));
    }

    /**
     * Used both at startup and by the retry button: shows the loading dialog and loading state,
     * then fetches page 1 as a refresh.
     */
    private void loadFirstPage() {
        showLoading();
        refreshing = true;
        showLoadingState();
        loadLogs(1, 10);
    }

    /**
     * Binds each WalletLogBean to an item_wallet_flow row through bindItem.
     */
    public class WalletFlowAdapter extends BaseQuickAdapter<WalletLogBean, BaseViewHolder> {

        public WalletFlowAdapter(List<WalletLogBean> datas) {
            super(R.layout.item_wallet_flow, datas);
        }

        @Override
        protected void convert(BaseViewHolder holder, WalletLogBean item) {
            bindItem(holder, item);
        }

        protected void bindItem(BaseViewHolder helper, WalletLogBean item) {
            // Title, amount and time are shown as the bean holds them; the balance gets a fixed
            // label and currency prefix.
            helper.setText(R.id.tv_title, item.title);
            helper.setText(R.id.tv_op_money, item.op_money);
            helper.setText(R.id.tv_ctime, item.ctime);
            helper.setText(R.id.tv_res_money, "余额：￥" + item.res_money);

        }

    }

    /**
     * Fills the header with the record count, spending and income; a null response leaves the
     * previous text in place.
     */
    private void showSummary(WalletLogDataBean data){
        if(data!=null){
            tv_log_count.setText("总计"+data.total_num+"条记录");
            tv_out_money.setText("支出￥"+data.out_money);
            tv_in_money.setText("收入￥"+data.in_money);
        }
    }

}
