/*
 * Lists files being received, showing each one's name, formatted size and a progress bar while it
 * is below 100, then an action button once it is done. The file type number picks the action. All
 * types except 8 report through an OnFileActionListener set with setListener, mostly with a path
 * built from ServerThread.getSavePath and the displayed name. The adapter keeps no state beyond
 * the list it was given, so each rebind is driven by the items' progress values.
 */
package com.mm.switchphone.modules.switchPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mm.switchphone.R;

import com.mm.switchphone.modules.main.ui.WebViewActivity;
import com.mm.switchphone.modules.switchPhone.ui.ReceiveActivity;
import com.mm.switchphone.modules.transmit.model.FileInfoMini;
import com.mm.switchphone.utils.socket.ServerThread;

import java.util.List;

import unnamed.FileUtils;

public class ReceiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public List<FileInfoMini> items;
    public Context context;
    public OnFileActionListener listener;

    public ReceiveListAdapter(Context context, List<FileInfoMini> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A null listener is allowed; every action except type 8 then does nothing when tapped.
     */
    public void setListener(OnFileActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileInfoMini data = items.get(holder.getAdapterPosition());
        CustomViewHolder customViewHolder = ((CustomViewHolder) holder);
        // Type 1 rows get .apk appended, so name game gives game.apk; this same string is shown
        // and used in every save path below.
        String fileName = data.getName() + ((data.getFileType() == 1) ? ".apk" : "");
        customViewHolder.name.setText(fileName);
        // Type 8 rows skip the progress layout and are set up in their own branch further down.
        if(data.getFileType() != 8){
            customViewHolder.size.setText(FileUtils.formatBytes(data.getSize()));
            customViewHolder.mProgressBar.setProgress(data.getProgress());
            // Below 100 the bar and size are shown and the button is INVISIBLE, keeping its space;
            // at 100 or more the bar and size go GONE and the button appears.
            customViewHolder.mProgressBar.setVisibility((data.getProgress() < 100) ? View.VISIBLE : View.GONE);
            customViewHolder.size.setVisibility((data.getProgress() < 100) ? View.VISIBLE : View.GONE);
            customViewHolder.operateTv.setVisibility((data.getProgress() < 100) ? View.INVISIBLE : View.VISIBLE);
            customViewHolder.operateTv.setText(context.getString(R.string.open));
            // When done, the text moves from name to nameCompleteTv, so only one of the two views
            // shows it at a time.
            if(data.getProgress() <100){
                customViewHolder.nameCompleteTv.setText("");
            }else {
                customViewHolder.nameCompleteTv.setText(fileName);
                customViewHolder.name.setText("");
            }
        }
        // Every branch below sets a click listener on operateTv, so a recycled holder never keeps
        // the previous file's action; type 1 also relabels the button from open to install.
        if (data.getFileType() == 1) {
            customViewHolder.operateTv.setText(context.getString(R.string.install));
            customViewHolder.operateTv.setOnClickListener(v -> installApk(customViewHolder, data, fileName, v));
        } else if (data.getFileType() == 2) {
            customViewHolder.operateTv.setOnClickListener(v -> viewPhoto(data, fileName, v));
        } else if (data.getFileType() == 4) {
            customViewHolder.operateTv.setOnClickListener(v -> playVideo(data, fileName, v));
        } else if (data.getFileType() == 3) {
            customViewHolder.operateTv.setOnClickListener(v -> playMusic(data, fileName, v));
        } else if (data.getFileType() == 7) {
            customViewHolder.operateTv.setOnClickListener(v -> cancelTransfer(v));
        } else if (data.getFileType() == 8) {
            customViewHolder.nameCompleteTv.setText(fileName);
            customViewHolder.name.setText("");
            customViewHolder.mProgressBar.setVisibility(View.GONE);
            customViewHolder.size.setVisibility(View.GONE);
            customViewHolder.operateTv.setText(context.getString(R.string.install));
            // The row's context is cast to ReceiveActivity, so a click throws ClassCastException
            // unless that activity hosts the list; the item's content goes to WebViewActivity.
            customViewHolder.operateTv.setOnClickListener(v -> WebViewActivity.startActivity((ReceiveActivity) holder.itemView.getContext(), data.getContent()));
        } else {
            customViewHolder.operateTv.setOnClickListener(v -> openFile(data, fileName, v));
        }
    }

    private void cancelTransfer(View v) {
        if (null != listener) {
            listener.onCancel();
        }
    }

    private void openFile(FileInfoMini data, String fileName, View v) {
        if (null != listener) {
            // The path is the type's save folder plus the displayed name, so type 2 with name
            // a.jpg gives getSavePath(2) + "/a.jpg".
            listener.onFileSelected(ServerThread.getSavePath(data.getFileType()) + "/" + fileName);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_receive_list, parent, false));
    }

    /**
     * playMusic, playVideo, viewPhoto and openFile build the same path and differ only in which
     * type branch calls them.
     */
    private void playMusic(FileInfoMini data, String fileName, View v) {
        if (null != listener) {
            listener.onFileSelected(ServerThread.getSavePath(data.getFileType()) + "/" + fileName);
        }

    }

    private void playVideo(FileInfoMini data, String fileName, View v) {
        if (null != listener) {
            listener.onFileSelected(ServerThread.getSavePath(data.getFileType()) + "/" + fileName);
        }
    }

    private void viewPhoto(FileInfoMini data, String fileName, View v) {
        if (null != listener) {
            listener.onFileSelected(ServerThread.getSavePath(data.getFileType()) + "/" + fileName);
        }
    }

    private void installApk(CustomViewHolder customViewHolder, FileInfoMini data, String fileName, View v) {
        if (null != listener) {
            listener.onInstall(customViewHolder.itemView, ServerThread.getSavePath(data.getFileType()) + "/" + fileName);
        }

    }

    /**
     * onFileSelected gets the saved path for types 2, 3, 4 and any type other than 1, 7 and 8;
     * onInstall gets the row view and .apk path for type 1; onCancel fires on a type 7 tap.
     */
    public interface OnFileActionListener {
        void onFileSelected(String path);

        void onInstall(View view, String path);

        void onCancel();

    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        public TextView name;
        @BindView(R.id.tv_size)
        public TextView size;
        @BindView(R.id.tv_operate)
        public TextView operateTv;
        @BindView(R.id.progress_bar)
        public ProgressBar mProgressBar;
        @BindView(R.id.tv_name_complete)
        public TextView nameCompleteTv;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
