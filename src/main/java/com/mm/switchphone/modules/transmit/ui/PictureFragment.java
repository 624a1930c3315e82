/*
 * Shows picture folders as buckets and lets the user select whole buckets. Every file of a chosen
 * bucket goes into the shared AppContext set, and the bucket id into selectedPaths. Once
 * read-storage permission is held, setupDragSelect wires drag selection, registers with EventBus
 * and asks the PicturePresenter to load; the buckets arrive in showFileList, which builds the
 * adapter. Tapping a bucket opens ChooseFileToSendActivity for its pictures, while checks, drag
 * ranges and select-all change the selection and post an UpdateSelectedNum event. This fragment
 * receives that event itself on the main thread and redraws rows and summary there, so the
 * selection methods do not refresh the adapter themselves.
 */
package com.mm.switchphone.modules.transmit.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.mm.switchphone.modules.switchPhone.ui.ChooseFileToSendActivity;
import com.mm.switchphone.modules.transmit.adapter.PictureAdapter;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import unnamed.FileUtils;
import unnamed.MediaBuckets;
import unnamed.PicturePresenter;
import org.greenrobot.eventbus.Subscribe;
import unnamed.PictureFolderView;

public class PictureFragment extends MvpFragment<PicturePresenter> implements PictureFolderView {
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
     * Built by showFileList and null until the buckets arrive.
     */
    public PictureAdapter adapter;
    public DragSelectTouchListener dragSelectListener;
    /**
     * The bucket list the adapter was built over; search refills this same list object.
     */
    public List<MediaBuckets.Bucket> items;
    //已选项所属的buckets
    public Set<String> selectedPaths = new HashSet<>();
    /**
     * Every bucket delivered so far, kept so onLazyLoad can undo a search.
     */
    public List<MediaBuckets.Bucket> allItems = new ArrayList<>();

    @Override
    public void onInitView() {
        super.onInitView();
        // 动态申请存储权限
        requestStoragePermission();
    }

    @Override
    public PicturePresenter createPresenter() {
        return new PicturePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file;
    }

    /**
     * Runs only once permission is granted, and besides the drag-selection listener it registers
     * with EventBus and starts the picture load, showing progress until showFileList hides it. It
     * must run only once, since EventBus throws on a second registration.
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

        mRecyclerView.addOnItemTouchListener(this.dragSelectListener = dragSelectListener);
        // Registering here means no events are received before permission is granted.
        EventBus.getDefault().register(this);

        presenter.loadPictures();
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the passed list as items and appends it to allItems, then builds the adapter. A tap
     * opens the bucket's pictures, a checkbox change selects or clears the whole bucket, and a
     * drag range goes to selectRange.
     */
    @Override
    public void showFileList(List<MediaBuckets.Bucket> fileList) {
        mProgressBar.setVisibility(View.GONE);
        this.items = fileList;
        allItems.addAll(items);

        // 进入fragment时，默认全不选中
        mAllSelectedCb.setChecked(false);

        this.adapter = new PictureAdapter(getContext(), this.items);
        adapter.setRangeListener((from, to) -> {
            selectRange(from, to);
        });
        adapter.setItemListener((View view, int position) -> {
            // 打开子预览界面
            openFileChooser(fileList, view, position);
        });
        adapter.setCheckListener((position, isChecked) -> {
            setItemSelected(position, isChecked);
        });
        // The summary is drawn from FileUtils' total once the list arrives.
        updateSummaryText(FileUtils.getTotalSizeDesc());
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Search keeps buckets whose display name contains the trimmed term, ignoring case; a null
     * term or a nameless bucket matches nothing, and the filter always starts from allItems.
     */
    @Override
    public void showMessage(String msg) {
        super.showMessage(msg);

        List<MediaBuckets.Bucket> searchedList = new ArrayList<>();
        for (MediaBuckets.Bucket bucket : allItems) {
            if (bucket.displayName != null && msg != null && bucket.displayName.toLowerCase().contains(
                    msg.toLowerCase().trim())) {
                searchedList.add(bucket);
            }
        }

        replaceFileList(searchedList);
    }

    /**
     * Refills the items object in place because the adapter holds it; does nothing before the
     * first load.
     */
    private void replaceFileList(List<MediaBuckets.Bucket> fileList) {
        if (this.items == null)
            return;
        this.items.clear();
        this.items.addAll(fileList);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Shows all buckets again after a search.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();

        replaceFileList(allItems);
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration done in setupDragSelect.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Applies a whole-bucket choice by index into items: allSelected marks the bucket and adds its
     * id, allUnSelected clears both, and with both set the bucket ends unselected. The files
     * themselves are not changed in AppContext here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPicturesUpdate(PicturesUpdate event) {
        if (event.allSelected) {
            // event.index refers to items as currently filtered.
            selectedPaths.add(items.get(event.index).bucketId);
            items.get(event.index).selected = true;
        }
        if (event.allUnSelected) {
            selectedPaths.remove(items.get(event.index).bucketId);
            items.get(event.index).selected = false;
        }
        // The post reaches onSelectedNumUpdate, which redraws rows and summary.
        postSelectionChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sets up and loads only when the first result is a grant on API 23 or higher; a refusal
        // leaves the list empty.
        if (Build.VERSION.SDK_INT >= 23) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupDragSelect();
            }
        }
    }

    // 动态申请存储权限
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Without permission, asks for it directly with request code 10 and waits for
            // onRequestPermissionsResult; with it, sets up and loads at once.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                try {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                setupDragSelect();
            }
        }
    }

    /**
     * items is the list handed to the adapter's tap listener, so position indexes it as currently
     * shown; negative positions are ignored.
     */
    private void openFileChooser(List items, View view, int position) {
        if (position < 0) {
            return;
        }

        //选中图片列表
        AppContext.getInstance().historyFiles = (ArrayList<FileInfo>) ((MediaBuckets.Bucket) items.get(position)).files;

        // The bucket's files were handed over through AppContext.historyFiles just above, and the
        // cast requires them to be an ArrayList. The bundle carries type 6, the continuation flag
        // copied from this fragment's arguments (false when absent), fromTransmit and the bucket
        // position.
        Bundle data = new Bundle();
        data.putInt("type", 6);
        data.putBoolean("continuation", getArguments() != null && getArguments().getBoolean(
                "continuation"));
        data.putBoolean("fromTransmit", true);
        data.putInt("index", position);
        startActivityForResult(ChooseFileToSendActivity.class, data);
    }

    /**
     * Walks buckets from start to end inclusive and toggles every file of each in AppContext. The
     * bucket's flag and its id in selectedPaths follow the last file handled: if the first file is
     * selected and the second is not, the first is removed, the second added, and the bucket ends
     * selected. An empty bucket keeps its state, and one change event is posted per bucket.
     */
    private void selectRange(int start, int end) {
        for (int i = start; i < end + 1; i++) {
            MediaBuckets.Bucket item = items.get(i);
            for (FileInfo fileInfo : item.files) {
                if (AppContext.getInstance().containsFileInfo(fileInfo)) {
                    AppContext.getInstance().removeFileInfo(fileInfo);
                    selectedPaths.remove(item.bucketId);
                    items.get(i).selected = false;
                } else {
                    AppContext.getInstance().addFileInfo(fileInfo);
                    selectedPaths.add(item.bucketId);
                    items.get(i).selected = true;
                }
            }
            postSelectionChanged();
        }
    }

    /**
     * 选中或取消某一图片整个目录项
     */
    private void setItemSelected(int position, boolean isChecked) {
        // Sets every file of the bucket to the checkbox state, so mixed buckets become uniform.
        // The flag and id are set inside the loop, so an empty bucket keeps its old state but
        // still posts a change.
        MediaBuckets.Bucket item = items.get(position);
        for (FileInfo fileInfo : item.files) {
            if (!isChecked) {
                AppContext.getInstance().removeFileInfo(fileInfo);
                selectedPaths.remove(item.bucketId);
                items.get(position).selected = false;
            } else {
                AppContext.getInstance().addFileInfo(fileInfo);
                selectedPaths.add(item.bucketId);
                items.get(position).selected = true;
            }
        }
        postSelectionChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedNumUpdate(UpdateSelectedNum event) {
        // Only a positive count with a real position marks a bucket. This fragment's own posts use
        // 0 and -1, so they only refresh. Before showFileList has delivered the buckets there is
        // nothing to refresh; showFileList writes the summary itself.
        if (adapter == null) {
            return;
        }
        if (event.selectedcount > 0 && event.index != -1) {
            items.get(event.index).selected = true;
        }
        adapter.notifyDataSetChanged();
        updateSummaryText(event.len);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedUpdate(ClearAllSelected event) {
        // Clears bucket ids and every bucket flag but leaves AppContext alone; the ids are cleared
        // even before any list has arrived.
        selectedPaths.clear();
        if (items == null) {
            return;
        }
        for (MediaBuckets.Bucket bucket : items) {
            bucket.selected = false;
        }

        adapter.notifyDataSetChanged();
        updateAllSelectedState();
    }

    /**
     * Checks select-all when the count of chosen bucket ids equals the count of listed buckets,
     * e.g. 4 of 4; items must already be set.
     */
    public final void updateAllSelectedState() {
        mAllSelectedCb.setChecked(selectedPaths.size() == items.size());
    }

    /**
     * 已选个数、总共选择项大小的描述文本
     */
    public final void updateSummaryText(String[] summaryText) {
        // Same layout as the file list's summary, but strings and colours come from AppContext
        // instead of the fragment's own context, and the count is the shared map's size.
        int selected = AppContext.getInstance().fileInfoMap.size();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(AppContext.getInstance().getString(R.string.select_summary));
        SpannableString num = new SpannableString(selected + "");
        num.setSpan(new ForegroundColorSpan(AppContext.getInstance().getResources().getColor(R.color.colorAccent)), 0,
                (selected + "").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.append(num);
        builder.append(AppContext.getInstance().getString(R.string.select_summary_space));
        // summaryText needs at least two entries, and only the first is coloured.
        String total = summaryText[0] + summaryText[1];
        SpannableString sizeText = new SpannableString(total);
        sizeText.setSpan(new ForegroundColorSpan(AppContext.getInstance().getResources().getColor(R.color.colorAccent)), 0,
                summaryText[0].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.append(sizeText);
        mNumtv.setText(builder);
    }

    @OnClick({R.id.fl_select_all, R.id.all_selected_layout})
    public void onViewClick(View v) {
        // Only the select-all area is handled. When every listed bucket id is chosen, all files of
        // all buckets leave AppContext and every flag is cleared. Otherwise all files are added
        // and every bucket marked. The posted event redraws the rows, and the checkbox is then set
        // from the counts.
        switch (v.getId()) {
            case R.id.fl_select_all:
                // No buckets yet, or none listed, means nothing to toggle.
                if (items == null || items.size() == 0) {
                    return;
                }
                if (selectedPaths.size() == items.size()) {
                    // 取消全选
                    selectedPaths.clear();
                    for (MediaBuckets.Bucket bucket : items) {
                        for (FileInfo fileInfo : bucket.files) {
                            AppContext.getInstance().removeFileInfo(fileInfo);
                        }
                        if (selectedPaths.contains(bucket.bucketId)) {
                            selectedPaths.remove(bucket.bucketId);
                        }
                        bucket.selected = false;
                    }
                } else {
                    // 点击全选
                    for (MediaBuckets.Bucket bucket : items) {
                        for (FileInfo fileInfo : bucket.files) {
                            AppContext.getInstance().addFileInfo(fileInfo);
                        }
                        if (!selectedPaths.contains(bucket.bucketId)) {
                            selectedPaths.add(bucket.bucketId);
                        }
                        bucket.selected = true;
                    }
                }
                postSelectionChanged();
                updateAllSelectedState();
                break;
        }
    }

    /**
     * 数量统计发生变化
     */
    public final void postSelectionChanged() {
        // Posts a zero count with index -1, which onSelectedNumUpdate treats as a refresh only; a
        // failing post is printed, so the caller's selection change still stands.
        try {
            EventBus.getDefault().post(new UpdateSelectedNum(0, -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
