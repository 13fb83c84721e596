/*
 * Maps plain Java classes to SQLite tables by reflection and fills them from JSON web services.
 * Entity classes are known only through the static tasks list, so it must be filled before
 * onCreate or createDatabase runs if their tables are to be made there; startFetch also creates
 * its own table before using it. populate runs each enabled task through startFetch, which
 * downloads with HttpUtils.getJson, turns the JSON into objects with fromJson and writes them in
 * one transaction. The screens read rows back through rawQueryList. Every instance shares the one
 * static connection that getDatabase opens.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.model.Tabla;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import agenda.ui.HttpUtils;

/**
 * The local database. Each entity registered in {@link #tasks} (Config.cargaEntidades) has a table
 * named as its class, with a column for each public scalar field; rows are read back into objects by
 * column name, whatever its case. Dates are stored as epoch ms, booleans as 0/1.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "congreso.db";

    /** The downloads that populate runs, one per entity. */
    public static List<CitaFetchTask> tasks = new ArrayList<CitaFetchTask>();
    public static boolean loaded = false;

    /** With it, createDatabase also adds the columns that existing tables lack. */
    public boolean forceUpdate = false;

    /** One connection for every helper, so that downloads and screens don't lock each other out. */
    private static SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        // The application context keeps the helper from holding an Activity. The version stays at
        // 1, so onUpgrade is not reached, and new fields reach old tables through forceUpdate
        // instead.
        super(context.getApplicationContext(), DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Creates the tables that are missing and keeps the ones there. */
    public void createDatabase() throws IOException {
        createTables(getDatabase());
    }

    public void open() {
        getDatabase();
    }

    public synchronized SQLiteDatabase getDatabase() {
        // Calls the superclass directly because getWritableDatabase is overridden to come back
        // here, which would otherwise recurse. A connection closed by close is reopened on the
        // next call for every instance, since the field is static.
        if (database == null || !database.isOpen()) database = super.getWritableDatabase();
        return database;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    @Override
    public synchronized void close() {
        // Closes the connection for all helpers, not only this one; the next getDatabase reopens
        // it.
        if (database != null) database.close();
        database = null;
        super.close();
    }

    private void createTables(SQLiteDatabase db) {
        for (CitaFetchTask task : tasks) {
            createTable(db, task.entity.getClass());
            if (forceUpdate) addMissingColumns(db, task.entity.getClass());
        }
    }

    private static void createTable(SQLiteDatabase db, Class<?> c) {
        // For example, a class Foo with public String Nombre, int Orden and Date Alta gives
        // "create table if not exists Foo (_id integer primary key autoincrement, Nombre text,
        // Orden integer, Alta integer)". An existing table is left as it is.
        StringBuilder sql = new StringBuilder("create table if not exists " + c.getSimpleName()
                + " (_id integer primary key autoincrement");
        for (Field f : columns(c)) {
            sql.append(", ").append(f.getName()).append(' ').append(sqlType(f));
        }
        db.execSQL(sql.append(')').toString());
    }

    private void addMissingColumns(SQLiteDatabase db, Class<?> c) {
        // 'limit 0' returns no rows but still lists the table's columns. Names are compared
        // lower-cased because SQLite column names ignore case, and columns are only ever added,
        // never dropped or retyped.
        Cursor cursor = db.rawQuery("select * from " + c.getSimpleName() + " limit 0", null);
        List<String> existing = new ArrayList<String>();
        for (String name : cursor.getColumnNames()) existing.add(name.toLowerCase());
        cursor.close();
        for (Field f : columns(c)) {
            if (!existing.contains(f.getName().toLowerCase()))
                db.execSQL("alter table " + c.getSimpleName() + " add column " + f.getName() + " " + sqlType(f));
        }
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) return "text";
        if (t == double.class || t == float.class) return "real";
        // long, int, boolean and Date all land here; toValues writes a Date as epoch milliseconds
        // and a boolean as 0 or 1.
        return "integer";
    }

    /** The public instance fields of a scalar type, but _id. */
    private static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        // getFields also returns inherited public fields, so an _id from a base class such as
        // Tabla shows up here and is skipped as the table's own key.
        for (Field f : c.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("_id")) continue;
            Class<?> t = f.getType();
            if (t.isPrimitive() || t == String.class || t == Date.class) list.add(f);
        }
        return list;
    }

    private static Map<String, Field> fieldsByName(Class<?> c) {
        Map<String, Field> map = new HashMap<String, Field>();
        for (Field f : c.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) map.put(f.getName().toLowerCase(), f);
        }
        return map;
    }

    private static <T> T newObject(Class<T> c) {
        try {
            // Needs a public no-argument constructor, and any reflection failure is rethrown
            // unchecked.
            T o = c.newInstance();
            // The screens call equals("") on texts: none is left null.
            for (Field f : c.getFields()) {
                if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) f.set(o, "");
            }
            return o;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- Queries ----

    /** "select * from" the class's table, with the where and order clauses as given. */
    public <T> List<T> query(Class<T> c, String where, String order) {
        // where and order are pasted in as written, so they carry their own keywords.
        // query(Foo.class, "where Orden>0", "order by Nombre") runs "select * from Foo  where
        // Orden>0 order by Nombre".
        return rawQueryList("select * from " + c.getSimpleName() + " ", c, where, order);
    }

    public <T> List<T> rawQueryList(String sql, Class<T> c, String where, String order) {
        return rawQueryList(sql + " " + where + " " + order, c);
    }

    /** The rows of the query, with args bound to its "?" in order. */
    public <T> List<T> rawQueryList(String sql, Class<T> c, String... args) {
        List<T> list = new ArrayList<T>();
        Map<String, Field> fields = fieldsByName(c);
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                T o = newObject(c);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Columns are matched to fields by lower-cased name, so aliases computed in a
                    // query fill fields of the same name. Columns with no field are skipped, and a
                    // NULL leaves the field's default: "" for texts, 0 or false for numbers and
                    // booleans, null for dates.
                    Field f = fields.get(cursor.getColumnName(i).toLowerCase());
                    if (f != null && !cursor.isNull(i)) setFromCursor(o, f, cursor, i);
                }
                list.add(o);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void setFromCursor(Object o, Field f, Cursor cursor, int i) {
        try {
            Class<?> t = f.getType();
            // Values come back as they were stored: any nonzero integer reads as true (a count of
            // 2 gives true), and a Date is rebuilt from its epoch milliseconds.
            if (t == String.class) f.set(o, cursor.getString(i));
            else if (t == int.class) f.setInt(o, cursor.getInt(i));
            else if (t == long.class) f.setLong(o, cursor.getLong(i));
            else if (t == boolean.class) f.setBoolean(o, cursor.getInt(i) != 0);
            else if (t == double.class) f.setDouble(o, cursor.getDouble(i));
            else if (t == float.class) f.setFloat(o, cursor.getFloat(i));
            else if (t == Date.class) f.set(o, new Date(cursor.getLong(i)));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The first column of each row, as Long, Integer, Double or String. */
    @SuppressWarnings("unchecked")
    public <T> List<T> rawQueryScalars(Class<T> c, String sql) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = getDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Object v;
                // A NULL becomes a null entry, so max() over an empty table yields a list holding
                // one null rather than an empty list. Any class other than Long, Integer or Double
                // receives the column's text.
                if (cursor.isNull(0)) v = null;
                else if (c == Long.class) v = cursor.getLong(0);
                else if (c == Integer.class) v = cursor.getInt(0);
                else if (c == Double.class) v = cursor.getDouble(0);
                else v = cursor.getString(0);
                list.add((T) v);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The first column of each row, joined with the separator. */
    public String queryConcat(String sql, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String value : rawQueryScalars(String.class, sql)) {
            // The separator goes only between values, so "a", "b" and "c" joined with ", " give
            // "a, b, c", and no rows give "".
            if (sb.length() > 0) sb.append(separator);
            sb.append(value);
        }
        return sb.toString();
    }

    // ---- Saving ----

    /** Updates the row whose key column holds the object's key value, or inserts it. */
    public void save(Object o, Field key) {
        try {
            ContentValues values = toValues(o);
            String table = o.getClass().getSimpleName();
            // The key must be one of the columns, because its value is read from the ContentValues
            // and compared as text.
            String[] args = new String[]{String.valueOf(values.get(key.getName()))};
            // update returns the number of rows changed. Zero means no row has this key yet, so
            // the object is inserted; every row sharing the key is updated.
            if (getDatabase().update(table, values, key.getName() + "=?", args) == 0)
                getDatabase().insert(table, null, values);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Updates the object's row by its _id, or inserts it and sets its _id. */
    public void save(Tabla o) {
        try {
            ContentValues values = toValues(o);
            String table = o.getClass().getSimpleName();
            // An _id of 0 means the object was never stored, so it is inserted without trying an
            // update. A stored _id whose row is gone is inserted again and gets a new _id. _id is
            // not among the values, so an update never changes it.
            if (o._id == 0 || getDatabase().update(table, values, "_id=?", new String[]{String.valueOf(o._id)}) == 0)
                o._id = (int) getDatabase().insert(table, null, values);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static ContentValues toValues(Object o) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columns(o.getClass())) {
            Object v = f.get(o);
            // Numbers are passed as text, and SQLite's column affinity turns them back into
            // integer or real in columns of those types.
            if (v == null) values.putNull(f.getName());
            else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
            else if (v instanceof Date) values.put(f.getName(), ((Date) v).getTime());
            else values.put(f.getName(), v.toString());
        }
        return values;
    }

    // ---- JSON ----

    /** The services' dates: event-local time, read as GMT. */
    private static SimpleDateFormat dateFormat() {
        // A new format is made on every call, so downloads on different threads never share one
        // SimpleDateFormat. GMT keeps the clock time exactly as the service wrote it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static <T> T fromJson(Class<T> c, JSONObject json) {
        if (json == null) return null;
        T o = newObject(c);
        Map<String, Field> fields = fieldsByName(c);
        JSONArray names = json.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.optString(i);
            // JSON keys are matched case-insensitively, and unknown keys and JSON nulls are
            // skipped, leaving the defaults from newObject.
            Field f = fields.get(name.toLowerCase());
            if (f != null && !json.isNull(name)) setFromJson(o, f, json.opt(name));
        }
        return o;
    }

    public static <T> List<T> fromJson(Class<T> c, JSONArray array) {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            // An element that is not an object becomes a null entry.
            list.add(fromJson(c, array.optJSONObject(i)));
        }
        return list;
    }

    private static void setFromJson(Object o, Field f, Object v) {
        try {
            Class<?> t = f.getType();
            // Numbers go through number() and are then truncated for int and long, so "12.7" gives
            // 12. A boolean accepts true or false, any nonzero number, or text read by
            // Boolean.parseBoolean, so "TRUE" is true and "1" is false.
            if (t == String.class) f.set(o, v.toString());
            else if (t == int.class) f.setInt(o, (int) number(v));
            else if (t == long.class) f.setLong(o, (long) number(v));
            else if (t == double.class) f.setDouble(o, number(v));
            else if (t == float.class) f.setFloat(o, (float) number(v));
            else if (t == boolean.class) f.setBoolean(o, v instanceof Boolean ? (Boolean) v
                    : v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.parseBoolean(v.toString()));
            else if (t == Date.class) f.set(o, v instanceof Number ? new Date(((Number) v).longValue())
                    : dateFormat().parse(v.toString()));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (ParseException e) {
            // An unparsable date is only logged: that field stays null and the rest of the object
            // is still filled. A non-numeric text for a number field throws NumberFormatException
            // from number(), which is not caught here.
            e.printStackTrace();
        }
    }

    private static double number(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        String s = v.toString().trim();
        // Surrounding spaces are trimmed and blank text counts as 0, so " 5 " gives 5.0 and true
        // gives 1.
        return s.equals("") ? 0 : Double.parseDouble(s);
    }

    public JSONArray toJson(List<?> list) {
        JSONArray array = new JSONArray();
        try {
            for (Object o : list) {
                JSONObject json = new JSONObject();
                for (Field f : columns(o.getClass())) {
                    Object v = f.get(o);
                    // Dates go out in the same text form the services send, and nulls go out as
                    // JSONObject.NULL so that their keys are kept.
                    json.put(f.getName(), v instanceof Date ? dateFormat().format((Date) v) : v == null ? JSONObject.NULL : v);
                }
                array.put(json);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return array;
    }

    // ---- Downloads ----

    /** Downloads every enabled task. Runs off the UI thread. */
    public void populate() {
        // Iterates over a copy, so registering a task while downloads run does not break the loop.
        // Tasks run one after another on the caller's thread, and their results are not checked.
        for (CitaFetchTask task : new ArrayList<CitaFetchTask>(tasks)) {
            if (task.enabled) startFetch(task);
        }
    }

    /**
     * Downloads one entity's rows: only those newer than the newest stored when the task has a
     * modified-date column (upserted on its key), else all of them, replacing the table.
     * Answers whether the service gave data.
     */
    public boolean startFetch(CitaFetchTask task) {
        Class<?> c = task.entity.getClass();
        String table = c.getSimpleName();
        // An entity that Config registers only for some settings may be fetched without them.
        createTable(getDatabase(), c);
        String url = task.url(c);
        boolean incremental = !task.modifiedField.equals("");
        if (incremental && task.extraEnabled) {
            // max() is read as a Long. An empty table gives null and 0 counts as nothing stored,
            // so both fetch everything. With 5000 stored, a url without '?' gets "?fecha=5000" and
            // one with a query gets "&fecha=5000".
            List<Long> newest = rawQueryScalars(Long.class, "select max(" + task.modifiedField + ") from " + table);
            if (newest.size() > 0 && newest.get(0) != null && newest.get(0) > 0)
                url += (url.contains("?") ? "&" : "?") + "fecha=" + newest.get(0);
        }
        String response = HttpUtils.getJson(url);
        // A blank answer, or one starting with "error", leaves the table untouched and reports
        // failure.
        if (response.trim().equals("") || response.startsWith("error")) return false;
        List<?> rows;
        try {
            String body = response.trim();
            rows = body.startsWith("{") ? fromJson(c, new JSONArray().put(new JSONObject(body)))
                    : fromJson(c, new JSONArray(body));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        SQLiteDatabase db = getDatabase();
        // All writes share one transaction, so if any row throws, including keyField failing for
        // an entity without a key field, endTransaction rolls back and the table keeps its
        // previous rows.
        db.beginTransaction();
        try {
            if (incremental) {
                Field key = task.keyField(c);
                for (Object row : rows) save(row, key);
            } else {
                // A full download empties the table first, so an empty array from the service
                // leaves the table empty and still returns true.
                db.delete(table, null, null);
                for (Object row : rows) db.insert(table, null, toValues(row));
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * The download of one entity: its service url (else the second url, else Config.WS_ plus the
     * class name upper-cased), its modified-date column ("" to replace the whole table) and its key.
     */
    public static class CitaFetchTask {
        /**
         * Only its class is used, for the table name and the fields.
         */
        public Object entity;
        public String modifiedField;
        public String url;
        public String url2;
        public boolean enabled;
        public String key;
        /** Whether the url asks only for rows newer than the newest stored one. */
        public boolean extraEnabled = true;

        public CitaFetchTask(Object entity, String modifiedField, String url, String url2, boolean enabled) {
            this(entity, modifiedField, url, url2, enabled, "");
        }

        public CitaFetchTask(Object entity, String modifiedField, String url, String url2, boolean enabled, String key) {
            this.entity = entity;
            this.modifiedField = modifiedField;
            this.url = url;
            this.url2 = url2;
            this.enabled = enabled;
            this.key = key;
        }

        String url(Class<?> c) {
            if (url != null && !url.equals("")) return url;
            if (url2 != null && !url2.equals("")) return url2;
            try {
                // Looks up a public static field of Config by name, so a class Foo uses
                // Config.WS_FOO. Without that field the task fails with IllegalStateException.
                return (String) Config.class.getField("WS_" + c.getSimpleName().toUpperCase()).get(null);
            } catch (Exception e) {
                throw new IllegalStateException("No service for " + c.getSimpleName(), e);
            }
        }

        Field keyField(Class<?> c) {
            // With no explicit key, the key field is "Id" plus the class name, matched in any
            // case: for Foo, a field named IdFoo or idfoo.
            String name = key.equals("") ? "Id" + c.getSimpleName() : key;
            Field f = fieldsByName(c).get(name.toLowerCase());
            if (f == null) throw new IllegalStateException("No key " + name + " in " + c.getSimpleName());
            return f;
        }
    }
}
