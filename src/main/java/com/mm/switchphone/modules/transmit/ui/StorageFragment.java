/*
 * Shows a browsable listing of external storage and lets the user pick files into the shared
 * selection held by AppContext. initRecyclerView runs once storage permission is granted. It wires
 * the adapter and drag selection, registers with EventBus and asks the presenter to load the root,
 * and the presenter answers through onFilesSaved, which refills allFiles and displayedFiles.
 * Tapping a folder reloads the presenter at that path, while tapping a file toggles a FileInfo in
 * AppContext and posts UpdateSelectedNum, which this fragment also receives to redraw the list and
 * the summary text. selectedPaths and the selected flags on storageItems track whole buckets and
 * are kept in step by the select-all handler and the event handlers.
 */
package com.mm.switchphone.modules.transmit.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.mm.switchphone.event.PicturesUpdate;
import com.mm.switchphone.event.UpdateSelectedNum;
import com.mm.switchphone.modules.transmit.adapter.StorageAdapter;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import unnamed.FileCallback;
import unnamed.FileUtils;
import unnamed.MediaBuckets;
import unnamed.StoragePresenter;
import org.greenrobot.eventbus.Subscribe;

/**
 * 系统存储页
 */

public class StorageFragment extends MvpFragment<StoragePresenter> implements FileCallback {

    @BindView(R.id.recyclerview)
    public RecyclerView mRecyclerView;
    @BindView(R.id.progress)
    public ProgressBar mProgressBar;
    @BindView(R.id.num_tv)
    public TextView mNumtv;

    @BindView(R.id.all_checkbox)
    public CheckBox mAllSelectedCb;

    @BindView(R.id.all_selected_view)
    public View mAllSelectedView;

    /**
     * currentPath is the directory now listed and rootPath is set once in initRecyclerView as the
     * point where upward navigation stops; both are compared as plain strings.
     */
    public String currentPath;
    public String rootPath;

    public StorageAdapter storageAdapter;
    public DragSelectTouchListener dragSelectTouchListener;
    public List<MediaBuckets.Bucket> storageItems;
    /**
     * Holds the bucketIds of fully selected buckets; the select-all toggle compares its size with
     * storageItems to choose between clearing and filling.
     */
    public Set<String> selectedPaths = new HashSet<>();

    /**
     * displayedFiles is the list the adapter was built on, while allFiles keeps the last full
     * directory listing so showMessage can filter from it and onLazyLoad can restore it.
     */
    public List<File> displayedFiles = new ArrayList<>();
    public List<File> allFiles = new ArrayList<>();

    @OnClick({R.id.all_selected_view, R.id.all_selected_layout})
    public void onViewClick(View view) {
        // Both bound views call this method, but only a click whose id is all_selected_view acts,
        // and nothing happens while storageItems is null or empty.
        if (view.getId() == R.id.all_selected_view) {
            if (storageItems != null && storageItems.size() != 0) {
                // When every bucket is selected the toggle clears them all, otherwise it selects
                // them all; e.g. with 3 buckets, 3 selected clears all three and 2 selected
                // selects all three. Each bucket's FileInfo entries are removed from or added to
                // AppContext along with its id and flag.
                if (selectedPaths.size() == storageItems.size()) {
                    selectedPaths.clear();
                    for (MediaBuckets.Bucket bucket : storageItems) {
                        for (FileInfo file : bucket.files) {
                            AppContext.getInstance().removeFileInfo(file);
                        }
                        if (selectedPaths.contains(bucket.bucketId)) {
                            selectedPaths.remove(bucket.bucketId);
                        }
                        bucket.selected = false;
                    }
                } else {
                    for (MediaBuckets.Bucket bucket : storageItems) {
                        for (FileInfo file : bucket.files) {
                            AppContext.getInstance().addFileInfo(file);
                        }
                        if (!selectedPaths.contains(bucket.bucketId)) {
                            selectedPaths.add(bucket.bucketId);
                        }
                        bucket.selected = true;
                    }
                }
                // Posting the count event makes this fragment's own onSelectedNumUpdate redraw the
                // list and the summary.
                postSelectionUpdate();
                onSelectionChanged();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_storage;
    }

    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // When already granted the list is built at once, otherwise after the result callback.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // A failing request is only printed, and the list stays unbuilt until a later
                // grant.
                try {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                initRecyclerView();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked and only the first grant result counts, so any grant
        // whose first entry is granted builds the list.
        if (Build.VERSION.SDK_INT >= 23 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initRecyclerView();
        }
    }

    @Override
    public StoragePresenter createPresenter() {
        return new StoragePresenter(this);
    }

    /**
     * Must run after view binding, since it uses mRecyclerView and mProgressBar; the EventBus
     * registration made here is undone in onDestroy.
     */
    public final void initRecyclerView() {
        storageAdapter = new StorageAdapter(getContext(), displayedFiles);
        storageAdapter.setClickListener((view, i) -> {
            onItemClick(view, i);
        });
        mRecyclerView.setAdapter(storageAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Drag selection reads and writes the adapter's own HashSet of selected positions, which
        // keeps that set as the single store of drag state.
        DragSelectionProcessor helper = new DragSelectionProcessor(new DragSelectionProcessor.ISelectionHandler() {
            @Override
            public void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                // calledFromOnStart is not passed on.
                storageAdapter.setRangeSelected(start, end, isSelected);
            }

            @Override
            public boolean isSelected(int index) {
                return storageAdapter.getSelectedPositions().contains(index);
            }

            @Override
            public HashSet<Integer> getSelection() {
                return storageAdapter.getSelectedPositions();
            }
        });
        helper.withMode(DragSelectionProcessor.Mode.Simple);
        DragSelectTouchListener touchListener = new DragSelectTouchListener();
        touchListener.withSelectListener(helper);
        dragSelectTouchListener = touchListener;
        mRecyclerView.addOnItemTouchListener(touchListener);
        EventBus.getDefault().register(this);

        // Directly load files from the external storage directory
        mProgressBar.setVisibility(View.VISIBLE);
        // rootPath and currentPath start out equal, so isLazyLoadEnabled does not navigate until
        // the user has entered a folder.
        currentPath = rootPath = Environment.getExternalStorageDirectory().getPath();
        // The listing arrives later through onFilesSaved, which also hides the progress bar shown
        // above.
        presenter.loadFiles(currentPath);
    }

    private void onItemClick(View view, int position) {
        // Negative positions are ignored before indexing displayedFiles.
        if (position < 0) return;

        File file = displayedFiles.get(position);
        // A path that no longer exists fails this test and is handled as a file, not a folder.
        if (file.exists() && file.isDirectory()) {
            // If it's a directory, navigate into it
            currentPath = file.getPath();
            // currentPath changes now, before the load returns; the listing itself is swapped only
            // when onFilesSaved runs.
            presenter.loadFiles(currentPath);
        } else {
            // If it's a file, toggle it in the selected files
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFilePath(file.getAbsolutePath());
            fileInfo.setName(file.getName());
            fileInfo.setNameWithEx(file.getName());
            fileInfo.setFileType(5);
            fileInfo.setBitmap(FileUtils.getAudioCover(getContext(), file.getAbsolutePath()));
            fileInfo.setSize(file.length());
            fileInfo.setSizeDesc(FileUtils.formatBytes(file.length()));
            // The toggle depends on containsFileInfo matching this freshly built instance against
            // the one stored earlier for the same file.
            if (!AppContext.getInstance().containsFileInfo(fileInfo)) {
                AppContext.getInstance().addFileInfo(fileInfo);
            } else {
                AppContext.getInstance().removeFileInfo(fileInfo);
            }
            storageAdapter.notifyDataSetChanged();
            // Index -1 tells onSelectedNumUpdate to mark no bucket; the count is the size of the
            // shared map after the toggle.
            EventBus.getDefault().post(new UpdateSelectedNum(AppContext.getInstance().fileInfoMap.size(), -1));
        }
    }

    @Override
    public void onFilesSaved(File[] files, String errorMsg) {
        mProgressBar.setVisibility(View.GONE);
        // Update the file list and notify the adapter of data changes
        allFiles.clear();
        displayedFiles.clear();
        // files must be non-null for Arrays.asList. Both lists are refilled with the same entries,
        // which drops any name filter applied through showMessage.
        List<File> newFiles = Arrays.asList(files);
        displayedFiles.addAll(newFiles);
        allFiles.addAll(newFiles);
        storageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mAllSelectedCb.setVisibility(View.GONE);
        requestStoragePermission();
        // getTotalSizeDesc must return at least two strings, because updateSelectionText reads
        // indexes 0 and 1.
        updateSelectionText(FileUtils.getTotalSizeDesc());
    }

    // Goes up to the parent directory while below the root path
    @Override
    public boolean isLazyLoadEnabled() {
        // e.g. with root /sdcard and current /sdcard/Music, currentPath becomes /sdcard, a reload
        // starts and true is returned; on the next call the two are equal and super decides.
        if (!TextUtils.isEmpty(rootPath) && !TextUtils.isEmpty(currentPath) && !rootPath.equals(currentPath)) {
            File file = new File(currentPath);
            currentPath = file.getParentFile().getAbsolutePath();
            presenter.loadFiles(currentPath);
            return true;
        }
        return super.isLazyLoadEnabled();
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        // The message is used as a case-insensitive substring filter on file names over allFiles,
        // so an empty message keeps every file and a null one would throw.
        List<File> tmp = new ArrayList<>();
        for (File file : allFiles) {
            if (file.getName().toLowerCase().contains(message.toLowerCase())) {
                tmp.add(file);
            }
        }
        // Before initRecyclerView has built the adapter, the filter result is discarded.
        if (storageAdapter != null) {
            storageAdapter.replaceFiles(tmp);
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        if (allFiles == null) return;
        // Restores the unfiltered listing kept in allFiles, undoing any showMessage filter.
        if (storageAdapter != null) {
            storageAdapter.replaceFiles(allFiles);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initRecyclerView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds "<label><count><label><summaryText[0]><summaryText[1]>" with the count and
     * summaryText[0] in the accent colour; e.g. 12 selected files colour characters 0..2 of "12".
     */
    public final void updateSelectionText(String[] summaryText) {
        // The count comes from the size of AppContext's map at call time, not from any event.
        int size = AppContext.getInstance().fileInfoMap.size();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getString(R.string.select_summary));
        SpannableString countText = new SpannableString(size + "");
        countText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, (size + "").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(countText);
        spannableStringBuilder.append(getString(R.string.files_total));
        SpannableString sizeText = new SpannableString(summaryText[0] + summaryText[1]);
        // Only summaryText[0] gets the accent colour, and summaryText[1] follows in the default
        // colour.
        sizeText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, summaryText[0].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(sizeText);
        mNumtv.setText(spannableStringBuilder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPicturesUpdate(PicturesUpdate pictureUpdateEvent) {
        // index must be valid for storageItems; if both flags are set, the bucket is added and
        // then removed, so it ends unselected.
        if (storageItems != null && pictureUpdateEvent.allSelected) {
            selectedPaths.add(storageItems.get(pictureUpdateEvent.index).bucketId);
            storageItems.get(pictureUpdateEvent.index).selected = true;
        }
        if (storageItems != null && pictureUpdateEvent.allUnSelected) {
            selectedPaths.remove(storageItems.get(pictureUpdateEvent.index).bucketId);
            storageItems.get(pictureUpdateEvent.index).selected = false;
        }
        // The count event is posted even when storageItems is null.
        postSelectionUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedUpdate(ClearAllSelected selectedEvent) {
        // Only bucket state is cleared here, and the files held in AppContext are left as they
        // are.
        selectedPaths.clear();
        if (storageItems != null) {
            for (MediaBuckets.Bucket bucket : storageItems) {
                bucket.selected = false;
            }
        }
        // storageAdapter is used without a null check, so this assumes initRecyclerView has
        // already run.
        storageAdapter.notifyDataSetChanged();
        onSelectionChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedNumUpdate(UpdateSelectedNum selectedNumEvent) {
        // A positive count with an index other than -1 marks that bucket selected; this handler
        // never clears a flag.
        if (storageItems != null && selectedNumEvent.selectedcount > 0) {
            int i = selectedNumEvent.index;
            if (i != -1) {
                storageItems.get(i).selected = true;
            }
        }
        storageAdapter.notifyDataSetChanged();
        // The summary is built from the event's len array, so senders must fill it with at least
        // two strings.
        updateSelectionText(selectedNumEvent.len);
    }

    public final void postSelectionUpdate() {
        try {
            // This fragment is itself a subscriber, so the post reaches onSelectedNumUpdate, where
            // count 0 keeps any bucket from being marked; failures are only printed.
            EventBus.getDefault().post(new UpdateSelectedNum(0, -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onSelectionChanged() {
    }
}
