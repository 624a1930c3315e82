package com.mm.switchphone.modules.transmit.view;

import com.mm.switchphone.base.BaseView;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.util.List;

/**
 * View of FilePresenter: a spinner while a category loads, then the loaded list with its type.
 */
public interface FileView extends BaseView {
    void showProgressBar();
    void hideProgressBar();
    void setAdapter(List<FileInfo> list, int type);
}
