/*
 * Shows the files of a transfer as rows with an icon, name, size and progress bar, and remembers
 * which row positions have finished so their bars stay full. Each bind reads the FileInfo at the
 * holder's position, loads its icon, and updates completedPositions before choosing the bar value.
 */
package com.mm.switchphone.modules.switchPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mm.switchphone.R;

import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ImageLoader;

public class TransAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<FileInfo> items;
    public Context context;
    // Positions whose transfer has already reached 100%
    public Set<Integer> completedPositions;

    public TransAdapter(Context context, List<FileInfo> items) {
        this.context = context;
        this.items = items;
        // Each adapter starts with an empty set and this class only adds to it; entries are row
        // indexes, not FileInfo objects, so they stay with the index if items are inserted or
        // removed.
        completedPositions = new HashSet<>();
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        FileInfo data = items.get(holder.getAdapterPosition());
        CustomViewHolder customViewholder = ((CustomViewHolder) holder);
        // Type 7 rows show the contacts string instead of a file name.
        customViewholder.name.setText(data.getFileType() == 7 ? context.getString(R.string.contacts) : data.getName());
        customViewholder.size.setText(data.getSizeDesc());
        // Types 2 and 4 load the icon from the file path; all other types load it from
        // getBitmap().
        if(data.getFileType()  == 2 || data.getFileType()  == 4 ){
            ImageLoader.with(context).load(data.getFilePath())
                    .centerCrop()
                    .placeholder(R.drawable.ic_placeholder)
                    .into(customViewholder.shotCut);
        }else {
            ImageLoader.with(context).load(data.getBitmap())
                    .centerCrop()
                    .placeholder(R.drawable.ic_placeholder)
                    .into(customViewholder.shotCut);
        }
        int progress = data.getProgress();
        // Once progress reaches 100 the position is recorded, and from then on the bar shows 100
        // even if a later bind reads less: position 2 at 100 adds 2 to the set, and a later bind
        // with progress 40 still shows 100.
        if (progress >= 100) {
            completedPositions.add(holder.getAdapterPosition());
        }

        if (completedPositions.contains(holder.getAdapterPosition())) {
            customViewholder.mProgressBar.setProgress(100);
        } else {
            customViewholder.mProgressBar.setProgress(progress);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trans, parent, false));
    }


    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        public ImageView shotCut;
        @BindView(R.id.tv_name)
        public TextView name;
        @BindView(R.id.tv_size)
        public TextView size;
        @BindView(R.id.iv_selector)
        public View selectorView;
        @BindView(R.id.progress_bar)
        public ProgressBar mProgressBar;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
