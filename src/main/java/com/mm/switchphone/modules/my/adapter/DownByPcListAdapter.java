/*
 * Lists items whose size value is shown as a transfer percentage, one row per entry in items, each
 * with a fixed archive icon. The row's progress bar, percent text and open label switch visibility
 * by that percentage, and a value of -1 marks a failed entry.
 */
package com.mm.switchphone.modules.my.adapter;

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

import com.bumptech.glide.Glide;
import com.mm.switchphone.R;

import java.util.List;

import unnamed.NameAndSize;

public class DownByPcListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set from outside, since there is no constructor; it must be non-null before any row is
     * bound, because binding reads strings and colors from it and passes it to Glide.
     */
    public Context context;

    public List<NameAndSize> items;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NameAndSize item = items.get(holder.getAdapterPosition());
        CustomViewHolder vh = (CustomViewHolder) holder;
        vh.name.setText(item.name);
        int progress = item.size;
        // Values above 100 are clamped, so 150 shows as complete, though the hidden percent text
        // still holds the raw value.
        if (progress > 100) {
            progress = 100;
        }
        if (progress >= 0){
            vh.mProgressBar.setProgress(progress);
        }
        // For example, 40 shows the bar at 40, hides the open label and shows grey "40%"; 100
        // hides the bar and the percent and shows the open label; -1 hides the bar and shows the
        // failed text in the error color.
        vh.mProgressBar.setVisibility(progress >= 0 && progress < 100 ? View.VISIBLE : View.GONE);
        vh.operate_tv.setVisibility(progress < 100 ? View.INVISIBLE : View.VISIBLE);
        vh.per_tv.setText(progress == -1 ? context.getString(R.string.failed) : item.size + "%");

        vh.per_tv.setTextColor(context.getResources().getColor(progress == -1? R.color.design_default_color_error : R.color.bar_grey));
        vh.per_tv.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);
        Glide.with(context).load(R.drawable.icon_zip).into(vh.shotCut);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_web_file, parent, false));
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_icon)
        public ImageView shotCut;

        @BindView(R.id.name_tv)
        public TextView name;

        @BindView(R.id.size_tv)
        public TextView size;

        @BindView(R.id.selector_view)
        public View selectorView;

        @BindView(R.id.open_tv)
        public TextView operate_tv;

        @BindView(R.id.percent_tv)
        public TextView per_tv;

        @BindView(R.id.progress_bar)
        public ProgressBar mProgressBar;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
