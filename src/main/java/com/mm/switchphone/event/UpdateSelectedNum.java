/*
 * Event that carries a selected count, an index and a size description.
 */
package com.mm.switchphone.event;

import unnamed.FileUtils;

public class UpdateSelectedNum {
    public int selectedcount;
    public String[] len;
    public int index;

    public UpdateSelectedNum(int selectedcount, int index) {
        this.selectedcount = selectedcount;
        this.index = index;
        // The size description is read from FileUtils when the event is built, so it keeps the
        // values of that moment.
        len = FileUtils.getTotalSizeDesc();
    }
}
