/*
 * Shows a list of activities whose source and tap behaviour depend on the type argument. Type 0
 * loads pages of ten with pull-to-refresh and load-more, and a tap opens the detail page. Type 1
 * loads one order-specific list from the default or modify-order endpoint, and a tap returns the
 * activity to the host ActivityActivity. Type 2 loads one list for a category, and a tap opens
 * details. Factory methods store arguments that onAttach copies into fields, and initView then
 * builds the list, wires the listeners and starts loadData. The page and isRefreshing fields,
 * shared by listeners and network callbacks, decide whether a response replaces or extends the
 * rows and which refresh indicator is finished.
 */
package com.yb315.ct.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.toast.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseFragment;
import com.yb315.ct.bean.ActivityBean;
import com.yb315.ct.bean.ActivityDataBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageLoader;
import com.yb315.ct.ui.activity.ActivityActivity;
import com.yb315.ct.ui.activity.ActivityDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be created through one of the newInstance factories, because onAttach reads getArguments()
 * without a null check.
 */
public class ActivityFragment extends BaseFragment {

    /**
     * Inner (non-static) class so bindItem can read the fragment's type and activity.
     */
    public class ActivityAdapter extends BaseQuickAdapter<ActivityBean, BaseViewHolder> {

        /**
         * The fragment passes null here and fills rows later with replaceData or addData.
         */
        public ActivityAdapter(List<ActivityBean> data) {
            super(R.layout.item_food_detail_activity, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ActivityBean item) {
            bindItem(helper, item);
        }

        /**
         * Registering tv_activity_info as a child click routes its taps to the adapter's
         * item-child listener rather than to the row's item listener.
         */
        protected void bindItem(BaseViewHolder helper, ActivityBean item) {
            helper.addOnClickListener(R.id.tv_activity_info);
            RoundedImageView riv = helper.getView(R.id.riv_activity);
            // Loads the picture into the rounded view, using the rectangle mipmap as the
            // placeholder image.
            GlideImageLoader.getInstance().loadImage(activity, riv, item.pic, R.mipmap.bg_load_rectangle);
            helper.setText(R.id.tv_title, item.title);
            // In type 1 a row tap selects the activity, so this link is the way to its detail page
            // there; its visibility is tied to type == 1.
            helper.setGone(R.id.tv_activity_info, type == 1);
        }

    }

    /**
     * These four views are assigned by ActivityFragment_ViewBinding and are null again after
     * unbind.
     */
    @BindView(R.id.smart_refresh) SmartRefreshLayout mSmartRefreshLayout;

    @BindView(R.id.smart_refresh_header) ClassicsHeader smart_refresh_header;


    @BindView(R.id.smart_refresh_footer) ClassicsFooter smart_refresh_footer;

    @BindView(R.id.rv_activity) RecyclerView rv_activity;

    /**
     * Created in initRecyclerView, which must run before setListeners attaches item listeners to
     * it.
     */
    private ActivityAdapter adapter;

    private boolean showBackButton;

    private String title = "";

    /**
     * Next page to request on load-more. renderPage sets it to the page just loaded plus one, so a
     * first load of page 1 leaves it at 2.
     */
    private int page = 1;

    /**
     * True for the first load, retries and pull-to-refresh, and false for load-more. Callbacks
     * read it to choose between replacing and appending rows, to decide whether to set the loading
     * state, and to pick which indicator to finish.
     */
    private boolean isRefreshing = true;

    /**
     * Selects the mode: 0 paged list, 1 order selection, 2 category list. Any other value loads
     * nothing.
     */
    private int type = 0;
    private String food = "";
    private int userId;
    private int useVip;
    private int categoryId;
    private boolean isModifyOrder;
    /**
     * Stays -1 unless newInstanceForOrder supplies an order id, and is only sent by
     * loadModifiedList.
     */
    private int orderId = -1;




    /**
     * 新建活动页面对象
     */
    public static ActivityFragment newInstance(String title, boolean isBack,int type) {
        // Only title, back flag and type are stored, so onAttach reads categoryId, userId and
        // useVip as 0, food as null, isModifyOrder as false and orderId as -1.
        ActivityFragment f = new ActivityFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_TITLE", title);
        args.putBoolean("EXTRA_IS_SHOW_BACK", isBack);
        args.putInt("EXTRA_TYPE",type);
        f.setArguments(args);
        return f;
    }

    /**
     * Used for type 2: the cid argument becomes categoryId and is passed to loadListByCategory.
     */
    public static ActivityFragment newInstanceWithCid(String title,boolean isBack,int type,int cid){
        ActivityFragment f = new ActivityFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_TITLE", title);
        args.putBoolean("EXTRA_IS_SHOW_BACK", isBack);
        args.putInt("EXTRA_TYPE",type);
        args.putInt("EXTRA_CID",cid);
        f.setArguments(args);
        return f;
    }

    /**
     * 用于订单页  选择活动/修改活动使用
     */
    public static ActivityFragment newInstanceForOrder(String title,boolean isBack,int type,String food,int userId,int useVip,boolean isModifyOrder,int orderId){
        // Used for type 1: food, userId and useVip go to both order endpoints, and isModifyOrder
        // chooses the endpoint that also sends orderId.
        ActivityFragment f = new ActivityFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_TITLE", title);
        args.putBoolean("EXTRA_IS_SHOW_BACK", isBack);
        args.putInt("EXTRA_TYPE",type);
        args.putString("EXTRA_FOOD",food);
        args.putInt("EXTRA_UID",userId);
        args.putInt("EXTRA_USE_VIP",useVip);
        args.putBoolean("EXTRA_IS_MODIFY_ORDER",isModifyOrder);
        args.putInt("EXTRA_OID",orderId);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are copied here, before initView runs, so every field below is ready when the
        // first request is built.
        Bundle args = getArguments();
        showBackButton = args.getBoolean("EXTRA_IS_SHOW_BACK");
        title = args.getString("EXTRA_TITLE");
        type = args.getInt("EXTRA_TYPE");
        food = args.getString("EXTRA_FOOD");
        userId = args.getInt("EXTRA_UID");
        useVip = args.getInt("EXTRA_USE_VIP");
        categoryId = args.getInt("EXTRA_CID");
        // The explicit defaults keep the non-order modes on the default order list and on orderId
        // -1.
        isModifyOrder = args.getBoolean("EXTRA_IS_MODIFY_ORDER",false);
        orderId = args.getInt("EXTRA_OID",-1);
    }

    @Override
    protected void initView() {
        showTitle(title,false);
        // The back icon closes the whole host activity, not just this fragment.
        if (showBackButton) {
            setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        // Order matters: the adapter must exist before setListeners uses it, and loadData comes
        // last so its callbacks find a ready adapter.
        initRecyclerView();
        setListeners();
        loadData();
    }

    private void initRecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        rv_activity.setLayoutManager(linearLayoutManager);

        // The header is added before the adapter is attached, so it sits above the first row from
        // the start.
        adapter = new ActivityAdapter(null);
        adapter.addHeaderView(createHeaderView());
        rv_activity.setAdapter(adapter);
    }

    /**
     * Type 1 gets a header whose cancel button passes a bean with id 0 and an empty title to
     * selectActivity; every other type gets a 5dp spacer. Both headers are inflated against the
     * list's parent with attachToRoot false, which gives them layout params without adding them to
     * that parent.
     */
    private View createHeaderView(){
        View topView = null;

        switch (type){
            case 1:
                topView = getLayoutInflater().inflate(R.layout.item_activity_no_use,(ViewGroup)rv_activity.getParent(),false);
                topView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectActivity(new ActivityBean(0,""));
                    }
                });

                break;
            default:
                topView = getLayoutInflater().inflate(R.layout.item_view_5dp,(ViewGroup)rv_activity.getParent(),false);
                break;
        }


        return topView;
    }

    private void setListeners(){
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefreshing = true;

                // Types 1 and 2 turn refresh off in loadData, and this check also keeps them from
                // calling the paged endpoint.
                if(type == 0) {
                    loadPage(1, 10);
                }

            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                isRefreshing = false;
                if(type == 0) {
                    // Requests the stored next page; isRefreshing set to false just above makes
                    // renderPage append the result.
                    loadPage(page, 10);
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ActivityBean activityBean = (ActivityBean)adapter.getData().get(position);
                // Types 0 and 2 pass their type on to the detail page, while type 1 hands the bean
                // back to the host instead.
                switch (type){
                    case 0:
                    case 2:
                        ActivityDetailActivity.start(activity,activityBean.id,type);
                        break;
                    case 1:
                        selectActivity(activityBean);
                        break;
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ActivityBean activityBean = (ActivityBean)adapter.getData().get(position);
                if(view.getId() == R.id.tv_activity_info){
                    ActivityDetailActivity.start(activity,activityBean.id,type);
                }
            }
        });

        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry repeats the full first load, including the loading overlay and
                // isRefreshing = true.
                loadData();
            }
        });
    }

    private void loadData(){
        showLoading();
        showLoadingState();
        // Forces the callbacks below to treat the result as a first load: they replace the rows
        // and set the loading state.
        isRefreshing = true;
        switch (type){
            case 0:
                loadPage(1,10);
                break;
            case 1:
                // Types 1 and 2 fetch one unpaged list, so pull-to-refresh and load-more are both
                // turned off.
                mSmartRefreshLayout.setEnableLoadMore(false);
                mSmartRefreshLayout.setEnableRefresh(false);
                loadList(isModifyOrder);
                break;
            case 2:
                mSmartRefreshLayout.setEnableLoadMore(false);
                mSmartRefreshLayout.setEnableRefresh(false);
                loadListByCategory(categoryId);
                break;
        }
    }

    /**
     * The page argument is final so the callback can hand it to renderPage. After a success the
     * loading state becomes 0 when rows arrived and 1 when the list is null or empty, but only on
     * a refresh, so an empty load-more page leaves the visible rows alone.
     */
    private void loadPage(final int page,int pagesize){
        addDisposable(ApiClient.getInstance().getApiService().getActivityList(page,pagesize)
                .compose(RxSchedulers.ioToMainTransformer())

                .subscribeWith(new ApiCallback<ActivityDataBean>(){
                    @Override
                    public void onSuccess(ActivityDataBean data) {
                        List<ActivityBean> activityBeanList = data.activity_list;

                        renderPage(page,activityBeanList);
                        dismissLoading();
                        if( isRefreshing) {
                            if(activityBeanList != null && activityBeanList.size() > 0){
                                setLoadingState(0);
                            }else{
                                setLoadingState(1);
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        // A failed load-more keeps the rows; only a failed refresh shows the error.
                        if (isRefreshing) {
                            setLoadingState(2);
                        }
                        finishRefreshing();
                        // For codes 300 to 399 the server's message is shown; every other failure
                        // gets the generic retry toast.
                        if(code >= 300 && code < 400){
                            ToastUtils.show(msg);

                        }else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }

                }));
    }

    /**
     * The whole list is replaced on success. isRefreshing is still true from loadData because
     * refresh and load-more are off in this mode, so the loading state is always set.
     */
    private void loadListByCategory(int categoryId){
        addDisposable(ApiClient.getInstance().getApiService().getActivityListByCid(categoryId)
                .compose(RxSchedulers.ioToMainTransformer())

                .subscribeWith(new ApiCallback<ActivityDataBean>(){
                    @Override
                    public void onSuccess(ActivityDataBean data) {
                        dismissLoading();
                        List<ActivityBean> activityBeanList = data.activity_list;
                        adapter.replaceData(activityBeanList != null ? activityBeanList : new ArrayList<ActivityBean>());
                        if( isRefreshing) {
                            if(activityBeanList != null && activityBeanList.size() > 0){
                                setLoadingState(0);
                            }else{
                                setLoadingState(1);
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        // Unlike loadPage, a failure here always switches to the error state,
                        // since this mode has no load-more rows to keep.
                        setLoadingState(2);
                        finishRefreshing();
                        if(code >= 300 && code < 400){
                            ToastUtils.show(msg);

                        }else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }

                }));

    }


    /**
     * true uses the modify-order endpoint, which also sends orderId; false uses the default order
     * endpoint.
     */
    private void loadList(boolean isModifiedOrder){
        if(isModifiedOrder)
            loadModifiedList();
        else
            loadDefaultList();
    }

    /**
     * Same handling as loadDefaultList; only the request adds orderId.
     */
    private void loadModifiedList(){
        addDisposable(ApiClient.getInstance().getApiService().getModifyOrderActivityList(food,userId,useVip,orderId)
                .compose(RxSchedulers.ioToMainTransformer())

                .subscribeWith(new ApiCallback<ActivityDataBean>(){
                    @Override
                    public void onSuccess(ActivityDataBean data) {
                        dismissLoading();
                        List<ActivityBean> activityBeanList = data.activity_list;
                        adapter.replaceData(activityBeanList != null ? activityBeanList : new ArrayList<ActivityBean>());
                        if( isRefreshing) {
                            if(activityBeanList != null && activityBeanList.size() > 0){
                                setLoadingState(0);
                            }else{
                                setLoadingState(1);
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        setLoadingState(2);
                        finishRefreshing();
                        if(code >= 300 && code < 400){
                            ToastUtils.show(msg);

                        }else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }

                }));
    }

    /**
     * Replaces all rows with the order's activities, and falls back to an empty list when the
     * response has none.
     */
    private void loadDefaultList(){
        addDisposable(ApiClient.getInstance().getApiService().getOrderActivityList(food,userId,useVip)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ActivityDataBean>(){
                    @Override
                    public void onSuccess(ActivityDataBean data) {
                        dismissLoading();
                        List<ActivityBean> activityBeanList = data.activity_list;
                        adapter.replaceData(activityBeanList != null ? activityBeanList : new ArrayList<ActivityBean>());
                        if( isRefreshing) {
                            if(activityBeanList != null && activityBeanList.size() > 0){
                                setLoadingState(0);
                            }else{
                                setLoadingState(1);
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        setLoadingState(2);
                        finishRefreshing();
                        if(code >= 300 && code < 400){
                            ToastUtils.show(msg);

                        }else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }

                }));
    }



    /**
     * Example: a refresh of page 1 sets page to 2, re-enables load-more and replaces the rows. A
     * load-more of page 2 with rows sets page to 3 and appends them. An empty page 3 still moves
     * page to 4, but it turns load-more off and shows the no-more toast until the next refresh
     * resets both.
     */
    private void renderPage(int page, List<ActivityBean> activityBeanList) {

        this.page = page;
        this.page += 1;

        if (isRefreshing) {
            mSmartRefreshLayout.setEnableLoadMore(true);
            mSmartRefreshLayout.finishRefresh(true);
            adapter.replaceData(activityBeanList != null ? activityBeanList : new ArrayList<ActivityBean>());

        } else {
            mSmartRefreshLayout.finishLoadMore(true);
            if (activityBeanList != null && activityBeanList.size() > 0) {
                adapter.addData(activityBeanList);

            } else {
                mSmartRefreshLayout.setEnableLoadMore(false);
                ToastUtils.show("没有更多");
            }
        }
    }

    /**
     * Stops whichever indicator matches the current request and marks it failed.
     */
    private void finishRefreshing() {

        if (isRefreshing) {
            mSmartRefreshLayout.finishRefresh(false);
        } else {
            mSmartRefreshLayout.finishLoadMore(false);
        }
    }

    /**
     * Does nothing unless the host is an ActivityActivity, so selection only takes effect in that
     * screen.
     */
    private void selectActivity(ActivityBean bean){

        if(activity instanceof ActivityActivity) {
            ((ActivityActivity) activity).finishWithResult(bean);

        }
    }

}
