// Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (library not served here): an
// item that names the row layout it needs (see BaseMultiItemQuickAdapter.addItemType).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
