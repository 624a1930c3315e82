// Replacement of TreeRecyclerView's TreeRecyclerType (com.baozi.treerecyclerview, not in Maven Central).
package com.baozi.treerecyclerview.adpater;

public enum TreeRecyclerType {
    /** Groups start closed; a click on a group opens or closes it. */
    SHOW_DEFAULT
}
