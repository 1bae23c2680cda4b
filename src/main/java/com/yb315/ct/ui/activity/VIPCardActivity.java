/*
 * Shows a paged list of member gift cards fetched from the API service, ten per page, with
 * pull-to-refresh and load-more. The refresh method and the refresh listener both request page 1
 * and replace the rows, while load-more requests pageIndex and appends. isRefreshing is set just
 * before each request and tells the shared callback which path it is on. pageIndex moves to one
 * past the page that last succeeded. The retry listener reruns refresh, and tapping a row opens
 * the detail screen for that card's cid.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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
import com.yb315.ct.bean.VIPCardBean;
import com.yb315.ct.bean.VIPCardDataBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VIPCardActivity extends BaseActivity {

    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.rv_vip_card)
    RecyclerView rv_vip_card;
    /**
     * Next page for load-more: a successful page 1 sets it to 2, then a successful page 2 sets it
     * to 3; a failure leaves it unchanged, so the same page is asked for again.
     */
    private int pageIndex = 1;
    private VIPCardAdapter adapter;
    /**
     * Read by the callbacks, so it must be set before loadVipCards is called.
     */
    private boolean isRefreshing = true;   //当前是刷新还是加载

    public static void start(Context context) {
        Intent intent = new Intent(context, VIPCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_card;
    }

    @Override
    protected void initView() {
        showTitle("会员赠卡", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initRecyclerView();
        initListeners();
        refresh();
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

    private void initRecyclerView() {
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        rv_vip_card.setLayoutManager(llManager);
        // The adapter starts with no rows and gets them from the first successful refresh.
        adapter = new VIPCardAdapter(null);
        adapter.addHeaderView(createHeaderView());
        rv_vip_card.setAdapter(adapter);
    }

    private View createHeaderView() {
        // Inflated with the list's parent for layout parameters but not attached, since the
        // adapter adds it as the header row.
        return getLayoutInflater().inflate(R.layout.item_view_10dp, (ViewGroup) rv_vip_card.getParent(), false);
    }

    private void initListeners() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                // A pull always restarts from page 1, with the same page size that load-more uses.
                loadVipCards(1, 10);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefreshing = false;
                loadVipCards(pageIndex, 10);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VIPCardBean vipCardBean = (VIPCardBean) adapter.getData().get(position);
                VIPCardDetailActivity.start(VIPCardActivity.this, vipCardBean.cid);
            }
        });
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    private void loadVipCards(final int page, int size) {
        addDisposable(ApiClient.getInstance().getApiService()
                .getVipCardList(page, size)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<VIPCardDataBean>() {
                    @Override
                    public void onSuccess(VIPCardDataBean data) {
                        dismissLoading();
                        List<VIPCardBean> vipCardList = data.vip_card_list;
                        // pageIndex becomes page + 1 whichever path ran, so a refresh resets it to
                        // 2.
                        pageIndex = page;
                        pageIndex++;
                        if (isRefreshing) {
                            // The empty/normal page state changes only on refresh; load-more
                            // results never replace the whole screen.
                            if (vipCardList == null || vipCardList.size() <= 0) {   //当前无数据
                                setLoadingState(1);   //空数据
                            } else {
                                setLoadingState(0);   //正常显示
                            }
                        }
                        if (isRefreshing) {
                            // Load-more is switched back on by each refresh, since an earlier
                            // empty page may have turned it off below.
                            mSmartRefreshLayout.setEnableLoadMore(true);
                            mSmartRefreshLayout.finishRefresh(true);   //刷新完成
                            // A null list is replaced by an empty one, so a refresh with no data
                            // also clears the old rows.
                            adapter.replaceData(vipCardList != null ? vipCardList : new ArrayList<VIPCardBean>());
                        } else {
                            mSmartRefreshLayout.finishLoadMore(true);   //加载完成
                            if (vipCardList != null && vipCardList.size() > 0) {
                                adapter.addData(vipCardList);
                            } else {
                                // An empty or null page marks the end: load-more stays off until
                                // the next refresh.
                                mSmartRefreshLayout.setEnableLoadMore(false);   //到达末尾
                                ToastUtils.show("没有更多");
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        dismissLoading();
                        // The error page is shown only when a refresh fails; a failed load-more
                        // keeps the rows.
                        if (isRefreshing) {   //失败
                            setLoadingState(2);
                            mSmartRefreshLayout.finishRefresh(false);
                        } else {
                            mSmartRefreshLayout.finishLoadMore(false);
                        }
                        // 3xx codes show the server's message, for example 301; anything else,
                        // such as 500, shows a generic retry text.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    private void refresh() {
        // Unlike a pull, this path first shows the loading indicator and loading state, which
        // onSuccess and onFail dismiss.
        showLoading();
        showLoadingState();
        isRefreshing = true;
        loadVipCards(1, 10);
    }

    public class VIPCardAdapter extends BaseQuickAdapter<VIPCardBean, BaseViewHolder> {

        public VIPCardAdapter(List<VIPCardBean> data) {
            super(R.layout.item_vip_card, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VIPCardBean item) {
            RoundedImageView imgView = helper.getView(R.id.riv_vip);
            // Loads the card picture with a placeholder, then fills in the title and the count, so
            // res_num 3 gives "数量：3张".
            GlideImageLoader.getInstance().loadImage(VIPCardActivity.this, imgView, item.pic, R.mipmap.bg_load_rectangle);
            helper.setText(R.id.tv_vip_card_name, item.title);
            helper.setText(R.id.tv_vip_count, "数量：" + item.res_num + "张");
        }
    }
}
