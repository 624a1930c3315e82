// Replacement of TreeRecyclerView's TreeItem (com.baozi.treerecyclerview, not in Maven Central): one row of the tree.
package com.baozi.treerecyclerview.item;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.manager.ItemManager;

public abstract class TreeItem<D> {

    protected D data;
    private TreeItemGroup parentItem;
    private ItemManager itemManager;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public TreeItemGroup getParentItem() {
        return parentItem;
    }

    public void setParentItem(TreeItemGroup parentItem) {
        this.parentItem = parentItem;
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public void setItemManager(ItemManager itemManager) {
        this.itemManager = itemManager;
    }

    public abstract int getLayoutId();

    /** Columns taken in a GridLayoutManager of maxSpan columns; the whole row by default. */
    public int getSpanSize(int maxSpan) {
        return maxSpan;
    }

    public abstract void onBindViewHolder(ViewHolder holder);

    public void onClick(ViewHolder holder) {
    }
}
