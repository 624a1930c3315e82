// Part of the LitePal stand-in: the query that LitePal.where(...) returns (order, limit, offset, find).
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Query {
    private final String[] conditions;
    private String order;
    private int limit = -1;
    private int offset;

    Query(String... conditions) {
        this.conditions = conditions;
    }

    /** column: a SQL order clause, e.g. "date desc". */
    public Query order(String column) {
        order = column;
        return this;
    }

    public Query limit(int value) {
        limit = value;
        return this;
    }

    public Query offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> cls) {
        Table table = Table.of(cls);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.name);
        List<String> args = new ArrayList<>();
        if (conditions.length > 0) {
            sql.append(" WHERE ").append(conditions[0]);
            args.addAll(Arrays.asList(conditions).subList(1, conditions.length));
        }
        if (order != null) {
            sql.append(" ORDER BY ").append(order);
        }
        sql.append(" LIMIT ? OFFSET ?");
        args.add(String.valueOf(limit));
        args.add(String.valueOf(offset));
        List<T> list = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                list.add(table.read(cursor, cls));
            }
        }
        return list;
    }
}
