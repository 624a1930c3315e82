/*
 * Lists files received through the web transfer as they arrive. The activity subscribes to
 * EventBus in onCreate and unsubscribes in onDestroy. Each ReceiveWebFile event is delivered on
 * the main thread, appended to receivedFiles and shown through a full adapter refresh. init runs
 * in onCreate, so receiveAdapter is set before onReceiveWebFile uses it.
 */
package com.mm.switchphone.modules.my.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mm.switchphone.R;
import com.mm.switchphone.base.BaseActivity;
import com.mm.switchphone.modules.my.adapter.WebReceiveListAdapter;
import com.mm.switchphone.modules.my.presenter.WebRcvPresenter;
import com.mm.switchphone.modules.my.view.WebRcvView;
import com.yanzhenjie.andserver.http.model.ReceiveWebFile;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebRcvActivity extends BaseActivity<WebRcvPresenter> implements WebRcvView {

    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;
    public final List<ReceiveWebFile> receivedFiles = new ArrayList<>();
    public WebReceiveListAdapter receiveAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_web_rcv_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so a destroyed activity receives no more events.
        EventBus.getDefault().register(this);

        setTitleText(getString(R.string.web_transfer));
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public WebRcvPresenter createPresenter() {
        return new WebRcvPresenter(this);
    }


    public final void init() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // receivedFiles is passed to the adapter; onReceiveWebFile appends to this list and then
        // calls notifyDataSetChanged.
        receiveAdapter = new WebReceiveListAdapter(this, receivedFiles);
        mRecyclerView.setAdapter(receiveAdapter);
    }

    @OnClick
    public void onViewClick(View view) {
        view.getId();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean shouldFinishOnBack() {
        return true;
    }


    /**
     * ThreadMode.MAIN lets the list and the adapter be changed here without switching threads;
     * each event adds one entry, and the whole list is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWebFile(ReceiveWebFile event) {
        receivedFiles.add(event);
        receiveAdapter.notifyDataSetChanged();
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
