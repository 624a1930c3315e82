/*
 * Lists media buckets as RecyclerView rows. Each row shows the image at the bucket's filePath, its
 * displayName, its file count and a checkbox mirroring bucket.selected. A tap on the row goes to
 * itemListener, and a checkbox change goes to checkListener with the row's position. The adapter
 * never writes bucket.selected, so a new state shows only after the owner updates the bucket and
 * the row is bound again. selectedPositions is kept apart from the buckets and is changed only by
 * setRangeSelected.
 */
package com.mm.switchphone.modules.transmit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mm.switchphone.R;

import java.util.HashSet;
import java.util.List;

import unnamed.ImageLoader;
import unnamed.MediaBuckets;

/**
 * 传输过程中图片适配显示器
 */
public class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<MediaBuckets.Bucket> items;
    public HashSet<Integer> selectedPositions;
    public PictureAdapter(Context context, List<MediaBuckets.Bucket> items) {
        this.context = context;
        this.items = items;
        this.selectedPositions = new HashSet<>();
    }
    public interface ItemListener {
        void onItemClick(View view, int pos);
    }
    public interface CheckListener{
        void onCheckChanged(int pos,boolean check);
    }
    public CheckListener checkListener;
    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }
    public ItemListener itemListener;

    public HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Uses the same inclusive range rule as FileAdapter: (0, 2, false) removes 0, 1 and 2, and
     * rangeListener then receives (0, 2).
     */
    public void setRangeSelected(int startPosition, int endPosition, boolean selected) {
        for (int i = startPosition; i <= endPosition; i++) {
            if (selected) {
                selectedPositions.add(i);
            } else {
                selectedPositions.remove(i);
            }
        }
        if (rangeListener != null) {
            rangeListener.onRangeChanged(startPosition, endPosition);
        }
    }

    public void setRangeListener(FileAdapter.RangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    public FileAdapter.RangeListener rangeListener;
    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item is read at getAdapterPosition, while the checkbox callback below reports the
        // position parameter captured at bind time.
        final MediaBuckets.Bucket bucket = items.get(holder.getAdapterPosition());

        final Mp4ViewHolder mp4ViewHolder = (Mp4ViewHolder) holder;
        // A tap on the selector area calls performClick on the checkbox, which toggles it and runs
        // its click listener below, so both paths report through checkListener.
        mp4ViewHolder.selectorView.setOnClickListener((view -> {
            mp4ViewHolder.selectorCb.performClick();
        }));
        mp4ViewHolder.selectorCb.setClickable(false);
        mp4ViewHolder.selectorCb.setChecked(bucket.selected);
        mp4ViewHolder.selectorCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkListener must be set before any checkbox tap. isChecked is already the
                // toggled state here, so an unselected bucket reports true.
                checkListener.onCheckChanged(position,mp4ViewHolder.selectorCb.isChecked());
            }
        });
        ImageLoader.with(context).load(bucket.filePath).build().placeholder(R.drawable.ic_placeholder).into(mp4ViewHolder.shotCut);
        mp4ViewHolder.name.setText(bucket.displayName);
        // Shows the number of files in the bucket, then a space and the unit string; a bucket of
        // 12 files shows "12 " followed by that string.
        mp4ViewHolder.size.setText(bucket.files.size()+" "+context.getString(R.string.unit));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so it follows moved rows, and it is RecyclerView.NO_POSITION
                // (-1) when the holder has no current position. itemListener must be set first.
                itemListener.onItemClick(v,holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout and holder, and viewType is ignored.
        return new Mp4ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false));

    }


    public class Mp4ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.shotCut)
        public ImageView shotCut;
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.size)
        public TextView size;
        @BindView(R.id.selectorCb)
        public CheckBox selectorCb;
        @BindView(R.id.vSelector)
        public View selectorView;
        public Mp4ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
