/*
 * Loads pictures with GetPictures on a new thread, replaces AppContext.mPicturesList with them,
 * then posts the list to the view on the main thread through a handler bound to the main looper.
 */
package com.mm.switchphone.modules.transmit.presenter;

import android.os.Handler;
import android.os.Looper;

import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.modules.transmit.view.PictureView;
import com.mm.switchphone.utils.GetPictures;

import java.util.List;

public class PicturePresenter extends BasePresenterImpl<PictureView> {
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public PicturePresenter(PictureView view) {
        attachView(view);
    }

    public void getPictures(){
        new Thread(()->{
            List infolist = GetPictures.getPictures(view.getContext());
            AppContext.getInstance().mPicturesList.clear();
            // A null result leaves the shared list empty and is still passed to the view as null.
            if (null != infolist) {
                AppContext.getInstance().mPicturesList.addAll(infolist);
            }
            mMainHandler.post(()->{
                view.setPictureAdapter(infolist);
            });

        }).start();

    }
}
