// Replacement of TreeRecyclerView's TreeItemGroup (com.baozi.treerecyclerview, not in Maven Central): a row whose
// children, made from its data, show below it while it is open.
package com.baozi.treerecyclerview.item;

import com.baozi.treerecyclerview.base.ViewHolder;

import java.util.List;

public abstract class TreeItemGroup<D> extends TreeItem<D> {

    private List<TreeItem> childs;
    private boolean expand;

    @Override
    public void setData(D data) {
        super.setData(data);
        childs = initChildList(data);
    }

    protected abstract List<TreeItem> initChildList(D data);

    public List<TreeItem> getChilds() {
        return childs;
    }

    public boolean isExpand() {
        return expand;
    }

    public void removeChild(TreeItem child) {
        childs.remove(child);
    }

    /** True keeps a click on the child from reaching the child's onClick. */
    public boolean onInterceptClick(TreeItem child) {
        return false;
    }

    @Override
    public void onClick(ViewHolder holder) {
        expand = !expand;
        getItemManager().notifyDataChanged();
    }
}
