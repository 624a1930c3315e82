/*
 * Event that carries two selection flags and an index.
 */
package com.mm.switchphone.event;

public class PicturesUpdate {
    public boolean allSelected;
    public boolean allUnSelected;
    public int index;

    /**
     * Nothing here stops both flags from being true at once.
     */
    public PicturesUpdate(boolean allSelected, boolean allUnSelected, int index) {
        this.allSelected = allSelected;
        this.allUnSelected = allUnSelected;
        this.index = index;
    }
}
