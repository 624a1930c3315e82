/*
 * Child row for one FileDetails under a TransHistoryParentItem. Each bind sets the long-press
 * delete prompt and an edit-mode checkbox matched to HistoryActivity.selectedFiles. It also picks
 * the icon and action button by file kind: APK, type 7, or any other file. The action button shows
 * only once the file is completed. Every handler casts the context to HistoryActivity and passes
 * the action to it.
 */
package com.mm.switchphone.modules.my.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.my.ui.HistoryActivity;

import java.io.File;

import com.mm.switchphone.R;

import unnamed.ApkUtils;
import com.baozi.treerecyclerview.item.TreeItem;
import unnamed.ImageLoader;

public class TransHistorySubItem extends TreeItem<FileDetails> {
    @Override
    public int getSpanSize(int position) {
        // Integer division, so positions 0–5 give 0 and 6–11 give 1.
        return position / 6;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_trans_history_sub;
    }

    /**
     * Asks the activity to confirm deleting this file; returning false leaves the long press
     * unconsumed.
     */
    private boolean onItemLongClick(ViewHolder mHolder, View view) {
        ((HistoryActivity) mHolder.itemView.getContext()).confirmDeleteRecord(this, data, getParentId());
        return false;
    }


    public long getParentId() {
        // The parent group is found by the file's recordId.
        return data.getRecordId();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder mHolder) {
        // Views are reused, so every listener is set again on each bind.
        mHolder.itemView.setOnLongClickListener(v -> onItemLongClick(mHolder, v));
        boolean editMode = ((HistoryActivity) mHolder.itemView.getContext()).isEditMode();
        final CheckBox checkBox = (CheckBox) mHolder.getView(R.id.checkbox);
        // Shown checked only if the flag is set and the activity also holds the file in
        // selectedFiles.
        checkBox.setChecked(data.isChecked() && ((HistoryActivity) mHolder.itemView.getContext()).selectedFiles.contains(data));
        // editMode is captured at bind time; a mode change takes effect in the handlers only after
        // the next bind.
        checkBox.setOnClickListener(v -> onCheckChanged(editMode, checkBox, mHolder, v));
        if (editMode == false) {
            // Leaving edit mode clears the flag, so the next bind shows the file unchecked.
            data.setChecked(false);
        }
        mHolder.itemView.setOnClickListener(v -> {
            if (editMode) {
                checkBox.performClick();
            }
        });
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        ((HistoryActivity) mHolder.itemView.getContext()).updateItemSelection(this, data, checkBox.isChecked());
        mHolder.setText(R.id.name_tv, data.getName());
        ImageView iconView = (ImageView) mHolder.getView(R.id.iv_icon);
        TextView openBtn = (TextView) mHolder.getView(R.id.open_tv);
        openBtn.setText(openBtn.getContext().getString(R.string.open));

        // Type 1 or a name ending in ".apk" is treated as an APK.
        if (data.getType() == 1 || ((data.getName() != null) && data.getName().endsWith(".apk"))) {
            // Reuses the icon set in getFileDetails and loads one only if it is missing.
            if (data.getShortCut() == null) {
                data.setShortCut(ApkUtils.loadApkIconDefault(new File(data.getPath()), 0, AppContext.getInstance()));
            }
            ImageLoader.with(AppContext.getInstance()).loadFile(data.getShortCut()).build().placeholder(R.drawable.ic_placeholder).into(iconView);
            // sendOrRev is copied from the record type in getFileDetails; only 0 gives the
            // uninstall action.
            if (data.getSendOrRev() == 0) {
                openBtn.setText(data.isExist() ? "卸载" : "已卸载");
                if (data.isExist()) {
                    openBtn.setOnClickListener(v -> onUninstallClick(mHolder, v));
                } else {
                    // Clears any listener left from an earlier bind, so an uninstalled app's label
                    // does nothing.
                    openBtn.setOnClickListener(null);
                }
            } else {
                openBtn.setText(openBtn.getContext().getString(R.string.install));
                openBtn.setOnClickListener(v -> onOpenFileClick(mHolder, v));
            }
        } else if (data.getType() == 7) {
            // Type 7 opens through the activity's default intent instead of a file path.
            ImageLoader.with(AppContext.getInstance()).load(data.getPath()).build().placeholder(R.drawable.ic_placeholder).into(iconView);
            openBtn.setOnClickListener(v ->
                    ((HistoryActivity) mHolder.itemView.getContext()).openDefaultIntent());
        } else {
            ImageLoader.with(AppContext.getInstance()).load(data.getPath()).build().placeholder(R.drawable.ic_placeholder).into(iconView);
            openBtn.setOnClickListener(v -> onOpenFolderClick(mHolder, v));
        }
        // An incomplete file shows its status and hides the action button; INVISIBLE keeps the
        // button's space in the layout.
        mHolder.getView(R.id.status_tv).setVisibility(data.isCompleted() ? View.GONE : View.VISIBLE);
        openBtn.setVisibility(data.isCompleted() ? View.VISIBLE : View.INVISIBLE);
    }

    private void onCheckChanged(boolean editMode, CheckBox checkBox, ViewHolder mHolder, View v) {
        // Clicks outside edit mode change neither the flag nor the activity selection.
        if (editMode) {
            data.setChecked(checkBox.isChecked());
            ((HistoryActivity) mHolder.itemView.getContext()).onItemSelected(this, data, checkBox.isChecked());
        }
    }

    private void onOpenFolderClick(ViewHolder mHolder, View v) {
        ((HistoryActivity) mHolder.itemView.getContext()).openFile(data.getPath());
    }


    private void onOpenFileClick(ViewHolder mHolder, View v) {
        // 打开文件
        ((HistoryActivity) mHolder.itemView.getContext()).onPathSelected(data.getPath());
    }

    private void onUninstallClick(ViewHolder mHolder, View v) {
        // 卸载
        ((HistoryActivity) mHolder.itemView.getContext()).selectFileDetails(data);
    }

    @Override
    public void onClick(ViewHolder mHolder) {
        super.onClick(mHolder);
    }
}
