// Part of the LitePal stand-in: maps an entity class to its table (lower-case names) and its stored fields.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Table {
    private static final Map<Class<?>, Table> TABLES = new HashMap<>();

    public final String name;
    private final List<Field> fields = new ArrayList<>();
    private Field idField;

    private Table(Class<?> cls) {
        name = cls.getSimpleName().toLowerCase(Locale.ROOT);
        for (Class<?> c = cls; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                int modifiers = f.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || column != null && column.ignore() || sqlType(f) == null) {
                    continue;
                }
                f.setAccessible(true);
                if (column(f).equals("id")) {
                    idField = f;
                } else {
                    fields.add(f);
                }
            }
        }
    }

    /** The table of an entity class; creates it in the database on first use. */
    public static Table of(Class<?> cls) {
        synchronized (LitePal.class) {
            Table table = TABLES.get(cls);
            if (table == null) {
                table = new Table(cls);
                // A table is created only when it is missing, so an existing table keeps its old
                // columns even after an entity gains fields or the version in litepal.xml rises,
                // whereas LitePal alters mapped tables on a version upgrade.
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name)
                        .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : table.fields) {
                    sql.append(", ").append(column(f)).append(' ').append(sqlType(f));
                }
                LitePal.getDatabase().execSQL(sql.append(')').toString());
                TABLES.put(cls, table);
            }
            return table;
        }
    }

    private static String column(Field f) {
        return f.getName().toLowerCase(Locale.ROOT);
    }

    /**
     * Only String, float, double, int, long and boolean fields (boxed or not) get a column, and a
     * field of any other type, such as short, char or Date, is silently left out of the table,
     * while LitePal stores such types too.
     */
    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields) {
                Object v = f.get(entity);
                if (v == null) {
                    values.putNull(column(f));
                } else if (v instanceof Boolean b) {
                    values.put(column(f), b ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(column(f), ((Number) v).doubleValue());
                } else if (v instanceof Number n) {
                    values.put(column(f), n.longValue());
                } else {
                    values.put(column(f), (String) v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    long id(Object entity) {
        try {
            return idField != null ? ((Number) idField.get(entity)).longValue() : ((LitePalSupport) entity).rowId;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void id(Object entity, long id) {
        try {
            if (idField != null) {
                Class<?> t = idField.getType();
                idField.set(entity, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
            }
            if (entity instanceof LitePalSupport s) {
                s.rowId = id;
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds an entity (no-arg constructor) from the cursor's current row, id included. */
    public <T> T read(Cursor cursor, Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Field f : fields) {
                int i = cursor.getColumnIndex(column(f));
                if (i >= 0 && !cursor.isNull(i)) {
                    f.set(entity, value(cursor, i, f.getType()));
                }
            }
            id(entity, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object value(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(i) != 0;
        }
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        }
        return cursor.getDouble(i);
    }
}
