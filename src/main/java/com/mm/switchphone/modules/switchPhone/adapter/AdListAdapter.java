/*
 * Shows a list of ADApp.Data entries as rows with a logo, a title and a checkbox, and writes each
 * checkbox change back into its entry, so the list itself holds the selection. There is no
 * constructor, so callers set the public context and items fields directly.
 */
package com.mm.switchphone.modules.switchPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mm.switchphone.modules.my.model.ADApp;

import java.util.List;

import unnamed.ImageLoader;

public class AdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public Context context;
    public List<ADApp.Data> items;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        ADApp.Data data = items.get(position);
        // Without a context the logo is not loaded, and the image view keeps whatever it showed
        // before.
        if (null != context) {
            ImageLoader.with(context).load(data.getSoftlogo())
                    .centerCrop()
                    .placeholder(2131165456)
                    .into(((CustomViewHolder) holder).shortcut);
        }
        ((CustomViewHolder) holder).name.setText(data.getTitle());

        // Tapping anywhere on the row clicks the checkbox, which toggles it and so runs the change
        // listener below.
        holder.itemView.setOnClickListener((View.OnClickListener) v -> ((CustomViewHolder) holder).checkBox.performClick());

        ((CustomViewHolder) holder).checkBox.setOnCheckedChangeListener(null);
        ((CustomViewHolder) holder).checkBox.setChecked(data.isChecked());
        ((CustomViewHolder) holder).checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The old listener is removed before setChecked because a recycled holder still
            // carries its previous item's lambda; rebinding a holder from item 3 to item 10 would
            // otherwise write item 10's state into item 3.
            data.setChecked(isChecked);
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(2131427407, parent, false));
    }


    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(2131231311)
        public ImageView shortcut;
        @BindView(2131231152)
        public TextView name;
        @BindView(2131231298)
        public CheckBox checkBox;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
