/*
 * Shows recharge records ten at a time, with totals above the list. initView wires pull-down
 * refresh, load-more and the retry button, then loadFirstPage starts the first request. Every path
 * goes through loadLogs, whose callback reads the shared refreshing flag to decide whether the
 * page replaces the list or is appended, and stores the next page number in the page field. The
 * record count and total amount in the header are rewritten from every successful response.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.RechargeLogBean;
import com.yb315.ct.bean.RechargeLogDataBean;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.util.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
public class RechargeRecordActivity extends BaseActivity {

    /**
     * Hosts both refresh and load-more; each request ends with finishRefresh or finishLoadMore to
     * stop its spinner.
     */
    private SmartRefreshLayout mSmartRefreshLayout;
    private TextView tv_log_count;
    private TextView tv_all_op_money;

    private RechargeRecordAdapter adapter;

    /**
     * Next page for load-more; set to the loaded page plus one after every successful response.
     */
    private int page = 1;
    /**
     * True when the pending request replaces the list (first load, retry or pull-down), false when
     * it appends a page.
     */
    private boolean refreshing = true;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RechargeRecordActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_record;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("充值记录", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSmartRefreshLayout = findViewById(R.id.smart_refresh);
        tv_log_count = findViewById(R.id.tv_log_count);
        tv_all_op_money = findViewById(R.id.tv_all_op_money);

        RecyclerView rv_recharge_record = findViewById(R.id.rv_recharge_record);
        rv_recharge_record.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RechargeRecordAdapter(null);
        rv_recharge_record.setAdapter(adapter);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-down always restarts at page 1, whatever page load-more had reached.
                refreshing = true;
                loadLogs(1, 10);
            }
        });
        // A failed load-more asks for the same page again, since page only advances on success.
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshing = false;
                // Uses the page field, which points one past the last page loaded; for example, it
                // is 3 after pages 1 and 2.
                loadLogs(page, 10);
            }
        });
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

        loadFirstPage();
    }

    /**
     * Used at start and by retry: shows the loading dialog and the loading state, then replaces
     * the list with page 1.
     */
    private void loadFirstPage() {
        showLoading();
        refreshing = true;
        showLoadingState();
        loadLogs(1, 10);
    }

    /**
     * The parameter page shadows the field. The callback uses the parameter to set the field, and
     * it reads refreshing only when the response arrives.
     */
    private void loadLogs(final int page, int limit) {
        addDisposable(ApiClient.getInstance().getApiService()
                .getRechargeLogs(page, limit)
                .compose(RxSchedulers.<RechargeLogDataBean>ioToMainTransformer())
                .subscribeWith(new ApiCallback<RechargeLogDataBean>() {
                    @Override
                    public void onSuccess(RechargeLogDataBean result) {
                        dismissLoading();
                        List<RechargeLogBean> logList = result.log_list;
                        // Advances even on a refresh; for example, a successful page-1 reload sets
                        // the next load-more to page 2.
                        RechargeRecordActivity.this.page = page + 1;

                        // For example, log_num 25 and all_op_money 300 show as 总计25条记录 and 充值￥300.
                        tv_log_count.setText("总计" + result.log_num + "条记录");
                        tv_all_op_money.setText("充值￥" + result.all_op_money);

                        if (refreshing) {
                            setLoadingState(logList == null || logList.size() <= 0 ? 1 : 0);
                            // Load-more is turned back on here because an empty page turns it off.
                            mSmartRefreshLayout.setEnableLoadMore(true);
                            mSmartRefreshLayout.finishRefresh(true);
                            // A null list becomes an empty one, so the adapter is cleared instead
                            // of keeping old rows.
                            adapter.replaceData(logList != null ? logList : new ArrayList<RechargeLogBean>());
                        } else {
                            mSmartRefreshLayout.finishLoadMore(true);
                            // A null or empty page means the end: load-more stays disabled until
                            // the next refresh, and a toast says 没有更多.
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
                        if (refreshing) {
                            // A failed refresh shows state 2, and the retry listener set in
                            // initView reloads through loadFirstPage. A failed load-more keeps the
                            // rows already shown.
                            setLoadingState(2);
                            mSmartRefreshLayout.finishRefresh(false);
                        } else {
                            mSmartRefreshLayout.finishLoadMore(false);
                        }
                        // Codes 300 to 399 show the server's message; any other code, for example
                        // 500, shows the generic retry text.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    public class RechargeRecordAdapter extends BaseQuickAdapter<RechargeLogBean, BaseViewHolder> {

        public RechargeRecordAdapter(List<RechargeLogBean> datas) {
            super(R.layout.item_recharge_record, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, RechargeLogBean item) {
            // Each row shows type, amount, user name and phone, bonus and time. Amounts get a ￥
            // prefix; for example, op_money 100 shows as ￥100.
            helper.setText(R.id.tv_recharge_type_name, item.recharge_type_name);
            helper.setText(R.id.tv_op_money, "￥" + item.op_money);
            helper.setText(R.id.tv_user, item.user_name + " " + item.user_tel);
            helper.setText(R.id.tv_gift_money, "赠送￥" + item.gift_money);
            helper.setText(R.id.tv_ctime, item.ctime);
        }
    }
}
