/*
 * Group row of the history tree for one DeviceRecord. initChildList loads the record's file
 * details and wraps each one in a TransHistorySubItem child. onBindViewHolder draws either the
 * transfer header or an ad layout. In edit mode it shows a select-all checkbox and matches its
 * state to HistoryActivity.selectedFiles. remove drops one child file, then lowers the record's
 * size and saves it. The hosting context must be a HistoryActivity, because every handler casts to
 * it.
 */
package com.mm.switchphone.modules.my.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.my.ui.HistoryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.mm.switchphone.R;

import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import unnamed.DownloadHelper;
import unnamed.FileUtils;
import unnamed.ImageLoader;

public class TransHistoryParentItem extends TreeItemGroup<DeviceRecord> {

    /**
     * The same list instance is returned by the record and given to the child factory; remove
     * changes it in place.
     */
    private List<FileDetails> fileDetails;
    /**
     * Dates print as four-digit year, month and day joined by dots.
     */
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    /**
     * Holds the checkbox from the latest bind; the click handlers below read and click this field.
     */
    private CheckBox checkBox;

    public List<FileDetails> getFileDetails() {
        return fileDetails;
    }

    public void setFileDetails(List<FileDetails> fileDetails) {
        this.fileDetails = fileDetails;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_trans_history_parent;
    }

    @Override
    public List<TreeItem> initChildList(DeviceRecord record) {
        // 根据数据制作自己的子项
        fileDetails = record.getFileDetails();
        // Each FileDetails becomes a TransHistorySubItem with this group as its parent.
        return ItemHelperFactory.createItems(fileDetails, TransHistorySubItem.class, this);
    }

    @Override
    public boolean onInterceptClick(TreeItem item) {
        return super.onInterceptClick(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder) {

        boolean editMode = ((HistoryActivity) holder.itemView.getContext()).isEditMode();
        ImageView iconCheckState = holder.getImageView(R.id.check_state_iv);
        final View selectAll = holder.getView(R.id.checkbox_area);


        if (!data.isAd()) {
            holder.getView(R.id.header_layout).setVisibility(View.VISIBLE);
            holder.getView(R.id.ad_layout).setVisibility(View.GONE);
            String sender = data.getSender();
            // Keeps the text from the first space on, space included, e.g. "x y" becomes " y"; an
            // empty sender or one without a space is used as is.
            int position = TextUtils.isEmpty(sender)? -1:sender.indexOf(" ");
            if (-1 != position){
                sender = sender.substring(position);
            }
            holder.setText(R.id.title_tv, new StringBuilder()
                    .append(data.getType() == 1 ? AppContext.getInstance().getString(R.string.received_from) : AppContext.getInstance().getString(R.string.sent_to))
                    .append(sender).toString());
            // Guards against a bind before initChildList has filled the list.
            if (fileDetails == null) {
                fileDetails = new ArrayList<>();
            }
            // Shows the file count, then the files_total text, then the stored size string.
            holder.setText(R.id.info_tv, fileDetails.size() + AppContext.getInstance().getString(R.string.files_total) + data.getSize());
            holder.setText(R.id.date_tv, timeFormatter.format(new Date(data.getDate())));
            // phoneType 0 shows the iOS icon, 1 the Android icon, and any other value the PC icon.
            iconCheckState.setImageResource(
                    data.getPhoneType() == 0 ? R.drawable.ic_phone_ios :
                            (data.getPhoneType() == 1 ? R.drawable.ic_phone_android : R.drawable.icon_pc)
            );
            String status = data.isCompleted() ? AppContext.getInstance().getString(R.string.completed) : AppContext.getInstance().getString(R.string.incomplete);
            holder.setText(R.id.status_tv, status);
            // Completed records get grey status text; incomplete ones get red.
            holder.setTextColor(R.id.status_tv, Color.parseColor(data.isCompleted() ? "#BFC2CC" : "#E4342D"));
        } else {
            holder.getView(R.id.header_layout).setVisibility(View.GONE);
            holder.getView(R.id.ad_layout).setVisibility(View.VISIBLE);
            ImageLoader.with(AppContext.getInstance()).load(data.getShortcut()).build().placeholder(R.drawable.ic_placeholder).into(holder.getImageView(R.id.iv_icon));
            holder.setText(R.id.name_tv, data.getAdName());
            holder.getView(R.id.download_tv).setOnClickListener(v -> installApk(holder, v));
        }
        iconCheckState.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        checkBox = (CheckBox) holder.getView(R.id.checkbox);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        selectAll.setVisibility(editMode ? View.VISIBLE : View.GONE);

        if (!editMode) {
            checkBox.setChecked(false);
        } else {
            // Tapping the wider area clicks the checkbox, and a checkbox click runs
            // onSelectAllClick, so both go the same way.
            selectAll.setOnClickListener(v -> onCheckBoxClick(v));
            checkBox.setOnClickListener(v -> onSelectAllClick(holder, v));

            // Stays true only if every file of this record is in selectedFiles; with no files the
            // checkbox is left as it was and the activity is not told.
            boolean isSelectAll = true;
            if (fileDetails.size() > 0) {
                for (FileDetails fileDetail : fileDetails) {
                    if (!((HistoryActivity) holder.itemView.getContext()).selectedFiles.contains(fileDetail)) {
                        isSelectAll = false;
                        break;
                    }
                }
            }

            if (fileDetails.size() > 0) {
                checkBox.setChecked(isSelectAll);
                // Brings the activity's record selection in line with the state drawn here, on
                // every bind.
                if (isSelectAll) {
                    ((HistoryActivity) holder.itemView.getContext()).selectRecord(this, data.getId());
                } else {
                    ((HistoryActivity) holder.itemView.getContext()).deselectRecord(data.getId());
                }
            }
        }
    }

    private void onCheckBoxClick(View v) {
        checkBox.performClick();
    }

    private void onSelectAllClick(ViewHolder holder, View v) {
        // Reads the state after the click has toggled it.
        boolean isSelectAll = checkBox.isChecked();
        if (fileDetails.size() > 0) {
            for (FileDetails fileDetail : fileDetails) {
                // Unchecking clears each file's flag but removes nothing from selectedFiles here;
                // the activity gets the new state through onRecordSelectChanged.
                fileDetail.setChecked(isSelectAll);
                if (isSelectAll && !((HistoryActivity) holder.itemView.getContext()).selectedFiles.contains(fileDetail)) {
                    ((HistoryActivity) holder.itemView.getContext()).selectedFiles.add(fileDetail);
                }
            }
        }
        ((HistoryActivity) holder.itemView.getContext()).onRecordSelectChanged(this, data.getId(), isSelectAll);
    }

    private void installApk(ViewHolder holder, View v) {
        // Passes the ad link with the APK MIME type; the cast needs a HistoryActivity host.
        DownloadHelper.checkPermissionAndDownload(data.getAdUrl(), "application/vnd.android.package-archive", (HistoryActivity) holder.itemView.getContext());
    }


    public void remove(Context context, FileDetails subItem) {
        try {
            // Does nothing if the list is unset or doesn't hold the item.
            if (fileDetails != null && fileDetails.contains(subItem)) {
                fileDetails.remove(subItem);
                // Uses sizeNum, which is set by getFileDetails, e.g. 350 minus a 100-byte file
                // gives 250, which is then formatted and saved.
                long mSize = data.getSizeNum() - subItem.getSize();
                data.setSizeNum(mSize);
                data.setSize(FileUtils.formatBytes(mSize));
                data.save();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
