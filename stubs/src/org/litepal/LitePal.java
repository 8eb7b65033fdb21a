/*
 * Stand-in for LitePal, written for this app (LitePal is not served by any registry). It keeps
 * the members the app calls on one SQLite database: one table per entity class, one column per
 * non-static, non-transient field of a simple type (String, numbers, boolean), named as the
 * field. Other fields (lists of nested beans) are not stored. Conditions are SQL on those column
 * names with "?" arguments. All access is synchronized, so a background thread may write while
 * screens read.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LitePal {
    private static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // the database of this application (under Robolectric, each test's own)
        db = null;
        tables.clear();
    }

    /** conditions[0] is the WHERE clause, the rest are its "?" arguments. */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static <T> List<T> findAll(Class<T> cls) {
        return find(cls, null, null);
    }

    public static synchronized int deleteAll(Class<?> cls) {
        return database(cls).delete(table(cls), null, null);
    }

    /** Inserts each bean as a new row; throws android.database.SQLException if one fails. */
    public static synchronized <T extends LitePalSupport> void saveAll(Collection<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase database = database(list.iterator().next().getClass());
        database.beginTransaction();
        try {
            for (T bean : list) {
                List<Field> fields = columns(bean.getClass());
                StringBuilder names = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                Object[] args = new Object[fields.size()];
                for (int i = 0; i < fields.size(); i++) {
                    names.append(i > 0 ? ", " : "").append('"').append(fields.get(i).getName()).append('"');
                    marks.append(i > 0 ? ", ?" : "?");
                    Object v = fields.get(i).get(bean);
                    args[i] = v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v instanceof Character ? v.toString() : v;
                }
                database(bean.getClass()).execSQL("INSERT INTO \"" + table(bean.getClass()) + "\" (" + names
                        + ") VALUES (" + marks + ")", args);
            }
            database.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            database.endTransaction();
        }
    }

    public static class Query {
        private final String selection;
        private final String[] args;

        Query(String[] conditions) {
            selection = conditions.length > 0 ? conditions[0] : null;
            args = new String[Math.max(0, conditions.length - 1)];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }

        public <T> List<T> find(Class<T> cls) {
            return LitePal.find(cls, selection, args);
        }
    }

    private static synchronized <T> List<T> find(Class<T> cls, String selection, String[] args) {
        List<T> result = new ArrayList<>();
        List<Field> fields = columns(cls);
        try (Cursor c = database(cls).query(table(cls), null, selection, args, null, null, "rowid")) {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T bean = constructor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(bean, read(c, i, f.getType()));
                    }
                }
                result.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == String.class) return c.getString(i);
        if (type == int.class || type == Integer.class) return c.getInt(i);
        if (type == long.class || type == Long.class) return c.getLong(i);
        if (type == short.class || type == Short.class) return c.getShort(i);
        if (type == byte.class || type == Byte.class) return (byte) c.getInt(i);
        if (type == boolean.class || type == Boolean.class) return c.getInt(i) != 0;
        if (type == float.class || type == Float.class) return c.getFloat(i);
        if (type == double.class || type == Double.class) return c.getDouble(i);
        return c.getString(i).charAt(0);
    }

    private static boolean isSimple(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Character.class || t == Boolean.class
                || Number.class.isAssignableFrom(t) && t.getName().startsWith("java.lang.");
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = cls; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && isSimple(f.getType())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String table(Class<?> cls) {
        return cls.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** The open database, with cls's table created on first use. */
    private static SQLiteDatabase database(Class<?> cls) {
        if (db == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase d) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        if (tables.add(cls)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table(cls) + "\" (");
            List<Field> fields = columns(cls);
            for (int i = 0; i < fields.size(); i++) {
                Class<?> t = fields.get(i).getType();
                String type = t == String.class || t == char.class || t == Character.class ? "TEXT"
                        : t == float.class || t == double.class || t == Float.class || t == Double.class ? "REAL" : "INTEGER";
                sql.append(i > 0 ? ", " : "").append('"').append(fields.get(i).getName()).append("\" ").append(type);
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }
}
