/*
 * Fragment base that delays onLazyLoad until the view exists and the user-visible hint is true,
 * then runs it once for each created view. When isLazyLoadEnabled returns false, onLazyLoad runs
 * directly from onViewCreated. An optional immersionBar is destroyed in onDestroy.
 */
package com.yb315.ct.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;

public abstract class BaseLazyFragment extends BaseFragment {

    protected ImmersionBar immersionBar;

    /**
     * Also acts as the pending-load flag: loadIfReady clears it so that later visibility changes
     * do not load again.
     */
    protected boolean isViewCreated;
    protected boolean isVisibleToUser;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The visible hint can arrive before the view exists; in that case the load happens here,
        // once the view is created.
        if (isLazyLoadEnabled()) {
            isViewCreated = true;
            loadIfReady();
        } else {
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page the pager destroys before it was shown loads only once its view is created again.
        isViewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            onVisible();
        } else {
            this.isVisibleToUser = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        loadIfReady();
    }

    protected void onInvisible() {

    }

    private void loadIfReady() {
        if (isVisibleToUser && isViewCreated) {
            isViewCreated = false;
            onLazyLoad();
        }
    }

    protected boolean isLazyLoadEnabled() {
        return true;
    }

    protected void onLazyLoad() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (immersionBar!=null){
            immersionBar.destroy();
        }
    }

}
