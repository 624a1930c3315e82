// Replacement of TreeRecyclerView's ItemHelperFactory (com.baozi.treerecyclerview, not in Maven Central): makes
// one row per data object, under the given parent (null for top rows).
package com.baozi.treerecyclerview.factory;

import com.baozi.treerecyclerview.annotation.TreeDataType;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemHelperFactory {

    /** The row class of each object comes from the @TreeDataType on its class. */
    public static List<TreeItem> createItems(List<?> list, TreeItemGroup parent) {
        return createItems(list, null, parent);
    }

    public static List<TreeItem> createItems(List<?> list, Class<? extends TreeItem> iClass, TreeItemGroup parent) {
        List<TreeItem> items = new ArrayList<>();
        for (Object data : list) {
            Class<? extends TreeItem> itemClass = iClass != null ? iClass : data.getClass().getAnnotation(TreeDataType.class).iClass();
            try {
                TreeItem item = itemClass.getDeclaredConstructor().newInstance();
                item.setParentItem(parent);
                item.setData(data);
                items.add(item);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return items;
    }
}
