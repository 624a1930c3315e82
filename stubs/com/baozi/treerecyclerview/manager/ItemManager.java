// Replacement of TreeRecyclerView's ItemManager (com.baozi.treerecyclerview, not in Maven Central): holds the top
// items of one adapter and the flat list of rows shown (each item, then the children of open groups).
package com.baozi.treerecyclerview.manager;

import androidx.recyclerview.widget.RecyclerView;

import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemManager {

    private final RecyclerView.Adapter<?> adapter;
    private final List<TreeItem> items = new ArrayList<>();
    private final List<TreeItem> datas = new ArrayList<>();

    public ItemManager(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    public List<TreeItem> getDatas() {
        return datas;
    }

    public void addItems(List<TreeItem> newItems) {
        items.addAll(newItems);
        notifyDataChanged();
    }

    public void removeItem(TreeItem item) {
        if (item.getParentItem() != null) {
            item.getParentItem().removeChild(item);
        } else {
            items.remove(item);
        }
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        datas.clear();
        flatten(items, true);
        adapter.notifyDataSetChanged();
    }

    private void flatten(List<TreeItem> list, boolean shown) {
        for (TreeItem item : list) {
            item.setItemManager(this);
            if (shown) {
                datas.add(item);
            }
            if (item instanceof TreeItemGroup) {
                TreeItemGroup group = (TreeItemGroup) item;
                flatten(group.getChilds(), shown && group.isExpand());
            }
        }
    }
}
