/*
 * Lists directory entries, given as File objects, with a name, a formatted size, an icon and a
 * checkbox. The icon is one of three things: the image itself, loaded through ImageLoader when the
 * extension is jpg, jpeg or png; the folder drawable; or a drawable picked by iconForFile. The
 * checkbox reflects whether AppContext holds the file's absolute path and is hidden for folders.
 * Row taps go to clickListener with the current adapter position. replaceFiles swaps the contents
 * of the held list in place and then refreshes every row.
 */
package com.mm.switchphone.modules.transmit.adapter;

import android.content.Context;
import android.text.TextUtils;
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

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import unnamed.FileUtils;
import unnamed.ImageLoader;

/**
 * 内存以及sd卡的数据的显示
 */
public class StorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<File> files;
    /**
     * Indexes set by setRangeSelected; onBindViewHolder never reads them.
     */
    public HashSet<Integer> selectedPositions;

    public StorageAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
        this.selectedPositions = new HashSet<>();
    }


    public interface ClickListener {
        void onItemClick(View view, int pos);
    }

    public ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * clickListener must be set before the first tap. The position is read at tap time and is
     * RecyclerView.NO_POSITION (-1) for a row no longer in the adapter.
     */
    private void handleItemClick(RecyclerView.ViewHolder viewHolder, View view) {
        this.clickListener.onItemClick(view, viewHolder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        // Has no null check, so the list given to the constructor must not be null.
        return files.size();
    }

    /**
     * Copies into the list the adapter already holds, so the caller's original list changes too.
     * Passing that same list object empties it, because clear runs before addAll.
     */
    public void replaceFiles(List<File> files) {
        this.files.clear();
        this.files.addAll(files);
        notifyDataSetChanged();
    }

    public HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Unlike the other adapters, this tells no listener about the change and redraws nothing.
     */
    public void setRangeSelected(int startPosition, int endPosition, boolean selected) {
        for (int i = startPosition; i <= endPosition; i++) {
            if (selected) {
                selectedPositions.add(i);
            } else {
                selectedPositions.remove(i);
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        File file = files.get(holder.getAdapterPosition());

        Mp4ViewHolder viewHolder = (Mp4ViewHolder) holder;
        viewHolder.name.setText((file.getName()));
        holder.itemView.setOnClickListener(view -> {
            handleItemClick(holder, view);
        });
        // Folders get an empty size text, and a plain file shows file.length() formatted by
        // FileUtils.formatBytes.
        viewHolder.size.setText(file.isDirectory() ? "" : FileUtils.formatBytes(file.length()));
        viewHolder.selectorCb.setChecked(AppContext.getInstance().containsFilePath(file.getAbsolutePath()));
        // INVISIBLE, unlike GONE, keeps the space the checkbox takes in the layout.
        viewHolder.selectorCb.setVisibility(file.isDirectory() ? View.INVISIBLE : View.VISIBLE);
        String extension = FileUtils.getExtension(file.getName());
        // The image check runs before the folder check, so a folder whose name yields an image
        // extension goes to ImageLoader instead of getting ic_dir.
        if (isImageExtension(extension))
            ImageLoader.with(context).load(file.getAbsoluteFile()).build().placeholder(R.drawable.ic_placeholder).into(viewHolder.shotCut);
        else
            viewHolder.shotCut.setImageResource(file.isDirectory() ? R.drawable.ic_dir : iconForFile(extension));
    }
    /**
     * The match is exact and case-sensitive, so "JPG" is not treated as an image, and a null
     * extension throws NullPointerException.
     */
    public final boolean isImageExtension(String extension) {
        return extension.equals("jpg")||extension.equals("jpeg")||extension.equals("png");
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Mp4ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage, parent, false));
    }

    public static class Mp4ViewHolder extends RecyclerView.ViewHolder {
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

    /**
     * Null or empty input returns the placeholder before the switch, which would throw on null.
     * Matching is exact: "mp4" gives the video placeholder, while "MP4" gives the generic one.
     */
    public static int iconForFile(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return R.drawable.ic_placeholder;
        }
        switch (extension) {
            case "video/3gpp":
            case "video/3gpp2":
            case "3gp":
            case "avi":
            case "mkv":
            case "rm":
            case "flv":
            case "rmvb":
            case "mp4":
            case "mpg":
            case "mov":
                return R.drawable.ic_placeholder_video;

            case "mp3":
            case "wma":
                return R.drawable.ic_placeholder_audio;

            case "apk":
                return R.drawable.ic_apk;

            case "zip":
            case "rar":
            case "tar":
            case "gz":
            case "bz2":
                return R.drawable.icon_zip;

            case "pdf":
                return R.drawable.ic_pdf;

            case "doc":
            case "docx":
                return R.drawable.ic_doc;

            case "xls":
            case "xlsx":
                return R.drawable.icon_xls;

            case "ppt":
            case "pptx":
                return R.drawable.ic_ppt;

            case "txt":
                return R.drawable.icon_txt;

            default:
                return R.drawable.ic_placeholder;
        }
    }
}
