/*
 * Shows one category of files as RecyclerView rows, chosen by the adapter-wide type:
 * onCreateViewHolder inflates the layout and holder class for that type, and onBindViewHolder
 * casts the holder back to the same class and fills it from the FileInfo at the position. The
 * checkbox or darkened thumbnail of each row is set from AppContext.containsFileInfo.
 * selectedPositions is a separate set of row indexes, changed by setRangeSelected and
 * toggleSelection, which report the changed range through rangeListener. Clicks and long clicks go
 * to itemListener with the bound position. Because creation and binding both branch on type, type
 * must stay unchanged once holders exist.
 */
package com.mm.switchphone.modules.transmit.adapter;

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

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.HashSet;
import java.util.List;

import unnamed.ImageLoader;

/**
 * 传输过程中的文件显示处理
 */
public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<FileInfo> files;
    /**
     * Holds row indexes, not FileInfo objects, so they are not shifted when files changes, and
     * onBindViewHolder never reads them.
     */
    public HashSet<Integer> selectedPositions;

    // list kind: 1 apk, 2 picture, 3 audio, 4 video, 5 other files, 6 checkable files
    public int type = 1;


    /**
     * The list is stored by reference, so later changes to it show in the rows only after a notify
     * call.
     */
    public FileAdapter(Context context, List<FileInfo> files,int type) {
        this.context = context;
        this.files = files;
        this.type=type;
        this.selectedPositions = new HashSet<>();


    }

    public interface ItemListener {
        void onItemLongClick(View view, int pos);

        void onItemClick(View view, int pos);
    }

    /**
     * Must be set before any row is clicked, because the click listeners call it without a null
     * check.
     */
    public ItemListener itemListener;

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }


    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }


    public HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Adds or removes every index from startPosition to endPosition with both ends included, e.g.
     * (2, 4, true) adds 2, 3 and 4. If start is above end nothing changes, but rangeListener is
     * still called. Indexes outside the list are stored as they are.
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

    /**
     * Flips one index and reports it as a one-item range, e.g. toggling 7 twice leaves the set as
     * it was and makes two onRangeChanged(7, 7) calls.
     */
    public void toggleSelection(int pos) {
        if (selectedPositions.contains(pos)) {
            selectedPositions.remove(pos);
        } else {
            selectedPositions.add(pos);
        }
        if (rangeListener != null) {
            rangeListener.onRangeChanged(pos, pos);
        }
    }

    public interface RangeListener {
        void onRangeChanged(int startPosition, int endPosition);
    }

    /**
     * May stay null; both selection methods then skip the callback.
     */
    public RangeListener rangeListener;

    public void setRangeListener(RangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FileInfo fileInfo = files.get(position);

        if (type== 1){
            ApkViewHolder apkViewHolder = (ApkViewHolder) holder;
            // APK rows load fileInfo.getBitmap() as the icon, while photo and video rows load the
            // file path.
            ImageLoader.with(context).load(fileInfo.getBitmap()).build().placeholder(R.drawable.ic_placeholder).into(apkViewHolder.shotCut);
            apkViewHolder.name.setText(files.get(position).getName());
            apkViewHolder.size.setText(files.get(position).getSizeDesc());
            apkViewHolder.selectorCb.setChecked(AppContext.getInstance().containsFileInfo(fileInfo));
        }else if (type==2){
            // Computed once because it drives both the tint and the visibility of the mark below.
            boolean selected =  AppContext.getInstance().containsFileInfo(fileInfo);
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (selected) {
                // 0x7f000000 is ARGB half-transparent black laid over a selected thumbnail, and
                // 0x00000000 has zero alpha. Both branches set a filter so that a recycled view
                // does not keep the previous row's tint.
                photoViewHolder.thumb.setColorFilter(0x7f000000);
            } else {
                photoViewHolder.thumb.setColorFilter(0x00000000);
            }
            ImageLoader.with(context).load(fileInfo.getFilePath()).build().placeholder(R.drawable.ic_placeholder).into(photoViewHolder.thumb);
            photoViewHolder.selectedIv.setVisibility(selected ? View.VISIBLE : View.GONE);
        }else if (type==4){
            Mp4ViewHolder mp4ViewHolder = (Mp4ViewHolder) holder;
            ImageLoader.with(context).load(fileInfo.getFilePath()).build().placeholder(R.drawable.ic_placeholder_video).into(mp4ViewHolder.shotCut);
            mp4ViewHolder.name.setText(fileInfo.getName()==null?"":fileInfo.getName());
            mp4ViewHolder.size.setText(fileInfo.getSizeDesc()==null?"":fileInfo.getSizeDesc());
            mp4ViewHolder.selectorCb.setChecked(AppContext.getInstance().containsFileInfo(fileInfo));
        }else if (type==3){
           Mp3ViewHolder mp3ViewHolder = (Mp3ViewHolder) holder;
           mp3ViewHolder.name.setText(fileInfo.getName()==null?"":fileInfo.getName());
           mp3ViewHolder.size.setText(fileInfo.getSizeDesc()==null?"":fileInfo.getSizeDesc());
           mp3ViewHolder.selectorCb.setChecked(AppContext.getInstance().containsFileInfo(fileInfo));
           ImageLoader.with(context).load(fileInfo.getBitmap()).build().placeholder(R.drawable.ic_placeholder).into(mp3ViewHolder.shotCut);
        }else if (type==5){
            Mp4ViewHolder mp4ViewHolder = (Mp4ViewHolder) holder;
            // A null name becomes "", which getExtension returns unchanged and iconForExtension
            // maps to the placeholder. For example, "report.PDF" gives "PDF", which matches no
            // case and also gets the placeholder.
            ImageLoader.with(context).load(iconForExtension(getExtension(fileInfo.getName()==null?"":fileInfo.getName()))).build().placeholder(R.drawable.ic_placeholder).into(mp4ViewHolder.shotCut);
            mp4ViewHolder.name.setText(fileInfo.getName()==null?"":fileInfo.getName());
            mp4ViewHolder.size.setText(fileInfo.getSizeDesc()==null?"":fileInfo.getSizeDesc());
            mp4ViewHolder.selectorCb.setChecked(AppContext.getInstance().containsFileInfo(fileInfo));
        }else if (type==6){
            Mp4ViewHolder mp4ViewHolder = (Mp4ViewHolder) holder;
            // Lets the checkbox itself react to taps; the other types leave its clickability to
            // the layout.
            mp4ViewHolder.selectorCb.setClickable(true);
            mp4ViewHolder.selectorCb.setChecked(fileInfo.isSelected());
            ImageLoader.with(context).load(fileInfo.getFilePath()).build().placeholder(R.drawable.ic_placeholder).into(mp4ViewHolder.shotCut);
            mp4ViewHolder.name.setText(fileInfo.getName()==null?"":fileInfo.getName());
            mp4ViewHolder.size.setText(fileInfo.getSizeDesc()==null?"":fileInfo.getSizeDesc());
            mp4ViewHolder.selectorCb.setChecked(AppContext.getInstance().containsFileInfo(fileInfo));
        }

        // Handle item clicks
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               itemListener.onItemClick(v,position);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemListener.onItemLongClick(v, position);
                // Returning false leaves the long press unconsumed, so the framework can also
                // deliver a normal click, and onItemClick, when the finger lifts.
                return false;
            }
        });
    }

    /**
     * Picks the layout from type, not from viewType, so every row in one adapter gets the same
     * holder class. Types 5 and 6 reuse Mp4ViewHolder with their own layouts. Any other value
     * falls back to the video layout, for which onBindViewHolder sets nothing but the click
     * listeners.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (type==1) {
            return new ApkViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apk, parent, false));
        }else if (type==2){
            return new PhotoViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
        }else if (type== 4){
            return new Mp4ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mp4, parent, false));
        }else if (type==3){
            return new Mp3ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mp3, parent, false));
        }else if (type==5){
            return new Mp4ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc, parent, false));
        }else if (type==6){
            return new Mp4ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false));
        }else {
            return new Mp4ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mp4, parent, false));
        }

    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            // Only ApkViewHolder rows reach ImageLoader.clear. For any other holder class this
            // cast throws ClassCastException, the catch prints it, and the image is left as it is.
            ImageView imageView= ((ApkViewHolder) holder).shotCut;
            if (imageView!=null){
                ImageLoader.with(context).clear(imageView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class ApkViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.shotCut)
        public ImageView shotCut;
        @BindView(R.id.selectorCb)
        public CheckBox selectorCb;
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.size)
        public TextView size;
        public ApkViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields right after super, so they are set before
            // onBindViewHolder reads them.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Has no name, size or checkbox; a selection shows only through the thumbnail tint and
     * selectedIv.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.thumb)
        public ImageView thumb;
        @BindView(R.id.selectedIv)
        public ImageView selectedIv;

        public PhotoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
    public class Mp3ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.shotCut)
        public ImageView shotCut;
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.size)
        public TextView size;
        @BindView(R.id.selectorCb)
        public CheckBox selectorCb;

        public Mp3ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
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
        public Mp4ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
    /**
     * Matches lower-case extensions exactly, so "" and upper-case forms like "ZIP" get the
     * placeholder. A null argument throws NullPointerException in the string switch, so callers
     * must pass a non-null value.
     */
    public static int iconForExtension(String extension) {
        switch (extension) {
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
    // returns the text after the last dot, or the name itself when it has no extension
    public final String getExtension(String name) {
        // Examples: "clip.tar.gz" gives "gz". "notes." has its dot as the last character and is
        // returned whole. "README" has no dot and comes back whole, which iconForExtension maps to
        // the placeholder. null and "" come back unchanged.
        if (name != null && name.length() > 0) {
            int i = name.lastIndexOf('.');

            if (i > -1 && i < name.length() - 1) {
                return name.substring(i + 1);
            }
        }

        return name;
    }

}
