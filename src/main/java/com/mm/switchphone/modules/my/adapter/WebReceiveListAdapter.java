/*
 * Binds received web files to rows that show the name, the transfer progress and a thumbnail, and
 * reports the chosen file's absolute path to a PathSelectedListener. Each bind derives the file's
 * location from its name, clamps the progress, and switches the progress bar, percent text and
 * open label by that progress. Images that already exist on disk are loaded as thumbnails, and
 * other files get an icon chosen from their extension.
 */
package com.mm.switchphone.modules.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mm.switchphone.R;
import com.mm.switchphone.modules.transmit.adapter.StorageAdapter;
import com.mm.switchphone.utils.socket.ServerThread;
import com.yanzhenjie.andserver.http.model.ReceiveWebFile;

import java.io.File;
import java.util.List;

import unnamed.FileUtils;
import unnamed.ImageFiles;

/**
 * Rows for files received over the web transfer, each read from <SAVE_DIR>/WEB/<name>, where the
 * web server writes them.
 */
public class WebReceiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional; while it is null, taps on the open label are ignored.
     */
    public PathSelectedListener listener;

    public final Context context;

    public final List<ReceiveWebFile> items;

    public WebReceiveListAdapter(Context context, List<ReceiveWebFile> items) {
        this.context = context;
        this.items = items;
    }

    private void notifyPathSelected(File file, View view) {
        if (listener != null) {
            listener.onPathSelected(file.getAbsolutePath());
        }
    }

    public void setListener(PathSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ReceiveWebFile item = items.get(holder.getAdapterPosition());
        // For example, name "a.jpg" gives "<SAVE_DIR>/WEB/a.jpg". The file may not exist
        // yet while its transfer is still in progress.
        final File file = new File(ServerThread.SAVE_DIR + File.separator + "WEB"+ File.separator + item.name);
        CustomViewHolder vh = (CustomViewHolder) holder;
        vh.name.setText(item.name);
        // Above 100 counts as done, -1 means failed and shows the failed text in the error color,
        // and 0 to 99 shows the bar together with the percent.
        int progress =  item.progress;
        if (progress > 100) {
            progress = 100;
        }
        if (progress >= 0){
            vh.mProgressBar.setProgress(progress);
        }
        vh.mProgressBar.setVisibility(progress >= 0 && progress < 100 ? View.VISIBLE : View.GONE);
        vh.operate_tv.setVisibility(progress < 100 ? View.INVISIBLE : View.VISIBLE);
        // The text uses the unclamped progress, so 120 would read "120%", but at a clamped 100 the
        // percent view is hidden anyway.
        vh.per_tv.setText(progress == -1? context.getString(R.string.failed) : item.progress + "%");
        vh.per_tv.setTextColor(context.getResources().getColor(progress == -1? R.color.design_default_color_error : R.color.bar_grey));
        vh.per_tv.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);
        // The existence check comes first because a transfer in progress may have no file yet; in
        // that case, and for non-images, the icon comes from the extension of the name alone.
        if (file.exists() && ImageFiles.isImageFile(file)) {
            //如果是图片则直接加载图片
            Glide.with(context)
                    .load(file)
                    .placeholder(R.drawable.ic_placeholder)
                    .into(vh.shotCut);
        } else {
            //不是图片则加载指定图标
            Glide.with(context).load(StorageAdapter.iconForFile(FileUtils.getExtension(file.getName()))).into(vh.shotCut);
        }
        // A new listener is set on every bind, so a reused holder reports its current file; the
        // label only takes taps while it is visible, which is once progress reaches 100.
        vh.operate_tv.setOnClickListener( v -> {
            notifyPathSelected(file, v);
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new WebReceiveListAdapter.CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_web_file, parent, false));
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

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * 路径选中监听
     */
    public interface PathSelectedListener {
        /**
         * Receives the absolute path of the file whose open label was tapped.
         */
        void onPathSelected(String path);
    }
}
