// Stand-in for the LitePal ORM entry point: reads assets/litepal.xml (dbname, version, mappings),
// opens the SQLite database, and finds, saves and deletes rows of the mapped entity classes.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.Table;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;

    public static void initialize(Context context) {
        LitePal.context = context;
    }

    /** Opens the database named in assets/litepal.xml on first use and creates the mapped tables. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            String name = null;
            int version = 1;
            List<String> mappings = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        String value = parser.getAttributeValue(null, "value");
                        switch (parser.getName()) {
                            case "dbname" -> name = value;
                            case "version" -> version = Integer.parseInt(value);
                            case "mapping" -> mappings.add(parser.getAttributeValue(null, "class"));
                            default -> { }
                        }
                    }
                }
                database = new SQLiteOpenHelper(context, name.endsWith(".db") ? name : name + ".db", null, version) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }.getWritableDatabase();
                for (String mapping : mappings) {
                    Table.of(Class.forName(mapping));
                }
            } catch (Exception e) {
                throw new IllegalStateException("LitePal: cannot open the database of assets/litepal.xml", e);
            }
        }
        return database;
    }

    /** conditions: a SQL where clause followed by the values of its ? marks. */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    /** The row with the highest id, or null. */
    public static <T> T findLast(Class<T> cls) {
        List<T> list = new Query().order("id desc").limit(1).find(cls);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Deletes the rows matching the conditions (all rows without any); returns how many. */
    public static int deleteAll(Class<?> cls, String... conditions) {
        return getDatabase().delete(Table.of(cls).name, conditions.length > 0 ? conditions[0] : null, args(conditions));
    }

    public static int delete(Class<?> cls, long id) {
        return getDatabase().delete(Table.of(cls).name, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Saves every entity in one transaction; saves none if one fails. */
    public static boolean saveAll(Collection<? extends LitePalSupport> entities) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (LitePalSupport entity : entities) {
                if (!entity.save()) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    static String[] args(String... conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }
}
