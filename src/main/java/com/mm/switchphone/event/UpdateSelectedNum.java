package com.mm.switchphone.event;

import com.mm.switchphone.utils.FileUtils;

public class UpdateSelectedNum {
    public int selectedcount;
    public String[] len;
    public int index;

    public UpdateSelectedNum(int selectedcount, int index) {
        this.selectedcount = selectedcount;
        this.index = index;
        // len is computed once here, so it reflects state at the moment the event is created.
        len = FileUtils.caculateLen();
    }
}
