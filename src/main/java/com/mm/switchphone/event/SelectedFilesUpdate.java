/*
 * Event that carries a selected type code and a selected size.
 */
package com.mm.switchphone.event;

public class SelectedFilesUpdate {
    public int selectedType;
    public int selectedSize;

    public SelectedFilesUpdate(int selectedType, int selectedSize) {
        this.selectedType = selectedType;
        this.selectedSize = selectedSize;
    }
}
