/*
 * Shows one category of files in a RecyclerView and redraws it every 500 ms. The list comes from
 * the "list" serializable extra or, for "type" 1 to 4, from a shared AppContext list. Adapter
 * actions open a file, install a package, or start a default intent. A background thread posts
 * notifyDataSetChanged to the UI thread until onDestroy sets destroyed.
 */
package com.mm.switchphone.modules.switchPhone.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.modules.switchPhone.adapter.ReceiveListAdapter;

import java.util.List;

import unnamed.RequestTarget;
import unnamed.IntentUtil;
import unnamed.ModelAdapter;
import unnamed.ApkUtils;

public class DirActivity extends BaseActivity<ModelAdapter> implements RequestTarget {

	@BindView(R.id.dir_rv) public RecyclerView mRecyclerView;

	public ReceiveListAdapter adapter;
	/**
	 * Stop flag for the refresh thread, set in onDestroy and read by the loop on each pass.
	 */
	public boolean destroyed;

	@Override
	public int getLayoutId() {
		return R.layout.activity_dirs;
	}

	@Override
	public AppCompatActivity getActivity() {
		return this;
	}
	
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public ModelAdapter createPresenter() {
		return new ModelAdapter(this);
	}

	@Override
	public boolean shouldFinishOnBack() {
		return true;
	}

	@SuppressLint("CheckResult")
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		setTitleText(title);
		// Raw list from the extra, kept only when type is not 1 to 4.
		List files = (List) getIntent().getSerializableExtra("list");
		int type = getIntent().getIntExtra("type", 0);
		if(type == 2){
			// Types 2, 4, 3 and 1 pick the shared video, audio, doc and apk lists.
			files = AppContext.getInstance().videoMiniList;
		}
		if(type == 4){
			files = AppContext.getInstance().audioMiniList;
		}
		if(type == 3){
			files = AppContext.getInstance().docMiniList;
		}
		if(type == 1){
			files = AppContext.getInstance().apkMiniList;
		}
		adapter = new ReceiveListAdapter(this, files, mRecyclerView);
		adapter.setListener(new ReceiveListAdapter.OnFileActionListener() {
			@Override
			public void onFileSelected(String filePath) {
				try {
					// Failures from startActivity, such as no app for the file, are printed
					// instead of crashing the screen.
					startActivity(IntentUtil.getOpenFileIntent(filePath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onInstall(View v, String path) {
				ApkUtils.installApk(getContext(), path);
			}

			@Override
			public void onCancel() {
				try {
					startActivity(IntentUtil.getDefaultIntent());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(adapter);
		// Started after the adapter is set, so notifyAdapter never sees a null adapter.
		new Thread(() -> startRefreshLoop()).start();
	}

	private void startRefreshLoop() {
		// The flag is checked only once per pass, so one more redraw can be posted after
		// onDestroy.
		while (!destroyed) {
			try {
				// An interrupt is printed and the loop keeps going, since only destroyed ends it.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Adapter changes must run on the main thread, so the call is posted there.
			runOnUiThread(this::notifyAdapter);
		}
	}

	private void notifyAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Set before super so the loop stops on its next check.
		destroyed = true;
		super.onDestroy();
	}

}
