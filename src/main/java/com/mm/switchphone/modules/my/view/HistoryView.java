package com.mm.switchphone.modules.my.view;

import com.mm.switchphone.base.BaseView;
import com.mm.switchphone.modules.my.model.ADApp;

import java.util.List;

public interface HistoryView extends BaseView {
   /**
    * Hands the view the list of ADApp.Data entries to show.
    */
   void setADApp(List<ADApp.Data> data);
}
