/*
 * Lets the user pick files from one of several shared lists in AppContext and marks them for
 * sending. onCreate picks the list from the "type" extra, builds a FileAdapter and attaches a
 * drag-select touch listener: a tap toggles one item, a long press starts a drag, and range
 * changes reach onRangeSelected. Selection is kept in two places: locally in selectedFiles, keyed
 * by file path, and app-wide through AppContext add/remove/containsFileInfo and fileInfoMap. The
 * app-wide map drives the count label, the size summary and the send button. Changes are posted on
 * EventBus, and the send button either returns RESULT_CHOOSE_FILES or, when opened from a transmit
 * screen, shows a dialog that opens RadarClientActivity.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.michaelflisar.dragselectrecyclerview.DragSelectTouchListener;
import com.michaelflisar.dragselectrecyclerview.DragSelectionProcessor;
import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.event.PicturesUpdate;
import com.mm.switchphone.event.SelectedFilesUpdate;
import com.mm.switchphone.event.UpdateSelectedNum;
import com.mm.switchphone.modules.transmit.adapter.FileAdapter;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import unnamed.ImeiPermissionView;
import unnamed.FileUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.ImeiPermissionPresenter;

public class ChooseFileToSendActivity extends BaseActivity<ImeiPermissionPresenter> implements ImeiPermissionView
{
	@BindView(R.id.file_rv) public RecyclerView mRecyclerView;
	@BindView(R.id.num_tv) public TextView mNumtv;
	@BindView(R.id.all_checkbox) public CheckBox mAllSelectedCb;
	@BindView(R.id.selected_count_tv) public TextView mSelectedCountTv;
	@BindView(R.id.send_iv) public ImageView mSendView;

	public FileAdapter fileAdapter;
	public List<FileInfo> files = new ArrayList<>();
	/**
	 * Files selected on this screen, keyed by path so one path is held once. Its size is compared
	 * with files.size() to decide the select-all state and which event onRangeSelected posts.
	 */
	public final Map<String, FileInfo> selectedFiles = new HashMap<>();
	public DragSelectTouchListener dragSelectListener;

	/**
	 * Value of the "type" extra, default 1, which picks the list: 1 fileList, 2 selectedFiles, 3
	 * receivedFiles, 4 transferFiles, 5 sentFiles, 6 historyFiles.
	 */
	public int listType;
	public AlertDialog dialog;
	/**
	 * True when the "fromTransmit" extra is set. It switches event posting and the send button's
	 * behaviour.
	 */
	public boolean fromTransmit;
	public int transmitIndex; // 当前是哪一个transmit对象

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_choose_file;
	}

	@Override
	public AppCompatActivity getActivity()
	{
		return this;
	}

	@Override
	public ImeiPermissionPresenter createPresenter()
	{
		return new ImeiPermissionPresenter(this);
	}
	
	@Override
	public Context getContext()
	{
		return this;
	}
	
	@Override
	public boolean shouldFinishOnBack() {
		// Both back paths set RESULT_NOT_SEND, so the caller can tell a back exit from
		// RESULT_CHOOSE_FILES.
		setResult(SendActivity.RESULT_NOT_SEND);
	    return true;
	}
	
	@Override
	public void onBackPressed() {
		setResult(SendActivity.RESULT_NOT_SEND);
	    super.onBackPressed(); 
	}

	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置titleview
		setTitleText(getString(R.string.select_before_send));

		listType = getIntent().getIntExtra("type", 1);
		fromTransmit = getIntent().getBooleanExtra("fromTransmit", false);
		if(fromTransmit){
			// Read only when fromTransmit is true; otherwise transmitIndex stays 0 in every posted
			// event.
			transmitIndex = getIntent().getIntExtra("index", 0);
		}
		// Default layout; types 2 and 6 replace it below with a 3-column grid.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// 选中条目
        DragSelectionProcessor selectHelper = new DragSelectionProcessor(new DragSelectionProcessor.ISelectionHandler() {
            @Override
            public void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                // fileAdapter is still null while this runs in onCreate, but these callbacks only
                // fire on touch, after setupAdapter has assigned it.
                fileAdapter.setRangeSelected(start, end, isSelected);
            }

            @Override
            public boolean isSelected(int i) {
                // Drag state is read from the adapter's selected-position set, not from
                // selectedFiles.
                return fileAdapter.getSelectedPositions().contains(i);
            }

            @Override
            public HashSet<Integer> getSelection() {
                // this can simply return the selected ids set at the adapter
                return fileAdapter.getSelectedPositions();
            }
        });
        selectHelper.withMode(DragSelectionProcessor.Mode.Simple);

        // Attach selection helper to the RecyclerView with a touch listener
        DragSelectTouchListener selectTouchListener = new DragSelectTouchListener();
        selectTouchListener.withSelectListener(selectHelper);
		// Kept in a field so onItemLongClick can start a drag at the pressed position.
		dragSelectListener = selectTouchListener;
        mRecyclerView.addOnItemTouchListener(selectTouchListener);


		// files is replaced by a shared AppContext list, not a copy. A type outside 1–6 keeps the
		// empty ArrayList from the field initializer.
		if (listType == 4) {
			files = AppContext.getInstance().transferFiles;
		} else if (listType == 3) {
			files = AppContext.getInstance().receivedFiles;
		} else if(listType == 5){
			files = AppContext.getInstance().sentFiles;
		} else if (listType == 2) {
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
			files = AppContext.getInstance().selectedFiles;
		} else if (listType == 1) {
			files = AppContext.getInstance().fileList;
		} else if(listType == 6){
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
			files = AppContext.getInstance().historyFiles;
		}
		updateSummary(FileUtils.getTotalSizeDesc());

		// Type 6 is shown with adapter mode 2, the same as the grid list of type 2.
		setupAdapter(files, listType == 6 ? 2 : listType);
		// Must run before refreshSelectionState so the checkbox and the posted count include files
		// already marked in AppContext.
		restoreSelection();
		refreshSelectionState();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Rebuilds selectedFiles from the files AppContext already holds, so earlier choices show when
	 * the screen reopens. It only adds entries and never removes any.
	 */
	public final void restoreSelection() {
		for (FileInfo fileInfo : files) {
			if (AppContext.getInstance().containsFileInfo(fileInfo)) {
				selectedFiles.put(fileInfo.getFilePath(), fileInfo);
			}
		}
	}


	/**
	 * Toggles every position from start to end inclusive in both AppContext and selectedFiles. For
	 * example, start 2 and end 4 visit 2, 3 and 4, and an already selected file becomes
	 * unselected. The state refresh and the events run once per item, so a three-item range posts
	 * three events. The list passed in is the one given to setupAdapter, which is this.files.
	 */
	private void onRangeSelected(List<FileInfo> files, int start, int end) {
		for (int i = start; i < end + 1; i++) {
			FileInfo fileInfo = files.get(i);
			// 传输列表中是否包含
			if (!AppContext.getInstance().containsFileInfo(fileInfo)) {
				AppContext.getInstance().addFileInfo(fileInfo);
			} else {
				AppContext.getInstance().removeFileInfo(fileInfo);
			}

			if (!selectedFiles.containsKey(fileInfo.getFilePath())) {
				selectedFiles.put(fileInfo.getFilePath(), fileInfo);
			} else {
				selectedFiles.remove(fileInfo.getFilePath());
			}
			refreshSelectionState();
			// A count equal to the list size posts select-all, and zero posts none-selected. Only
			// counts in between send an UpdateSelectedNum, and only when opened from a transmit
			// screen.
			if (selectedFiles.size() == this.files.size()) {
				EventBus.getDefault().post(new PicturesUpdate(true, false, transmitIndex));
			} else if (selectedFiles.size() == 0) {
				EventBus.getDefault().post(new PicturesUpdate(false, true, transmitIndex));
			} else {
				if (fromTransmit) {
					EventBus.getDefault().post(new UpdateSelectedNum(selectedFiles.size(), transmitIndex));
				}
			}

		}
		// A single adapter redraw after the whole range has been applied.
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * The checkbox compares the local count with the list size. The count label, the send button
	 * visibility and the label colour use the app-wide fileInfoMap, which can include files from
	 * other lists. For example, an app-wide size of 0 hides the send button and greys the label.
	 */
	public final void refreshSelectionState() {
		// An empty list with nothing selected gives 0 == 0, so the checkbox shows as checked.
		mAllSelectedCb.setChecked(selectedFiles.size() == files.size());
		mSelectedCountTv.setText(getString(R.string.selected) + "（" + AppContext.getInstance().fileInfoMap.size() + "）");

		updateSummary(FileUtils.getTotalSizeDesc());
		mSendView.setVisibility(AppContext.getInstance().fileInfoMap.size() <= 0 ? View.GONE : View.VISIBLE);
		mSelectedCountTv.setBackgroundColor(getResources().getColor(AppContext.getInstance().fileInfoMap.size() == 0
				? R.color.color_B3B9CA : R.color.colorAccent));
		if(!fromTransmit){
			// Transmit screens get their counts through PicturesUpdate and UpdateSelectedNum
			// instead.
			EventBus.getDefault().post(new SelectedFilesUpdate(listType, selectedFiles.size()));
		}
	}
	/**
	 * Builds "count text + count + size text + size" in mNumtv. Only the count digits and size[0]
	 * get the accent colour. For example, a count of 12 colours characters 0 to 2 of "12". size
	 * needs at least two elements, and size[1] is appended uncoloured.
	 */
	public final void updateSummary(String[] size) {

		int fileCount = AppContext.getInstance().fileInfoMap.size();
		// 总数与大小
		SpannableStringBuilder countStr = new SpannableStringBuilder();
		countStr.append(getString(R.string.total_count_of_file));
		SpannableString indexStr = new SpannableString(fileCount + "");
		indexStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, (fileCount + "").length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		countStr.append(indexStr);
		countStr.append(getString(R.string.total_size_of_file));
		String sizeStr = size[0] + size[1];
		SpannableString sizeTextViewTxt = new SpannableString(sizeStr);
		sizeTextViewTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, size[0].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		countStr.append(sizeTextViewTxt);
		mNumtv.setText(countStr);
	}

	/**
	 * Bottom-sheet style dialog with two buttons, each of which opens RadarClientActivity. The
	 * dialog is stored in a field so those handlers can dismiss it.
	 */
	public final void showConfirmDialog()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_send, null);
		view.findViewById(R.id.ios_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openIosRadar(v);
			}
		});
		view.findViewById(R.id.android_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRadar(v);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
		// Window attributes are changed after show(). Any exception is printed, and the dialog
		// stays with its default layout.
		try {
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
			dialog.getWindow().setBackgroundDrawableResource(R.color.white);
			dialog.getWindow().setAttributes(lp);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Passes "packed" and "isIos" as true, and RadarClientActivity reads both on create. This
	 * screen then finishes.
	 */
	private void openIosRadar(View view){
		Bundle bundle = new Bundle();
		bundle.putBoolean("packed", true);
		bundle.putBoolean("isIos", true);
		startActivity(RadarClientActivity.class, bundle);
		dialog.dismiss();
		finish();
	}

	/**
	 * Same as openIosRadar but without "isIos", which RadarClientActivity then reads as false.
	 */
	private void openRadar(View view){
		Bundle bundle = new Bundle();
		bundle.putBoolean("packed", true);
		startActivity(RadarClientActivity.class, bundle);
		dialog.dismiss();
		finish();
	}

	@OnClick({R.id.cancel_tv, R.id.all_checkbox, R.id.send_iv})
	public void onViewClick(View view)
	{
		switch (view.getId())
		{
			case R.id.cancel_tv:
				finish();
				break;
			case R.id.all_checkbox: // 全选
				// When every file is already selected, a click clears them all from both stores;
				// otherwise it adds them all. Unlike onRangeSelected, PicturesUpdate is posted
				// here only when fromTransmit is true.
				if(selectedFiles.size() == files.size()){
					selectedFiles.clear();
					for (FileInfo f : files) {
						AppContext.getInstance().removeFileInfo(f);
					}
					if(fromTransmit) {
						EventBus.getDefault().post(new PicturesUpdate(false, true, transmitIndex));
					}
				} else {
					for (FileInfo f : files) {
						AppContext.getInstance().addFileInfo(f);
						if (!selectedFiles.containsKey(f.getFilePath())) {
							selectedFiles.put(f.getFilePath(), f);
						}
					}
					if(fromTransmit) {
						EventBus.getDefault().post(new PicturesUpdate(true, false, transmitIndex));
					}
				}
				fileAdapter.notifyDataSetChanged();
				refreshSelectionState();
				break;
			case R.id.send_iv:
				// The click is ignored when nothing is selected app-wide, the same state in which
				// the button is hidden.
				if (AppContext.getInstance().fileInfoMap.size() == 0)
				{
					return;
				}
				// The "continuation" extra returns the result at once, even when opened from a
				// transmit screen.
				if(getIntent().getBooleanExtra("continuation", false)) {
					setResult(SendActivity.RESULT_CHOOSE_FILES);
					finish();
				} else {
					if (fromTransmit) {
						showConfirmDialog();
					} else {
						setResult(SendActivity.RESULT_CHOOSE_FILES);
						finish();
					}
				}
				break;
		}
	}

	/**
	 * The listType parameter hides the field and is the adapter mode, so type 6 arrives here as 2.
	 */
	public void setupAdapter(List<FileInfo> fileInfos, int listType) {
		fileAdapter = new FileAdapter(getActivity(), fileInfos, listType);
		// 选中条目的监听
		fileAdapter.setItemListener(new FileAdapter.ItemListener() {
			@Override
			public void onItemClick(View caller, int idx) {
				fileAdapter.toggleSelection(idx);
			}

			@Override
			public void onItemLongClick(View caller, int idx) {
				dragSelectListener.startDragSelection(idx);
			}
		});
		// 范围选中
		fileAdapter.setRangeListener(new FileAdapter.RangeListener() {
			@Override
			public void onRangeChanged(int start, int end) {
				// Uses the list captured here, which is the same object as files.
				ChooseFileToSendActivity.this.onRangeSelected(fileInfos, start, end);
			}
		});
		mRecyclerView.setAdapter(fileAdapter);
	}

}
