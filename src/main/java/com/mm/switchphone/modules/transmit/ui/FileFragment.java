/*
 * Lists files of one type in a RecyclerView and lets the user pick them by tap, drag or
 * select-all. Each choice is kept in two places: a local map keyed by file path and the shared
 * AppContext set. On start the fragment registers with EventBus and sets up drag selection, then
 * either shows a permission dialog or asks the MediaFileLoader presenter to load. The presenter
 * answers through showFiles, which builds the adapter over the delivered list. Search text
 * arriving through showMessage filters a saved copy of all files into that same list, and
 * onLazyLoad restores it. Selection changes are posted as UpdateSelectedNum events, which this
 * fragment also receives to redraw its summary line.
 */
package com.mm.switchphone.modules.transmit.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mm.switchphone.R;
import com.michaelflisar.dragselectrecyclerview.DragSelectTouchListener;
import com.michaelflisar.dragselectrecyclerview.DragSelectionProcessor;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.MvpFragment;
import com.mm.switchphone.event.ClearAllSelected;
import com.mm.switchphone.event.UpdateSelectedNum;
import com.mm.switchphone.modules.transmit.adapter.FileAdapter;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import unnamed.FileUtils;
import unnamed.MediaFileLoader;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TransmitView;

public class FileFragment extends MvpFragment<MediaFileLoader> implements TransmitView {
    @BindView(R.id.recyclerview)
    public RecyclerView mRecyclerView;
    @BindView(R.id.progress)
    public ProgressBar mProgressBar;
    @BindView(R.id.tv_summary)
    public TextView mNumtv;
    @BindView(R.id.cb_select_all)
    public CheckBox mAllSelectedCb;
    @BindView(R.id.fl_select_all)
    public View mAllSelectedView;

    /**
     * Built anew by each showFiles call and null before the first load.
     */
    public FileAdapter adapter;
    /**
     * Set by setupDragSelect and used by long clicks to start a drag, so setupDragSelect must run
     * before any list is shown.
     */
    public DragSelectTouchListener dragSelectListener;
    // 已选择的项数据
    public Map<String, FileInfo> selectedFiles = new HashMap<>();
    /**
     * Media type passed to the presenter's load and to the adapter; onInitView overwrites it from
     * the "type" argument, giving 1 when the key is absent and 0 when there are no arguments at
     * all.
     */
    public int fileType = 1;
    /**
     * The list object the adapter was built over in showFiles; replaceFileList refills this same
     * object, and it stays null until the first load, which the null checks below rely on.
     */
    public List<FileInfo> fileList;
    /**
     * Every file of the last load delivered by showFiles. Search filters from this list, so fileList
     * can be cleared and refilled without losing entries.
     */
    public List<FileInfo> allFiles = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file;
    }

    @Override
    public MediaFileLoader createPresenter() {
        return new MediaFileLoader(this);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // Guarded because EventBus throws when the same subscriber registers twice, which would
        // happen if onInitView runs again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        Bundle args = getArguments();
        this.fileType = args != null ? args.getInt("type", 1) : 0;
        // Drag selection is wired before the permission step, because that step may start a load
        // whose result needs dragSelectListener.
        setupDragSelect();
        requestStoragePermission();
        // Writes the summary at once from FileUtils' total, before any list arrives.
        updateSummaryText(FileUtils.getTotalSizeDesc());
    }

    /**
     * Loads only when the activity exists and read-storage permission is held, returning silently
     * otherwise; the progress bar shown here is turned off by hideLoading.
     */
    public final void loadFiles() {
        if (getActivity() == null || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);
        presenter.loadFiles(getContext(), fileType, false);
    }

    /**
     * Puts a vertical layout on the RecyclerView and attaches a drag-selection touch listener
     * whose handler reads and writes selection only through the adapter's set of selected
     * positions; adapter is looked up when the callbacks run, so it only needs to exist once a
     * drag starts.
     */
    public final void setupDragSelect() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DragSelectionProcessor dragSelectionProcessor = new DragSelectionProcessor(new DragSelectionProcessor.ISelectionHandler() {
            @Override public void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                adapter.setRangeSelected(start, end, isSelected);
            }

            @Override public boolean isSelected(int index) {
                HashSet<Integer> selects = adapter.getSelectedPositions();
                return selects.contains(index);
            }

            @Override public HashSet<Integer> getSelection() {
                return adapter.getSelectedPositions();
            }
        });
        dragSelectionProcessor.withMode(DragSelectionProcessor.Mode.Simple);
        DragSelectTouchListener dragSelectListener = new DragSelectTouchListener();
        dragSelectListener.withSelectListener(dragSelectionProcessor);

        // Stores the local listener into the field so long clicks set up in showFiles can start a
        // drag.
        mRecyclerView.addOnItemTouchListener(this.dragSelectListener = dragSelectListener);
    }

    /**
     * Called by the presenter with a freshly loaded list; allFiles gets a copy while fileList
     * keeps the passed object. A tap toggles one row in the adapter, a long press starts drag
     * selection from that row, and the adapter's range callback goes to selectRange.
     */
    @Override
    public void showFiles(List<FileInfo> fileList, int fileType) {
        // Replaced by each load, so that search and onLazyLoad can restore entries from it.
        allFiles.clear();
        allFiles.addAll(fileList);
        this.fileList = fileList;
        // Enables clicks on the select-all area now that there is a list to act on.
        mAllSelectedView.setClickable(true);
        this.adapter = new FileAdapter(getContext(), this.fileList, fileType);
        this.adapter.setItemListener(new FileAdapter.ItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.toggleSelection(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                dragSelectListener.startDragSelection(position);
            }
        });
        adapter.setRangeListener((from, to) -> {
            selectRange(from, to);
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Toggles each row from from to to inclusive, stopping at the end of fileList: with 4 files,
     * from 2 to 5 handles rows 2 and 3. Each row flips on its own in AppContext and in
     * selectedFiles, so a range mixing chosen and unchosen files inverts each one rather than
     * setting them alike.
     */
    private void selectRange(int from, int to) {
        for (int i = from; i < to + 1; i++) {
            if (i >= fileList.size()) {
                break;
            }
            FileInfo fileInfo = fileList.get(i);
            if (!AppContext.getInstance().containsFileInfo(fileInfo)) {
                AppContext.getInstance().addFileInfo(fileInfo);
            } else {
                AppContext.getInstance().removeFileInfo(fileInfo);
            }
            // Keyed by file path, so two entries with the same path count once.
            if (!selectedFiles.containsKey(fileInfo.getFilePath())) {
                selectedFiles.put(fileInfo.getFilePath(), fileInfo);
            } else {
                selectedFiles.remove(fileInfo.getFilePath());
            }
            // The checkbox and count event are refreshed per row, posting one UpdateSelectedNum
            // per file; a failing post is printed and the loop goes on.
            updateAllSelectedState();
            try {
                EventBus.getDefault().post(new UpdateSelectedNum(selectedFiles.size(), -1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One full redraw after the loop shows all toggled rows.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Shows the full list again after a search by copying allFiles back into fileList; does
     * nothing before the first load.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();

        replaceFileList(allFiles);
    }

    /**
     * Treats the message as a search term and keeps files whose name contains it, ignoring case,
     * so "Doc" matches "mydoc.pdf"; nameless files are skipped. The filter always starts from
     * allFiles, so narrowing and then widening a search works.
     */
    @Override
    public void showMessage(String msg) {
        super.showMessage(msg);

        List<FileInfo> searchedList = new ArrayList<>();
        for (FileInfo fileInfo : allFiles) {
            if (fileInfo.getName() != null && fileInfo.getName().toLowerCase().contains(msg.toLowerCase())) {
                searchedList.add(fileInfo);
            }
        }

        replaceFileList(searchedList);
    }

    /**
     * Copies the given entries into the existing fileList object instead of replacing it, because
     * the adapter was built over that object; the argument must not be fileList itself, or
     * clearing would empty both.
     */
    public final void replaceFileList(List<FileInfo> fileList) {
        if (this.fileList == null)
            return;
        this.fileList.clear();
        this.fileList.addAll(fileList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onInitView.
        EventBus.getDefault().unregister(this);
    }

    // 动态申请存储权限
    public void requestStoragePermission() {
        // Without read-storage permission, shows a bottom-aligned tips dialog whose button asks
        // for it with request code 10, and the answer arrives in onRequestPermissionsResult; with
        // the permission already held it loads at once.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder conformDialog = new AlertDialog.Builder(getContext());
            final View selectPermissionView = View.inflate(getContext(), R.layout.layout_permission_tips, null);
            final TextView tvContent = selectPermissionView.findViewById(R.id.tv_tips);
            tvContent.setText("存储权限：用于扫描手机文件。");
            conformDialog.setView(selectPermissionView);
            AlertDialog dialog = conformDialog.create();
            // 跳转至授权页面
            selectPermissionView.findViewById(R.id.bt_go).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        // Requested through the fragment, so the result is delivered to this
                        // fragment's onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The dialog closes only through its button or the back key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    // Returning false lets the back key continue to its default handling after the
                    // dismiss.
                    return false;
                }
            });
            // Clears the window background so only the inflated layout is drawn, and anchors the
            // dialog to the bottom of the screen.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        } else {
            loadFiles();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads when the first grant result is granted on API 23 or higher; an empty result, as
        // when the request is interrupted, loads nothing.
        if (Build.VERSION.SDK_INT >= 23 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFiles();
        }
    }

    @Override
    public void hideLoading() {
        // Guarded so a call while the views are not bound does nothing.
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the select-all box when the counts match, e.g. 3 selected files with 3 listed rows;
     * only sizes are compared, and fileList must already be set.
     */
    public final void updateAllSelectedState() {
        mAllSelectedCb.setChecked(selectedFiles.size() == fileList.size());
    }

    @OnClick({R.id.fl_select_all, R.id.all_selected_layout})
    public void onViewClick(View v) {
        // Only the select-all area has a case. If every listed file is already selected, it clears
        // selectedFiles and removes each listed file from AppContext. Otherwise it adds each file
        // to AppContext and fills in the missing map entries.
        switch (v.getId()) {
            case R.id.fl_select_all:
                // Nothing to toggle before the first load or with an empty list.
                if (fileList == null || fileList.size() == 0)
                    return;
                if (selectedFiles.size() == fileList.size()) {
                    selectedFiles.clear();
                    for (FileInfo fileInfo : fileList) {
                        // 取消全选
                        AppContext.getInstance().removeFileInfo(fileInfo);
                    }
                    mAllSelectedCb.setChecked(false);
                }else{
                    // 点击全选
                    for (FileInfo fileInfo : fileList) {
                        AppContext.getInstance().addFileInfo(fileInfo);
                        if (!selectedFiles.containsKey(fileInfo.getFilePath())) {
                            selectedFiles.put(fileInfo.getFilePath(), fileInfo);
                        }
                    }
                    mAllSelectedCb.setChecked(true);
                }
                try {
                    EventBus.getDefault().post(new UpdateSelectedNum(selectedFiles.size(), -1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Redraws rows, then recomputes the checkbox from the counts after the change.
                adapter.notifyDataSetChanged();
                updateAllSelectedState();
                break;
        }
    }


    /**
     * 已选个数、总共选择项大小的描述文本
     */
    public final void updateSummaryText(String[] summaryText) {
        // The count comes from the shared AppContext map, not this fragment's selectedFiles, so it
        // includes files the picture fragment adds.
        int selected = AppContext.getInstance().fileInfoMap.size();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.select_summary));
        SpannableString num = new SpannableString(selected + "");
        // Colours the whole count: for 12 selected, characters 0 to 2 of "12".
        num.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0,
                (selected + "").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.append(num);
        builder.append(getString(R.string.select_summary_space));
        // summaryText needs at least two entries; only the first is coloured, so with parts of
        // lengths 3 and 2 only the first three characters of the joined text get the accent.
        String total = summaryText[0] + summaryText[1];
        SpannableString sizeText = new SpannableString(total);
        sizeText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0,
                summaryText[0].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.append(sizeText);
        mNumtv.setText(builder);
    }

    /**
     * 数量统计发生变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedNumUpdate(UpdateSelectedNum event) {
        // Redraws the summary from the size text the event carries, re-reading the count from
        // AppContext.
        updateSummaryText(event.len);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedUpdate(ClearAllSelected event) {
        // Clears only this fragment's map; AppContext is not changed here. Nothing is listed
        // until showFiles has delivered the first list.
        selectedFiles.clear();
        if (adapter == null)
            return;
        // Redraws rows and recomputes the select-all box from the emptied map.
        adapter.notifyDataSetChanged();
        updateAllSelectedState();
    }
}
