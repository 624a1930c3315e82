/*
 * Read-only view of an item's config, name and integer type.
 */
package unnamed;

public interface ItemInfo {

    ItemConfig getConfig();

    String getName();

    int getType();

}
