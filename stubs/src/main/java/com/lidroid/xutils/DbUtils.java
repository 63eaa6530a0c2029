package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils 2 (com.lidroid.xutils) DbUtils over android.database.sqlite: a table per annotated entity class,
 * made when first used, with a column per field of a plain type (long, int, double, float, boolean, their boxes, String)
 * and per @Foreign field (the other entity's key, loaded back as that entity). The id comes first; an int/long id without
 * @NoAutoIncrement is generated, and save sets it on the entity.
 */
public class DbUtils {
    private static final Map<Class<?>, String> TYPES = new HashMap<>();

    static {
        for (Class<?> c : new Class<?>[]{long.class, Long.class, int.class, Integer.class, boolean.class, Boolean.class}) {
            TYPES.put(c, "INTEGER");
        }
        for (Class<?> c : new Class<?>[]{double.class, Double.class, float.class, Float.class}) {
            TYPES.put(c, "REAL");
        }
        TYPES.put(String.class, "TEXT");
    }

    private static class Info {
        String name;
        boolean auto;
        final List<Field> fields = new ArrayList<>();
        final List<String> cols = new ArrayList<>();
        final Map<Field, Field> foreign = new HashMap<>();
    }

    private final SQLiteDatabase db;
    private final Map<Class<?>, Info> tables = new HashMap<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens a new connection on every call, unlike xUtils 2, which keeps one DbUtils per database
     * name and returns that cached instance.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /**
     * Writes the generated id back into the entity, unlike xUtils 2, where save leaves it unset
     * and only saveBindingId writes it back.
     */
    public void save(Object entity) throws DbException {
        Info t = info(entity.getClass());
        List<Object> args = new ArrayList<>();
        StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
        for (int i = t.auto ? 1 : 0; i < t.fields.size(); i++) {
            cols.append(cols.length() > 0 ? ",\"" : "\"").append(t.cols.get(i)).append('"');
            marks.append(marks.length() > 0 ? ",?" : "?");
            args.add(value(t, i, entity));
        }
        long id = exec("INSERT INTO \"" + t.name + "\" (" + cols + ") VALUES (" + marks + ")", args);
        if (t.auto) {
            set(t.fields.get(0), entity, t.fields.get(0).getType() == long.class || t.fields.get(0).getType() == Long.class ? id : (Object) (int) id);
        }
    }

    public void update(Object entity, String... updateColumnNames) throws DbException {
        Info t = info(entity.getClass());
        List<Object> args = new ArrayList<>();
        StringBuilder sets = new StringBuilder();
        for (int i = 1; i < t.fields.size(); i++) {
            String col = t.cols.get(i);
            if (updateColumnNames.length == 0 || Arrays.asList(updateColumnNames).contains(col)) {
                sets.append(sets.length() > 0 ? ",\"" : "\"").append(col).append("\"=?");
                args.add(value(t, i, entity));
            }
        }
        args.add(value(t, 0, entity));
        exec("UPDATE \"" + t.name + "\" SET " + sets + " WHERE \"" + t.cols.get(0) + "\"=?", args);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        Info t = info(entityType);
        delete(entityType, WhereBuilder.b(t.cols.get(0), "=", idValue));
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        exec("DELETE FROM \"" + info(entityType).name + "\" WHERE " + whereBuilder, new ArrayList<>());
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        exec("DELETE FROM \"" + info(entityType).name + "\"", new ArrayList<>());
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Info t = info(selector.getEntityType());
        List<T> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT * FROM \"" + t.name + "\"" + selector + limit, null)) {
            while (c.moveToNext()) {
                Object entity = selector.getEntityType().getDeclaredConstructor().newInstance();
                for (int i = 0; i < t.fields.size(); i++) {
                    Field f = t.fields.get(i), ff = t.foreign.get(f);
                    int idx = c.getColumnIndex(t.cols.get(i));
                    if (idx < 0 || c.isNull(idx)) {
                        continue;
                    }
                    Class<?> type = ff == null ? f.getType() : ff.getType();
                    Object v = type == long.class || type == Long.class ? c.getLong(idx)
                            : type == int.class || type == Integer.class ? c.getInt(idx)
                            : type == boolean.class || type == Boolean.class ? c.getInt(idx) != 0
                            : type == double.class || type == Double.class ? c.getDouble(idx)
                            : type == float.class || type == Float.class ? (Object) c.getFloat(idx) : c.getString(idx);
                    f.set(entity, ff == null ? v : findFirst(Selector.from(f.getType()).where(f.getAnnotation(Foreign.class).foreign(), "=", v)));
                }
                list.add((T) entity);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return list;
    }

    private long exec(String sql, List<Object> args) throws DbException {
        try (SQLiteStatement st = db.compileStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                DatabaseUtils.bindObjectToProgram(st, i + 1, args.get(i));
            }
            return sql.startsWith("INSERT") ? st.executeInsert() : st.executeUpdateDelete();
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private Object value(Info t, int i, Object entity) throws DbException {
        try {
            Object v = t.fields.get(i).get(entity);
            Field ff = t.foreign.get(t.fields.get(i));
            return ff == null || v == null ? v : ff.get(v);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void set(Field f, Object entity, Object v) throws DbException {
        try {
            f.set(entity, v);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private Info info(Class<?> type) throws DbException {
        Info t = tables.get(type);
        if (t != null) {
            return t;
        }
        t = new Info();
        Table table = type.getAnnotation(Table.class);
        t.name = table != null ? table.name() : type.getName().replace('.', '_');
        List<String> defs = new ArrayList<>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Id id = f.getAnnotation(Id.class);
                Column column = f.getAnnotation(Column.class);
                Foreign fo = f.getAnnotation(Foreign.class);
                String dbType = TYPES.get(f.getType()), col = id != null ? id.column() : column != null ? column.column() : f.getName();
                if (fo != null) {
                    Info ft = info(f.getType());
                    Field ff = ft.fields.get(ft.cols.indexOf(fo.foreign()));
                    t.foreign.put(f, ff);
                    dbType = TYPES.get(ff.getType());
                    col = fo.column();
                }
                if (dbType == null || (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                    continue;
                }
                f.setAccessible(true);
                if (id != null) {
                    t.auto = dbType.equals("INTEGER") && !f.isAnnotationPresent(NoAutoIncrement.class);
                    t.fields.add(0, f);
                    t.cols.add(0, col);
                    defs.add(0, "\"" + col + "\" " + dbType + (t.auto ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY"));
                } else {
                    t.fields.add(f);
                    t.cols.add(col);
                    defs.add("\"" + col + "\" " + dbType);
                }
            }
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"" + t.name + "\" (" + String.join(",", defs) + ")");
        } catch (SQLException e) {
            throw new DbException(e);
        }
        tables.put(type, t);
        return t;
    }
}
