/*
 * Declares one method returning an item-type code, implemented by Transmission.
 */
package com.mm.switchphone.utils.socket;

public interface MultiItemEntity {
    int getItemType();
}
