// Replacement of TreeRecyclerView's TreeRecyclerAdapter (com.baozi.treerecyclerview, not in Maven Central):
// a RecyclerView adapter over the flattened tree that its ItemManager keeps.
package com.baozi.treerecyclerview.adpater;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.baozi.treerecyclerview.manager.ItemManager;

import java.util.List;

public class TreeRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final ItemManager itemManager = new ItemManager(this);

    /** SHOW_DEFAULT is the only mode; groups open on click (see TreeItemGroup.onClick). */
    public TreeRecyclerAdapter(TreeRecyclerType type) {
    }

    public TreeItem getData(int position) {
        return getDatas().get(position);
    }

    public List<TreeItem> getDatas() {
        return itemManager.getDatas();
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    @Override
    public int getItemViewType(int position) {
        return getData(position).getLayoutId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            TreeItem item = getData(position);
            TreeItemGroup parentItem = item.getParentItem();
            if (parentItem == null || !parentItem.onInterceptClick(item)) {
                item.onClick(holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        getData(position).onBindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return getDatas().size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getData(position).getSpanSize(grid.getSpanCount());
                }
            });
        }
    }
}
