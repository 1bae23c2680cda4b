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
import com.gyf.barlibrary.f;
import com.hjq.toast.ToastUtils;
import com.scwang.librefresh.layout.SmartRefreshLayout;
import com.scwang.librefresh.layout.a.h;
import com.scwang.librefresh.layout.d.a_2;
import com.scwang.librefresh.layout.d.c_2;
import com.scwang.librefresh.layout.footer.ClassicsFooter;
import com.scwang.librefresh.layout.header.ClassicsHeader;
import com.willy.ratingbar.BaseRatingBar;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.EvaluateAllDataBean;
import com.yb315.ct.bean.EvaluateBean;
import com.yb315.ct.bean.EvaluateStatisticBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.RxSchedulers;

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

    private PersonalEvaluateAdapter evaluateAdapter;
    private int currentPage = 1;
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
        initTitle("我的评价", false);
        initLeftButton(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initRecyclerView();
        initRefreshListeners();
        loadFirstPage();
    }

    @Override
    protected void initImmersionBar() {
        immersionBar = f.a(this);
        immersionBar.b(true).a(R.color.white).a(true);
        if (Build.VERSION.SDK_INT < 23) {
            immersionBar.a(0.3F);
        }
        immersionBar.a();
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

        protected void convertEvaluate(BaseViewHolder helper, EvaluateBean item) {
            BaseRatingBar ratingBar = helper.getView(R.id.rb_evaluate_star);
            ratingBar.setRating(item.evaluate_star);
            helper.setText(R.id.tv_ctime, item.ctime);
            helper.setText(R.id.tv_evaluate_txt, item.evaluate_text);
        }
    }

    private void initRefreshListeners() {
        mSmartRefreshLayout.a(new c_2() {
            @Override
            public void a_(h refreshLayout) {
                isRefreshing = true;
                loadEvaluates(1, 10);
            }
        });
        mSmartRefreshLayout.a(new a_2() {
            @Override
            public void a(h refreshlayout) {
                isRefreshing = false;
                loadEvaluates(currentPage, 10);
            }
        });

        setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });
    }

    private void loadEvaluates(final int page, final int pageSize) {
        addDisposable(ApiClient.getInstance().getApiService().getEvaluateList(page, pageSize)
                .a(RxSchedulers.<EvaluateAllDataBean>ioToMainTransformer())
                .c(new ApiCallback<EvaluateAllDataBean>() {
                    @Override
                    public void onSuccess(EvaluateAllDataBean responseBaseData) {
                        dismissLoadingDialog();
                        List<EvaluateBean> evaluateList = responseBaseData.evaluate.evaluate_list;
                        currentPage = page;
                        currentPage++;

                        if (isRefreshing) {
                            // 0 shows the content, 1 the empty view
                            if (evaluateList != null && evaluateList.size() > 0) {
                                showStatusView(0);
                            } else {
                                showStatusView(1);
                            }
                        }
                        showStatistic(responseBaseData.evaluate_statistic);
                        if (isRefreshing) {
                            mSmartRefreshLayout.a(true);
                            mSmartRefreshLayout.f(true);
                            evaluateAdapter.replaceData(evaluateList);
                        } else {
                            mSmartRefreshLayout.g(true);
                            if (evaluateList != null && evaluateList.size() > 0) {
                                evaluateAdapter.addData(evaluateList);
                            } else {
                                mSmartRefreshLayout.a(false);
                                ToastUtils.show("没有更多");
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        dismissLoadingDialog();
                        showErrorView();
                        if (isRefreshing) {
                            mSmartRefreshLayout.f(false);
                        } else {
                            mSmartRefreshLayout.g(false);
                        }
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    private void loadFirstPage() {
        resetStatusView();
        showLoadingDialog();
        isRefreshing = true;
        loadEvaluates(1, 10);
    }

    private void showStatistic(EvaluateStatisticBean evaluate_statistic) {
        if (evaluate_statistic != null) {
            tv_avg_star.setText(evaluate_statistic.avg_star);
            tv_evaluate_num.setText("累计收到" + evaluate_statistic.evaluate_num + "个评分");
        }
    }

}
