/*
 * Shows the transfer history as two tabs of expandable record lists, one for this phone and one
 * for the peer device, and lets the user select and delete records, their files, or both. Each tab
 * is a RecyclerView page inside a ViewPager. Its rows come from LitePal in pages of eight
 * DeviceRecord rows, read on a background thread and handed to the UI thread, and each first-tab
 * page load also requests a second-tab page. The text of mEditTv doubles as the edit-mode state:
 * toggleEditMode flips it, and the selection collections filled by the row callbacks are cleared
 * after each delete or mode change. A package-removed receiver, registered in init and
 * unregistered in onDestroy, marks the chosen app entry as no longer existing.
 */
package com.mm.switchphone.modules.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.mm.switchphone.R;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.modules.my.adapter.CustomViewStatePagerAdapter;
import com.mm.switchphone.modules.my.model.DeviceRecord;
import com.mm.switchphone.modules.my.model.FileDetails;
import com.mm.switchphone.modules.my.model.TransHistoryParentItem;
import com.mm.switchphone.modules.my.model.TransHistorySubItem;
import com.mm.switchphone.modules.my.presenter.HistoryPresenter;
import com.mm.switchphone.modules.my.view.HistoryView;
import com.mm.switchphone.widget.NoScrollViewPager;
import com.mm.switchphone.widget.PagerTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.LitePal;

import com.baozi.treerecyclerview.item.TreeItem;
import unnamed.DialogUtils;
import unnamed.IntentUtil;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import unnamed.ToastUtils;
import com.baozi.treerecyclerview.adpater.TreeRecyclerType;

public class HistoryActivity extends BaseActivity<HistoryPresenter> implements HistoryView {

    @BindView(R.id.tab)
    public PagerTabStrip mTab;
    @BindView(R.id.viewpager)
    public NoScrollViewPager mViewPager;
    @BindView(R.id.delete_records_tv)
    public View mDeleteRecordsView;
    @BindView(R.id.delete_records_with_files_tv)
    public View mDeleteRecordsAndFilesView;
    @BindView(R.id.edit_tv)
    public TextView mEditTv;
    /**
     * Entries put ahead of the first tab's rows, only while firstTabAdapter holds no data.
     */
    public final List<DeviceRecord> deviceRecords = new ArrayList<>();
    /**
     * Created with the activity, so registerPackageReceiver in init and unregisterReceiver in
     * onDestroy act on the same instance.
     */
    public final PackageRemovedReceiver packageRemovedReceiver = new PackageRemovedReceiver();
    /**
     * Package name that selectFileDetails passes to presenter.uninstall; the receiver compares
     * removal broadcasts against it.
     */
    public String packName;
    /**
     * Entry chosen by selectFileDetails; the receiver marks it as not existing once its package is
     * removed.
     */
    public FileDetails fileDetails;
    /**
     * Kept index-aligned with selectedItems: removeSelectedItems pairs selectedItems.get(i) with
     * selectedFiles.get(i), so the two lists must be added to and removed from together.
     */
    public List<FileDetails> selectedFiles = new ArrayList<>();

    /**
     * Child rows the user ticked, paired by index with the FileDetails in selectedFiles.
     */
    public final List<TreeItem> selectedItems = new ArrayList<>();
    /**
     * Ids of ticked parent records; being a set, ticking the same record twice keeps one id.
     */
    public Set<Long> selectedRecordIds = new HashSet<>();

    /**
     * Parent row for each ticked record id, looked up by removeSelectedItems to detach that row
     * from the adapter.
     */
    public final Map<Long, TreeItemGroup> selectedParentItems = new HashMap<>();
    public TreeRecyclerAdapter firstTabAdapter;
    public TreeRecyclerAdapter secondTabAdapter;
    /**
     * Row offset of the next LitePal page for each tab, advanced by 8 after each non-empty page:
     * 0, then 8, then 16.
     */
    public int firstTabOffset = 0;
    public int secondTabOffset = 0;
    /**
     * Set once a page query returns no rows; the load methods then return at once, so further
     * scrolling runs no query.
     */
    public boolean firstTabFinished = false;
    public boolean secondTabFinished = false;
    /**
     * Set while a tab's page is read, so that no second load of the same offset starts meanwhile.
     */
    public volatile boolean firstTabLoading = false;
    public volatile boolean secondTabLoading = false;

    /**
     * Progress bars from each tab's inflated page layout, assigned in setupViewPager.
     */
    public ProgressBar firstTabProgress;
    public ProgressBar secondTabProgress;


    @Override
    public int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.select_save_path));
        init();
        // init has to run first, because setupViewPager assigns firstTabProgress and the adapter
        // that this load uses.
        loadMoreFirstTabAsync();
    }


    @Override
    public HistoryPresenter createPresenter() {
        return new HistoryPresenter(this);
    }

    @Override
    public boolean shouldFinishOnBack() {
        return true;
    }


    public final void init() {
        // Paired with unregisterReceiver in onDestroy.
        registerPackageReceiver();

        // 初始化两个 Tab 的 Adapter
        // Both tabs use the same show mode.
        TreeRecyclerType showMode = TreeRecyclerType.SHOW_DEFAULT;
        this.firstTabAdapter = new TreeRecyclerAdapter(showMode);
        this.secondTabAdapter = new TreeRecyclerAdapter(showMode);

        // 配置标签指示器样式
        setupTabStrip();
        setupViewPager();

        // LitePal takes the where clause as the first array element and its ? values after it, so
        // rows with size "0B", or with completed "0" and phoneType "2", are deleted before any
        // page is read.
        final String whereClause = "size = ? OR (completed = ? AND phoneType = ?)";
        String[] conditions = {whereClause, "0B", "0", "2"};
        LitePal.deleteAll(DeviceRecord.class, conditions);

    }


    public final void setupTabStrip() {
        mTab.setTextColor(Color.parseColor("#505050"));
        String language = getResources().getConfiguration().locale.getLanguage();
        // Language codes containing "en" get size 12 and all others 14; for example "en" gives 12
        // and "zh" gives 14.
        mTab.setTextSize(language.contains("en") ? 12 : 14);
        mTab.setSelectedTextColor(getResources().getColor(R.color.colorAccent));
        // A colour with zero alpha, so the divider and the underline are not drawn visibly.
        mTab.setDividerColor(Color.parseColor("#00000000"));
        mTab.setIndicatorHeight(8);
        mTab.setIndicatorColor(getResources().getColor(R.color.colorAccent));
        mTab.setUnderlineColor(Color.parseColor("#00000000"));
        mTab.setIndicatorWidthShrink(10);
        mTab.setShouldExpand(true);
    }

    /**
     * 配置视图分页器
     */

    public final void setupViewPager() {
        // Both tabs inflate the same layout; each keeps its own progress bar, RecyclerView and
        // adapter, and its scroll listener carries the tab index that decides which tab loads
        // more.
        View firstTabView = LayoutInflater.from(this).inflate(R.layout.layout_history_rcy_view, null);
        firstTabProgress = firstTabView.findViewById(R.id.progress_bar);
        RecyclerView firstTabRecycler = firstTabView.findViewById(R.id.recycler_view);
        firstTabRecycler.addOnScrollListener(new TabScrollListener(0));
        firstTabRecycler.setLayoutManager(new LinearLayoutManager(this));
        firstTabRecycler.setAdapter(firstTabAdapter);

        View secondTabView = LayoutInflater.from(this).inflate(R.layout.layout_history_rcy_view, null);
        secondTabProgress = secondTabView.findViewById(R.id.progress_bar);
        RecyclerView secondTabRecycler = secondTabView.findViewById(R.id.recycler_view);
        secondTabRecycler.addOnScrollListener(new TabScrollListener(1));
        secondTabRecycler.setLayoutManager(new LinearLayoutManager(this));
        secondTabRecycler.setAdapter(secondTabAdapter);

        // Array order sets page order: index 0 is the my-phone tab and index 1 the peer-device
        // tab, matching currentTabIndex and the titles below.
        View[] tabViews = {firstTabView, secondTabView};

        CustomViewStatePagerAdapter pagerAdapter = new CustomViewStatePagerAdapter(tabViews);
        pagerAdapter.setTitles(new String[]{getString(R.string.transfer_history_my_phone), getString(R.string.transfer_history_peer_device)});
        mViewPager.setAdapter(pagerAdapter);
        mTab.setViewPager(mViewPager);
    }

    /**
     * 滚动监听器：到达底部时加载更多
     */

    public class TabScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Index of the tab whose list this listener watches, 0 or 1.
         */
        public int scrollTab;

        public TabScrollListener(int scrollTab) {
            this.scrollTab = scrollTab;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // This runs on every scroll event while at the bottom; the loading flags keep repeated
            // calls from reading a page twice, the finished flags from querying past the last page.
            if (isAtBottom(recyclerView) && scrollTab == 0) {
                loadMoreFirstTabAsync();
            } else if (isAtBottom(recyclerView) && scrollTab == 1) {
                loadMoreSecondTabAsync();
            }
        }
    }

    /**
     * 判断 RecyclerView 是否滑到底部
     */
    public boolean isAtBottom(RecyclerView rv) {
        // A null view counts as not at the bottom.
        if (rv == null) return false;

        final int currentOffset = rv.computeVerticalScrollOffset();
        final int scrollExtent = rv.computeVerticalScrollExtent();
        final int scrollRange = rv.computeVerticalScrollRange();

        // True once the visible part reaches the end of the scroll range: an offset of 1200 plus
        // an extent of 800 against a range of 2000 gives true, while an offset of 1000 gives
        // false.
        return (currentOffset + scrollExtent) >= scrollRange;
    }

    /**
     * 异步加载第一个 Tab 数据
     */

    public final void loadMoreFirstTabAsync() {
        // Not synchronized because its callers, onCreate and the scroll listener, both run on the
        // UI thread; for the same reason the progress bar can be shown directly.
        if (firstTabFinished || firstTabLoading) return;
        firstTabLoading = true;

        firstTabProgress.setVisibility(View.VISIBLE);
        // The query runs on a new thread; loadFirstPage clears firstTabLoading when it ends.
        new Thread(() -> loadFirstPage()).start();
    }

    /**
     * 异步加载第二个 Tab 数据
     */

    public final synchronized void loadMoreSecondTabAsync() {
        // synchronized makes the check and the set of secondTabLoading one step, since both the UI
        // thread and first-tab worker threads call this.
        if (secondTabFinished || secondTabLoading) return;
        secondTabLoading = true;

        // Posted to the UI thread because this method is usually entered from loadFirstPage's
        // worker thread.
        runOnUiThread(() -> showSecondProgress());
        new Thread(() -> loadSecondPage()).start();
    }

    /**
     * 加载第一个 Tab 的一页数据
     */
    private void loadFirstPage() {
        // The page size also sets how far firstTabOffset advances after a non-empty page.
        final int pageSize = 8;
        List<DeviceRecord> pageItems;
        try {
            // Rows whose type matches 0, newest date first, starting at firstTabOffset; offset 16
            // returns the 17th to 24th rows. A failing query is treated as an empty page.
            pageItems = LitePal
                    .where("type like  0")
                    .order("date desc")
                    .limit(pageSize)
                    .offset(firstTabOffset)
                    .find(DeviceRecord.class);
        } catch (Exception e) {
            pageItems = new ArrayList<>();
        }

        // An empty page hides the progress bar and appends without showing mEditTv; a non-empty
        // page also shows mEditTv, so the user can enter edit mode once there is data.
        if (pageItems.size() == 0) {
            runOnUiThread(() -> hideFirstProgress());
            // While the adapter holds no data, deviceRecords is put in front of the rows just
            // read.
            if (firstTabAdapter.getDatas().size() == 0) {
                pageItems.addAll(0, deviceRecords);
            }
            // The tree items are built on the worker thread and added to the adapter only on the
            // UI thread.
            final List finalList = ItemHelperFactory.createItems(pageItems, null);
            runOnUiThread(() -> applyFirstPage(finalList));
        } else {
            if (firstTabAdapter.getDatas().size() == 0) {
                pageItems.addAll(0, deviceRecords);
            }
            final List finalList = ItemHelperFactory.createItems(pageItems, null);
            runOnUiThread(() -> applyFirstPageWithEdit(finalList));
        }

        // This test counts pageItems after any deviceRecords were added. An empty page marks the
        // tab finished and leaves the offset as it is; otherwise the offset moves on by 8. In both
        // cases the second tab is asked for its next page, and that call returns early if that tab
        // is loading or finished.
        if (pageItems.size() == 0) {
            firstTabFinished = true;
            loadMoreSecondTabAsync();
        } else {
            firstTabOffset += pageSize;
            loadMoreSecondTabAsync();
        }
        // Cleared only after the offset is updated, so a scroll event that arrives earlier cannot
        // read the same offset again.
        firstTabLoading = false;
    }

    /**
     * Runs on the UI thread; addItems appends to the rows already shown, so the pages accumulate.
     */
    private void applyFirstPage(List data) {
        firstTabAdapter.getItemManager().addItems(data);
        hideFirstProgress();
    }

    private void applyFirstPageWithEdit(List data) {
        firstTabAdapter.getItemManager().addItems(data);
        hideFirstProgress();
        mEditTv.setVisibility(View.VISIBLE);
    }


    /**
     * 加载第二个 Tab 的一页数据
     */
    private void loadSecondPage() {
        // Same paging as loadFirstPage for rows whose type matches 1, but without deviceRecords
        // and without requesting a load on the other tab.
        final int pageSize = 8;
        List<DeviceRecord> pageItems;
        try {
            pageItems = LitePal
                    .where("type like  1")
                    .order("date desc")
                    .limit(pageSize)
                    .offset(secondTabOffset)
                    .find(DeviceRecord.class);
        } catch (Exception e) {
            pageItems = new ArrayList<>();
        }
        if (pageItems.size() == 0) {
            runOnUiThread(() -> hideSecondProgress());
            final List finalList = ItemHelperFactory.createItems(pageItems, null);
            runOnUiThread(() -> applySecondPage(finalList));
        } else {
            final List finalList = ItemHelperFactory.createItems(pageItems, null);
            runOnUiThread(() -> applySecondPageWithEdit(finalList));

        }

        // An empty page ends the tab; otherwise secondTabOffset moves on by 8. secondTabLoading is
        // cleared last, so the next scroll reads the new offset.
        if (pageItems.size() == 0) {
            secondTabFinished = true;
        } else {
            secondTabOffset += pageSize;
        }
        secondTabLoading = false;

    }

    private void hideFirstProgress() {
        firstTabProgress.setVisibility(View.GONE);
    }


    private void showSecondProgress() {
        secondTabProgress.setVisibility(View.VISIBLE);
    }

    private void hideSecondProgress() {
        secondTabProgress.setVisibility(View.GONE);
    }

    private void applySecondPage(List data) {
        secondTabAdapter.getItemManager().addItems(data);
        hideSecondProgress();
    }


    private void applySecondPageWithEdit(List data) {
        secondTabAdapter.getItemManager().addItems(data);
        hideSecondProgress();
        mEditTv.setVisibility(View.VISIBLE);
    }

    public void openFile(String filePath) {
        try {
            // A missing file shows a toast and returns. Otherwise IntentUtil builds the intent,
            // and a null intent opens nothing. Exceptions, such as no activity handling the
            // intent, are printed and swallowed.
            File file = new File(filePath);
            if (!file.exists()) {
                ToastUtils.showShortToast(getContext(), getString(R.string.file_not_found_toast));
                return;
            }
            Intent intent = IntentUtil.getFileIntent(filePath);
            if (intent != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openDefaultIntent() {
        Intent intent = IntentUtil.getDefaultIntent();
        startActivity(intent);
    }

    public final void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as their data, so the filter only matches once
        // this scheme is added.
        filter.addDataScheme("package");
        registerReceiver(packageRemovedReceiver, filter);
    }

    /**
     * 广播接收器：处理应用卸载事件
     */
    public class PackageRemovedReceiver extends BroadcastReceiver {

        public PackageRemovedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast data reads "package:" followed by the removed name, so packName gets
            // the same prefix before comparing. An empty packName, as before selectFileDetails
            // runs, matches nothing.
            if (!TextUtils.isEmpty(packName) && ("package:" + packName)
                    .equals(intent.getDataString())) {
                fileDetails.setExist(false);
            }

            // Refreshes the visible tab for every package removal, whether or not it matched.
            notifyCurrentAdapter();
        }
    }

    @OnClick({R.id.delete_records_tv, R.id.delete_records_with_files_tv, R.id.edit_tv})
    public void onViewClick(View view) {
        int id = view.getId();
        boolean deleteFiles = false;

        // An edit_tv click goes through onDeleteClicked, whose two branches both empty the
        // selection collections, so the hasSelections check below then returns.
        if (id == R.id.edit_tv) {
            onDeleteClicked();
        } else if (id == R.id.delete_records_with_files_tv) {
            deleteFiles = true;
        }

        boolean hasSelections = selectedRecordIds.size() > 0 || selectedFiles.size() > 0;
        if (!hasSelections) {
            return;
        }

        // 删除选中的文件
        for (FileDetails file : selectedFiles) {
            // Each selected FileDetails is removed through its own delete(); the file on disk is
            // deleted first only for the delete-with-files button.
            if (deleteFiles) {
                File physicalFile = new File(file.getPath());
                if (physicalFile.exists()) {
                    physicalFile.delete();
                }
            }
            file.delete();
        }

        // 删除选中的记录
        for (Long recordId : selectedRecordIds) {
            // Each record is deleted from LitePal by id, and its parent row is detached from the
            // current adapter through removeSelectedItems.
            LitePal.delete(DeviceRecord.class, recordId);
            removeSelectedItems(recordId);
        }

        if (selectedRecordIds.size() == 0) {
            // -1 tells removeSelectedItems to detach only the selected child items and not to remove
            // a parent.
            removeSelectedItems(-1);
        }

        // 清空选中状态
        selectedRecordIds.clear();
        selectedParentItems.clear();
        selectedFiles.clear();
        selectedItems.clear();

        // Refreshes the visible tab, then toggleEditMode flips the label and hides both delete
        // buttons.
        notifyCurrentAdapter();
        toggleEditMode();
    }


    public final void onDeleteClicked() {
        // Acts only on the tab being shown; the other tab's rows keep their edit state.
        TreeRecyclerAdapter adapter = currentAdapter();
        if (adapter != null) {
            deleteOrClearSelection(adapter);
        }
    }

    public final void deleteOrClearSelection(TreeRecyclerAdapter adapter) {
        boolean hasSelections = selectedRecordIds.size() > 0 || selectedFiles.size() > 0;

        // Anything other than a confirmed delete (nothing selected, or a label that does not read
        // delete) switches modes. Each row's record gets edit mode on when the label reads edit,
        // which means entering edit mode, and off otherwise, and the selection is dropped.
        if (!hasSelections || !mEditTv.getText().toString().equals(getString(R.string.delete))) {
            // 更新所有项目的编辑模式
            for (int i = 0; i < adapter.getItemCount(); i++) {
                try {
                    TreeItem item = adapter.getData(i);
                    if (item != null) {
                        // A row whose data is not a DeviceRecord fails the cast and is skipped by
                        // the catch.
                        DeviceRecord record = (DeviceRecord) item.getData();
                        record.setEditMode(mEditTv.getText().toString().equals(getString(R.string.edit)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            selectedRecordIds.clear();
            selectedParentItems.clear();
            selectedFiles.clear();
            selectedItems.clear();

            adapter.notifyDataSetChanged();
        } else {
            // 删除选中的文件及其物理文件
            for (FileDetails file : selectedFiles) {
                // This branch always deletes the file on disk as well as the FileDetails entry.
                File physicalFile = new File(file.getPath());

                if (physicalFile.exists()) {
                    physicalFile.delete();
                }

                file.delete();
            }

            // 删除选中的记录
            for (Long recordId : selectedRecordIds) {
                LitePal.delete(DeviceRecord.class, recordId);
                removeSelectedItems(recordId);
            }

            if (selectedRecordIds.size() == 0) {
                removeSelectedItems(-1);
            }

            // 清空选中状态
            selectedRecordIds.clear();
            selectedParentItems.clear();
            selectedFiles.clear();
            selectedItems.clear();

            notifyCurrentAdapter();
        }

        // Runs after either branch, so each call flips the label once.
        toggleEditMode();
    }

    public void onPathSelected(String path) {
        presenter.installApk(path);
    }

    public void selectFileDetails(FileDetails details) {
        // Both fields are set before uninstall is requested, because the removal broadcast is
        // matched against them.
        this.fileDetails = details;
        this.packName = details.getPackName();
        presenter.uninstall(packName);
    }

    /**
     * 获取当前显示的适配器（根据当前 Tab）
     */
    public final TreeRecyclerAdapter currentAdapter() {
        // Any index other than 0 selects the second tab's adapter.
        if (currentTabIndex() == 0) {
            return firstTabAdapter;
        }
        return secondTabAdapter;
    }

    /**
     * 获取当前 Tab 索引
     */
    public final int currentTabIndex() {
        return mViewPager.getCurrentItem();
    }


    /**
     * 通知当前适配器数据已更改
     */
    public final void notifyCurrentAdapter() {
        if (currentTabIndex() == 0) {
            firstTabAdapter.notifyDataSetChanged();
        } else {
            secondTabAdapter.notifyDataSetChanged();
        }
    }

    public void confirmDeleteRecord(TreeItem childItem, FileDetails childData, long recordId) {
        // Nothing changes until the user confirms; onCancel leaves the rows as they are.
        DialogUtils.showConfirmDialog(this, String.format(getString(R.string.delete_history_item_toast), childData.getName()),
                new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The child is detached from its parent's item manager and child list, and
                        // the parent's remove is given the FileDetails. The parent row itself is
                        // removed only once its file list is empty.
                        childItem.getParentItem().getItemManager().removeItem(childItem);
                        ((TransHistoryParentItem) childItem.getParentItem()).removeChild(childItem);
                        childItem.getParentItem().getItemManager().notifyDataChanged();
                        ((TransHistoryParentItem) childItem.getParentItem()).remove(HistoryActivity.this.getContext(), childData);

                        TransHistoryParentItem parentData = (TransHistoryParentItem) childItem.getParentItem();
                        if (parentData.getFileDetails().size() == 0) {
                            currentAdapter().getItemManager().removeItem(childItem.getParentItem());
                        }
                        currentAdapter().getItemManager().notifyDataChanged();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    public final void removeSelectedItems(long recordId) {
        TreeRecyclerAdapter adapter = currentAdapter();

        // Relies on selectedItems and selectedFiles being index-aligned: the parent of item i is
        // given selectedFiles.get(i).
        for (int i = 0; i < selectedItems.size(); i++) {
            TreeItem childNode = selectedItems.get(i);
            childNode.getParentItem().getItemManager().removeItem(childNode);
            ((TransHistoryParentItem) childNode.getParentItem()).removeChild(childNode);
            childNode.getParentItem().getItemManager().notifyDataChanged();
            ((TransHistoryParentItem) childNode.getParentItem()).remove(getContext(), selectedFiles.get(i));
            adapter.getItemManager().notifyDataChanged();
        }

        // A real record id also removes that record's parent row, taken from selectedParentItems.
        if (recordId != -1) {
            TreeItemGroup parentItem = selectedParentItems.get(recordId);
            adapter.getItemManager().removeItem(parentItem);
            adapter.getItemManager().notifyDataChanged();
        }
    }


    public void deselectRecord(long recordId) {
        // The id set and the parent map change together, here and in selectRecord.
        selectedRecordIds.remove(recordId);
        selectedParentItems.remove(recordId);
        updateDeleteButtons();
    }

    public void selectRecord(TreeItemGroup parentItem, long recordId) {
        selectedRecordIds.add(recordId);
        selectedParentItems.put(recordId, parentItem);
        updateDeleteButtons();
    }

    public final void updateDeleteButtons() {
        boolean hasSelection = selectedRecordIds.size() > 0 || selectedFiles.size() > 0;
        // The label is set to record_selected on every call, whether or not anything is selected.
        mEditTv.setText(getString(R.string.record_selected));

        if (hasSelection) {
            mDeleteRecordsView.setVisibility(View.VISIBLE);
            // The delete-with-files button is shown only on the peer-device tab, index 1; tab 0
            // shows only the records-only button.
            int visibility = (currentTabIndex() != 0) ? View.VISIBLE : View.GONE;
            mDeleteRecordsAndFilesView.setVisibility(visibility);
        } else {
            mDeleteRecordsView.setVisibility(View.GONE);
            mDeleteRecordsAndFilesView.setVisibility(View.GONE);
        }
    }


    public final void toggleEditMode() {
        // The label is the mode. Reading edit means entering edit mode, which locks paging and tab
        // clicks so the selection stays on one tab. Any other label leaves edit mode and unlocks
        // them.
        if (mEditTv.getText().toString().equals(getString(R.string.edit))) {
            mViewPager.setNoScroll(true);
            mTab.setNoClickItem(true);
            mEditTv.setText(getString(R.string.record_selected));
        } else {
            mViewPager.setNoScroll(false);
            mTab.setNoClickItem(false);
            mEditTv.setText(getString(R.string.edit));
        }

        // In both directions the delete buttons start hidden until something is selected.
        mDeleteRecordsView.setVisibility(View.GONE);
        mDeleteRecordsAndFilesView.setVisibility(View.GONE);
    }

    public void updateItemSelection(TreeItem childItem, FileDetails childData, boolean selected) {
        if (selected) {
            // Each is added only when absent and removed only when present, so repeated callbacks
            // keep one entry.
            if (!selectedFiles.contains(childData)) {
                selectedFiles.add(childData);
            }
            if (!selectedItems.contains(childItem)) {
                selectedItems.add(childItem);
            }
        } else {
            if (selectedFiles.contains(childData)) {
                selectedFiles.remove(childData);
            }
            if (selectedItems.contains(childItem)) {
                selectedItems.remove(childItem);
            }
        }
    }

    public boolean isEditMode() {
        // True for any label except edit, so both record_selected and delete count as edit mode.
        return !mEditTv.getText().toString().equals(getString(R.string.edit));
    }

    public void onRecordSelectChanged(TreeItemGroup parentItem, long recordId, boolean selected) {
        if (selected) {
            selectedRecordIds.add(recordId);
            selectedParentItems.put(recordId, parentItem);
        } else {
            selectedRecordIds.remove(recordId);
            selectedParentItems.remove(recordId);
        }

        // 如果是取消选中，同时清理关联的文件
        if (!selected) {
            // Deselecting a record also drops every selected file whose recordId matches and every
            // selected child whose parentId matches. An item that is not a TransHistorySubItem
            // fails the cast and stays in the list.
            Iterator<FileDetails> fileIterator = selectedFiles.iterator();
            while (fileIterator.hasNext()) {
                try {
                    FileDetails file = fileIterator.next();
                    if (file.getRecordId() == recordId) {
                        fileIterator.remove();
                    }
                } catch (Exception ignored) {
                }
            }

            Iterator<TreeItem> itemIterator = selectedItems.iterator();
            while (itemIterator.hasNext()) {
                try {
                    TreeItem item = itemIterator.next();
                    TransHistorySubItem subItem = (TransHistorySubItem) item;
                    if (subItem.getParentId() == recordId) {
                        itemIterator.remove();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        notifyCurrentAdapter();
    }

    public void onItemSelected(TreeItem childItem, FileDetails childData, boolean selected) {
        if (selected) {
            if (!selectedFiles.contains(childData)) {
                selectedFiles.add(childData);
            }
            if (!selectedItems.contains(childItem)) {
                selectedItems.add(childItem);
            }
        } else {
            if (selectedFiles.contains(childData)) {
                selectedFiles.remove(childData);
            }
            if (selectedItems.contains(childItem)) {
                selectedItems.remove(childItem);
            }
        }

        // Unlike updateItemSelection, this also refreshes the tab, then sets the label and the
        // delete buttons the same way updateDeleteButtons does.
        notifyCurrentAdapter();

        mEditTv.setText(getString(R.string.record_selected));
        if (selectedRecordIds.size() > 0 || selectedFiles.size() > 0) {
            mDeleteRecordsView.setVisibility(View.VISIBLE);
            mDeleteRecordsAndFilesView.setVisibility(currentTabIndex() != 0 ? View.VISIBLE : View.GONE);
        } else {
            mDeleteRecordsView.setVisibility(View.GONE);
            mDeleteRecordsAndFilesView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back with the record_selected label clicks edit_tv, which leaves edit mode through
        // onViewClick instead of closing the screen.
        if (mEditTv.getText().toString().equals(getString(R.string.record_selected))) {
            mEditTv.performClick();
            return;
        }

        // With the delete label, the selection is emptied first, so onDeleteClicked takes its
        // mode-switch branch and deletes nothing.
        if (mEditTv.getText().toString().equals(getString(R.string.delete))) {
            selectedRecordIds.clear();
            selectedParentItems.clear();
            selectedItems.clear();
            selectedFiles.clear();

            onDeleteClicked();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerPackageReceiver in init.
        unregisterReceiver(packageRemovedReceiver);
    }


    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
