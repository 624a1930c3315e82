/*
 * Shows a list of questions, each row with a title and with its content placed both in a summary
 * view and in an expandable view. Tapping a row toggles the expandable view, stores the toggle
 * result on the question as its collapse flag, and marks the arrow selected while the question is
 * not collapsed.
 */
package com.mm.switchphone.modules.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.switchphone.R;
import com.mm.switchphone.modules.my.model.Question;
import com.mm.switchphone.widget.ExpandableTextView;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Question> questions;
    public static class FaqViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ExpandableTextView contentView;

        public TextView summaryView;

        public ImageView arrowView;

        public FaqViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
            itemView.findViewById(R.id.top_line);
            summaryView = itemView.findViewById(R.id.expand_summary);
            arrowView = itemView.findViewById(R.id.state_iv);
            contentView = itemView.findViewById(R.id.expand_content);
        }

    }

    /**
     * The context argument is not kept; only the list reference is stored, and getItemCount
     * expects that list to be non-null.
     */
    public FaqAdapter(Context context, List<Question> questions) {
        this.questions = questions;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A non-recyclable holder is not handed to another position, so the expanded or collapsed
        // state held in its views stays with this row.
        holder.setIsRecyclable(false);
        // 得到数据
        final FaqViewHolder fVH = ((FaqViewHolder) holder);
        final Question question = questions.get(holder.getLayoutPosition());

        fVH.titleView.setText(question.getTitle());
        fVH.summaryView.setText(question.getContent());
        fVH.contentView.setText(question.getContent());

        // The listener captures this row's question and holder, so each tap updates the same
        // question object in the list.
        fVH.itemView.setOnClickListener(view -> {
            question.setCollapse(fVH.contentView.toggle());
            fVH.arrowView.setSelected(!question.isCollapse());
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FaqViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq,
                        parent, false));
    }
}
