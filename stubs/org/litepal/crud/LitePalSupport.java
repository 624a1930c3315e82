// Stand-in for LitePal's LitePalSupport: the base of a stored entity, which saves and deletes its own row.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

public class LitePalSupport {
    /** The row id, kept here for entities that declare no id field of their own. */
    transient long rowId;

    /** Inserts the row and sets the id, or, when the entity already has an id, updates its row (a deleted row stays deleted). */
    public boolean save() {
        Table table = Table.of(getClass());
        ContentValues values = table.values(this);
        long id = table.id(this);
        if (id > 0) {
            return LitePal.getDatabase().update(table.name, values, "id = ?", new String[]{String.valueOf(id)}) >= 0;
        }
        id = LitePal.getDatabase().insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id == -1) {
            return false;
        }
        table.id(this, id);
        return true;
    }

    /** Deletes the row and clears the id; returns the number of rows deleted. */
    public int delete() {
        Table table = Table.of(getClass());
        int rows = LitePal.delete(getClass(), table.id(this));
        table.id(this, 0);
        return rows;
    }
}
