/*
 * Shows a paged list of received ratings, with pull-to-refresh and load-more, under a header with
 * the average star and the rating count. initView builds the list and the refresh listeners, then
 * loads page 1. Every load goes through loadEvaluates, which calls getEvaluateList on an IO thread
 * and handles the result on the main thread. The shared flag isRefreshing is set just before each
 * request. The callback reads it to decide whether to replace the list and the page state or to
 * append. currentPage holds the next page number for load-more.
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.willy.ratingbar.BaseRatingBar;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.EvaluateAllDataBean;
import com.yb315.ct.bean.EvaluateBean;
import com.yb315.ct.bean.EvaluateStatisticBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

public class PersonalEvaluateActivity extends BaseActivity {

    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.smart_refresh_header)
    ClassicsHeader smart_refresh_header;
    @BindView(R.id.smart_refresh_footer)
    ClassicsFooter smart_refresh_footer;
    @BindView(R.id.rv_personal_evaluate)
    RecyclerView rv_personal_evaluate;
    @BindView(R.id.tv_avg_star)
    TextView tv_avg_star;
    @BindView(R.id.tv_evaluate_num)
    TextView tv_evaluate_num;

    /**
     * Starts with no rows; the first successful response fills it through replaceData.
     */
    private PersonalEvaluateAdapter evaluateAdapter;
    /**
     * Next page to request on load-more. Each success sets it to the page just loaded plus one, so
     * after a refresh of page 1 it is 2.
     */
    private int currentPage = 1;
    /**
     * Set immediately before each request and read in that request's callback to choose between
     * replacing and appending.
     */
    private boolean isRefreshing = true;

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalEvaluateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_evaluate;
    }

    @Override
    protected void initView() {
        showTitle("我的评价", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initRecyclerView();
        initRefreshListeners();
        // initRecyclerView must run first, because the load callback writes into evaluateAdapter.
        loadFirstPage();
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Dark status bar icons need API 23. Below that, the white bar is dimmed to 30% alpha
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3F);
        }
        immersionBar.init();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_personal_evaluate.setLayoutManager(linearLayoutManager);
        evaluateAdapter = new PersonalEvaluateAdapter(null);
        rv_personal_evaluate.setAdapter(evaluateAdapter);
    }

    public class PersonalEvaluateAdapter extends BaseQuickAdapter<EvaluateBean, BaseViewHolder> {

        public PersonalEvaluateAdapter(List<EvaluateBean> data) {
            super(R.layout.item_personal_evaluate, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, EvaluateBean item) {
            convertEvaluate(helper, item);
        }

        /**
         * Binds one row: the rating bar gets evaluate_star, and the two text views get ctime and
         * evaluate_text as given.
         */
        protected void convertEvaluate(BaseViewHolder helper, EvaluateBean item) {
            BaseRatingBar ratingBar = helper.getView(R.id.rb_evaluate_star);
            ratingBar.setRating(item.evaluate_star);
            helper.setText(R.id.tv_ctime, item.ctime);
            helper.setText(R.id.tv_evaluate_txt, item.evaluate_text);
        }
    }

    private void initRefreshListeners() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                // Pull-to-refresh always restarts at page 1 with 10 items. currentPage is reset by
                // the success callback, not here.
                loadEvaluates(1, 10);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                isRefreshing = false;
                // Requests currentPage, which the previous success already advanced. A failed load
                // leaves it unchanged, so the next load-more asks for the same page again.
                loadEvaluates(currentPage, 10);
            }
        });

        // The retry action from the failure state repeats the full first load, including the
        // loading indicators.
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });
    }

    private void loadEvaluates(final int page, final int pageSize) {
        addDisposable(ApiClient.getInstance().getApiService().getEvaluateList(page, pageSize)
                .compose(RxSchedulers.<EvaluateAllDataBean>ioToMainTransformer())
                .subscribeWith(new ApiCallback<EvaluateAllDataBean>() {
                    @Override
                    public void onSuccess(EvaluateAllDataBean responseBaseData) {
                        dismissLoading();
                        // The list may be null or empty; both cases count as having no items in
                        // the branches below.
                        List<EvaluateBean> evaluateList = responseBaseData.evaluate.evaluate_list;
                        // Example: a load-more for page 3 succeeds, currentPage becomes 4, and the
                        // next load-more asks for page 4.
                        currentPage = page;
                        currentPage++;

                        // Only a first load or a refresh changes the page-level state. An empty
                        // load-more keeps the rows already shown.
                        if (isRefreshing) {
                            // 0 shows the content, 1 the empty view
                            if (evaluateList != null && evaluateList.size() > 0) {
                                setLoadingState(0);
                            } else {
                                setLoadingState(1);
                            }
                        }
                        // Runs for both refresh and load-more, so the header follows the latest
                        // response.
                        showStatistic(responseBaseData.evaluate_statistic);
                        if (isRefreshing) {
                            // Turned back on for every refresh, because an empty load-more turns
                            // it off below.
                            mSmartRefreshLayout.setEnableLoadMore(true);
                            mSmartRefreshLayout.finishRefresh(true);
                            // replaceData discards all earlier pages, which matches currentPage
                            // having just been reset to 2.
                            evaluateAdapter.replaceData(evaluateList != null ? evaluateList : new ArrayList<EvaluateBean>());
                        } else {
                            mSmartRefreshLayout.finishLoadMore(true);
                            if (evaluateList != null && evaluateList.size() > 0) {
                                evaluateAdapter.addData(evaluateList);
                            } else {
                                // An empty page ends paging. Load-more stays off until a refresh
                                // or a first load turns it back on.
                                mSmartRefreshLayout.setEnableLoadMore(false);
                                ToastUtils.show("没有更多");
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        dismissLoading();
                        // A failure on a first load or refresh shows state 2 over the whole page.
                        // A failure on load-more only ends the footer animation and keeps the rows
                        // already loaded.
                        if (isRefreshing) {
                            setLoadingState(2);
                            mSmartRefreshLayout.finishRefresh(false);
                        } else {
                            mSmartRefreshLayout.finishLoadMore(false);
                        }
                        // Only codes 300 to 399 show the server message. A code such as 404 or 500
                        // falls through to the generic retry toast.
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    private void loadFirstPage() {
        // Both indicators are ended in the callbacks, by dismissLoading and setLoadingState.
        showLoadingState();
        showLoading();
        isRefreshing = true;
        loadEvaluates(1, 10);
    }

    private void showStatistic(EvaluateStatisticBean evaluate_statistic) {
        // A response without statistics leaves the header showing its previous values.
        if (evaluate_statistic != null) {
            tv_avg_star.setText(evaluate_statistic.avg_star);
            tv_evaluate_num.setText("累计收到" + evaluate_statistic.evaluate_num + "个评分");
        }
    }

}
