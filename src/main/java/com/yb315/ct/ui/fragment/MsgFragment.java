/*
 * Shows paged notice messages, ten per request, with pull-to-refresh and load-more. initView sets
 * the title, builds the spaced list, wires listeners and calls refresh. The page and isRefreshing
 * fields, shared by the listeners and the network callback, decide whether a response replaces or
 * extends the rows, whether the loading state changes and which indicator finishes. refresh and
 * reload both restart at page 1; only refresh shows the loading overlay.
 */
package com.yb315.ct.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseFragment;
import com.yb315.ct.bean.MsgNoticeBean;
import com.yb315.ct.bean.MsgNoticeDataBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.ui.decoration.SpacingItemDecoration;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

public class MsgFragment extends BaseFragment {


    @BindView(R.id.smart_refresh) SmartRefreshLayout mSmartRefreshLayout;

    @BindView(R.id.smart_refresh_header) ClassicsHeader smart_refresh_header;

    @BindView(R.id.smart_refresh_footer) ClassicsFooter smart_refresh_footer;

    @BindView(R.id.rv_msg) RecyclerView rv_msg;

    private MsgAdapter adapter;

    /**
     * Next page for load-more, set to the loaded page plus one after each success.
     */
    private int page = 1;

    /**
     * True for first loads and pull-to-refresh, false for load-more; loadPage's callback branches
     * on it.
     */
    private boolean isRefreshing = true;

    /**
     * Holds the latest successful response, including a load-more page, not the merged list.
     */
    public MsgNoticeDataBean noticeData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void initView() {
        showTitle("消息通知",false);

        initRecyclerView();
        setListeners();
        refresh();
    }

    private void initRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        rv_msg.setLayoutManager(layoutManager);
        // Both spacing values are given in dp and converted to pixels for the current screen
        // before reaching the decoration.
        rv_msg.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity,5.0F),
                DensityUtils.dp2px(activity,15.0F)));

        adapter = new MsgAdapter(null);
        // A 5dp spacer header sits above the first message.
        adapter.addHeaderView(createHeaderView());
        rv_msg.setAdapter(adapter);


    }

    private void setListeners(){
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefreshing = true;
                loadPage(1,10);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                isRefreshing = false;
                // Requests the stored next page; isRefreshing = false above makes the callback
                // append the result.
                loadPage(page,10);
            }
        });

        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    private View createHeaderView(){
        return getLayoutInflater().inflate(R.layout.item_view_5dp,(ViewGroup)rv_msg.getParent(),false);
    }

    /**
     * The page argument is final so the callback can store page + 1. Example: refresh loads page 1
     * and leaves 2, load-more then loads 2 and leaves 3.
     */
    private void loadPage(final int page,int pagesize){
       addDisposable(ApiClient.getInstance().getApiService().getMsgNoticeList(page,pagesize)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<MsgNoticeDataBean>() {
                    @Override
                    public void onSuccess(MsgNoticeDataBean data) {
                        dismissLoading();
                        noticeData = data;
                        List<MsgNoticeBean> list = data.msgnotice_list;
                        MsgFragment.this.page = page;
                        MsgFragment.this.page += 1;

                        // The loading state only changes on a refresh: 0 when messages arrived, 1
                        // when the list is null or empty.
                        if( isRefreshing) {
                            if(list != null && list.size() > 0){
                                setLoadingState(0);

                            }else{
                                setLoadingState(1);
                            }
                        }
                        if (isRefreshing) {
                            mSmartRefreshLayout.setEnableLoadMore(true);
                            mSmartRefreshLayout.finishRefresh(true);
                            adapter.replaceData(list != null ? list : new ArrayList<MsgNoticeBean>());

                        } else {
                            // An empty load-more page turns load-more off and shows the no-more
                            // toast until the next refresh re-enables it.
                            mSmartRefreshLayout.finishLoadMore(true);
                            if (list != null && list.size() > 0) {
                                adapter.addData(list);

                            } else {
                                mSmartRefreshLayout.setEnableLoadMore(false);
                                ToastUtils.show("没有更多");
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        // A failed refresh shows the error state, while a failed load-more keeps
                        // the current rows.
                        if (isRefreshing) {
                            setLoadingState(2);
                            mSmartRefreshLayout.finishRefresh(false);

                        } else {
                            mSmartRefreshLayout.finishLoadMore(false);
                        }
                        // For codes 300 to 399 the server's message is shown; every other failure
                        // gets the generic retry toast.
                        if(code >= 300 && code < 400){
                            ToastUtils.show(msg);
                        }else{
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));


    }

    /**
     * Used by initView and the retry button; it shows the loading overlay, which the callback
     * dismisses.
     */
    public void refresh(){
        showLoadingState();
        isRefreshing = true;
        showLoading();
        loadPage(1,10);
    }

    /**
     * Same first-page load as refresh but without the overlay; the callback's dismissLoading still
     * runs.
     */
    public void reload(){
        showLoadingState();
        isRefreshing = true;
        loadPage(1,10);
    }

    /**
     * Inner class like ActivityAdapter; each row shows the notice's time, title and content text.
     */
    public class MsgAdapter extends BaseQuickAdapter<MsgNoticeBean, BaseViewHolder>{

        public MsgAdapter(List<MsgNoticeBean> data) {
            super(R.layout.item_msg, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MsgNoticeBean item) {
            bindItem(helper,item);
        }

        protected void bindItem(BaseViewHolder helper, MsgNoticeBean item) {
            helper.setText(R.id.tv_time,item.ctime);
            helper.setText(R.id.tv_title,item.title);
            helper.setText(R.id.tv_content,item.content);
        }
    }
}
