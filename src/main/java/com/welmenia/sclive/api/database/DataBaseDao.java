/*
 * Maps annotated Java objects to SQLite tables by reflection. Each class marked with DataBaseTable
 * becomes a table named after its simple name, optionally followed by "_" and an owning class
 * name, and its picked fields become columns. Public methods delegate to private overloads that
 * take that suffix. Each also has an Async twin that queues the call by name on ThreadExecutorUtil
 * and reports through a callback. Writes build SQL text from field values via getValue and run it
 * on the shared writable handle; reads query the readable handle and rebuild objects through
 * setFieldValue. Nested annotated objects and lists of them live in their own tables and are
 * referenced from the parent row by primary key: they are stored while the parent's SQL is built
 * and loaded again by key when the parent is read.
 */
package com.welmenia.sclive.api.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welmenia.sclive.api.thread.ThreadExecutorMethodCallBack;
import com.welmenia.sclive.api.thread.ThreadExecutorUtil;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 顶层反射操作数据库表类
 */

class DataBaseDao {

    //数据库帮助类
    private final DatabaseHelper helper;
    //写数据操作对象
    private final SQLiteDatabase write;
    //读取数据操作对象
    private final SQLiteDatabase read;
    //单例对象
    private static DataBaseDao dataBaseDao = null;
    //是否显示异常信息,默认否
    private static final boolean SHOW_PRINTSTACKTRACE = false;
    //字段修饰符:public
    private static final int MODIFIER_PUBLIC = 1;
    //字段修饰符:private
    private static final int MODIFIER_PRIVATE = 2;
    //字段修饰符:protected
    private static final int MODIFIER_PROTECTED = 4;
    //字段修饰符:无修饰符
    private static final int MODIFIER_NONE = 0;

    //变量类型Boolean类型Hash码
    private static final int BOOLEAN_HASHCODE_1 = 64711720;
    /**
     * Each type has two constants, and getSqlType treats both alike. Types are recognised by the
     * hashCode of Class.getSimpleName(), so only the simple name matters, and same-named classes
     * from different packages map the same way.
     */
    private static final int BOOLEAN_HASHCODE_2 = 1729365000;
    //变量类型Byte类型Hash码
    private static final int BYTE_HASHCODE_1 = 3039496;
    private static final int BYTE_HASHCODE_2 = 2086184;
    //变量类型Short类型Hash码
    private static final int SHORT_HASHCODE_1 = 109413500;
    private static final int SHORT_HASHCODE_2 = 79860828;
    //变量类型Char类型Hash码
    private static final int CHAR_HASHCODE_1 = 3052374;
    private static final int CHAR_HASHCODE_2 = -726803703;
    //变量类型Integer类型Hash码
    private static final int INT_HASHCODE_1 = 104431;
    private static final int INT_HASHCODE_2 = -672261858;
    //变量类型Long类型Hash码
    private static final int LONG_HASHCODE_1 = 3327612;
    private static final int LONG_HASHCODE_2 = 2374300;
    //变量类型Float类型Hash码
    private static final int FLOAT_HASHCODE_1 = 97526364;
    private static final int FLOAT_HASHCODE_2 = 67973692;
    //变量类型Double类型Hash码
    private static final int DOUBLE_HASHCODE_1 = -1325958191;
    private static final int DOUBLE_HASHCODE_2 = 2052876273;
    //变量类型String类型Hash码
    private static final int STRING_HASHCODE = -1808118735;
    //变量类型List<Object>类型Hash码
    private static final int LIST_HASHCODE = 2368702;

    /**
     * Both handles are fetched once, when the singleton is first built, and kept for the DAO's
     * lifetime; write serves every insert, update and delete, and read serves every query.
     */
    private DataBaseDao(Context context) {
        this.helper = new DatabaseHelper(context);
        this.write = helper.getWritableDatabase();
        this.read = helper.getReadableDatabase();
    }

    /**
     * 获取单例数据库操作对象
     *
     * @param context
     * @return
     */
    public static DataBaseDao getInstance(Context context) {
        // The first call with a non-null context builds the instance, and later contexts are
        // ignored; a null context before that returns null.
        if (dataBaseDao == null && context != null) {
            dataBaseDao = new DataBaseDao(context);
        }
        return dataBaseDao;
    }


    /**
     * 按照指定对象存入数据库指定的表中,若没有创建该表
     *
     * @param object
     */
    public boolean insert(Object object) {
        // Public overloads pass a null suffix, so rows go to the table named exactly after the
        // class's simple name; returns true only when an insert statement ran without error.
        return insert(object, null);
    }

    /**
     * 按照指定对象存入数据库指定的表中,若没有创建该表,异步调用
     *
     * @param callBack
     * @param object
     */
    public void insertAsync(DataBaseDaoAsyncCallBack callBack, Object object) {
        // The method is named by string and the arguments are passed on as given; whatever
        // ThreadExecutorUtil reports for it is forwarded to callBack.
        executorService(callBack, "insert", object);
    }

    /**
     * 按照指定对象列表存入数据库指定的表中,若没有创建该表
     *
     * @param list
     */
    public void insert(List<Object> list) {
        // Each element is inserted on its own, with no transaction around the loop, so a failure
        // part way through leaves the earlier rows written; per-element results are dropped.
        insert(list, null);
    }

    /**
     * 按照指定对象列表存入数据库指定的表中,若没有创建该表,异步调用
     *
     * @param callBack
     * @param list
     */
    public void insertAsync(DataBaseDaoAsyncCallBack callBack, List<Object> list) {
        executorService(callBack, "insert", list);
    }

    /**
     * 删除指定主键的数据
     *
     * @param object
     */
    public boolean delete(Object object) {
        // Deletes by the object's primary-key value as built by deleteSql; if the class has no
        // picked PrimaryKey field, or the key value cannot be formed, nothing is deleted and false
        // is returned.
        return delete(object,null);
    }

    /**
     * 删除指定主键的数据,异步调用
     *
     * @param callBack
     * @param object
     */
    public void deleteAsync(DataBaseDaoAsyncCallBack callBack, Object object) {
        executorService(callBack, "delete", object);
    }

    /**
     * 按照条件删除指定表的数据
     *
     * @param where
     * @param args
     * @param classTable
     */
    public boolean delete(Class<?> classTable,String where, String[] args) {
        // where and args go unchanged to SQLiteDatabase.delete, with each ? in where filled from
        // args in order; true means the call did not throw, not that any row matched.
        return delete(classTable,null,where,args);
    }

    /**
     * 按照条件删除指定表的数据:异步调用
     *
     * @param callBack
     * @param where
     * @param args
     * @param classTable
     */
    public void deleteAsync(DataBaseDaoAsyncCallBack callBack,Class<?> classTable,String where, String[] args) {
        executorService(callBack, "delete", classTable,where,args);
    }


    /**
     * 删除表所有数据
     */
    public boolean deleteAll(Class<?> classTable) {
        // A null where clause makes SQLiteDatabase.delete remove every row while keeping the table
        // itself.
        return deleteAll(classTable, null);
    }

    /**
     * 删除表所有数据:异步调用
     *
     * @param callBack
     * @param classTable
     */
    public void deleteAsync(DataBaseDaoAsyncCallBack callBack, Class<?> classTable) {
        executorService(callBack, "delete", classTable);
    }



    /**
     * 更新数据库中对象信息,条件为主键
     *
     * @param object
     */
    public boolean update(Object object) {
        // Updates the row whose primary key equals the object's; true means the statement ran,
        // even if no row had that key.
        return update(object,null);
    }

    /**
     * 更新数据库中对象信息,条件为主键:异步调用
     *
     * @param callBack
     * @param object
     */
    public void updateAsync(DataBaseDaoAsyncCallBack callBack, Object object) {
        executorService(callBack, "update", object);
    }

    /**
     * 更新数据库中对象列表信息,条件为主键
     *
     * @param list
     */
    public void update(List<Object> list) {
        // Updates each element in turn and drops their results; elements whose key cannot be
        // formed are skipped.
        update(list,null);
    }

    /**
     * 更新数据库中对象列表信息,条件为主键:异步调用
     *
     * @param callBack
     * @param list
     */
    public void updateAsync(DataBaseDaoAsyncCallBack callBack, List<Object> list) {
        executorService(callBack, "update", list);
    }

    /**
     * 按照指定条件从数据表中返回对象,为表指定条件,可以理解为一个Key--Value
     *
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @return
     */
    public List<Object> getDataBaseTable(Class<?> classTable, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // The arguments go straight to SQLiteDatabase.query against the class's base table; a
        // query error, or any failure while reading rows, gives an empty list.
        return getDataBaseTable(classTable,null, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * 按照指定条件从数据表中返回对象,为表指定条件,可以理解为一个Key--Value:异步调用
     *
     * @param callBack
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     */
    public void getDataBaseTableAsync(DataBaseDaoAsyncCallBack callBack, Class<?> classTable,String selection,
                                      String[] selectionArgs, String groupBy, String having, String orderBy) {
        executorService(callBack, "getDataBaseTable", classTable,selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * 根据关键字直接返回某个对象
     *
     * @param objectKey
     * @return
     */
    public Object getDataBaseTable(String objectKey, Class<?> classTable) {
        // objectKey is bound as the argument of a keyColumn=? selection, so it is the raw key
        // text, e.g. 42 or Ann, not the quoted literal used in built SQL.
        return getDataBaseTable(objectKey, classTable, null);
    }

    /**
     * 根据关键字直接返回某个对象:异步调用
     *
     * @param callBack
     * @param objectKey
     * @param classTable
     */
    public void getDataBaseTableAsync(DataBaseDaoAsyncCallBack callBack, String objectKey, Class<?> classTable) {
        executorService(callBack, "getDataBaseTable", objectKey, classTable);
    }

    /**
     * 获取表的所有对象
     *
     * @param classTable
     * @return
     */
    public List<Object> getDataBaseTable(Class<?> classTable) {
        // Returns every row of the base table, or null if the class lacks the DataBaseTable
        // annotation.
        return getDataBaseTable(classTable, null);
    }

    /**
     * 获取表的所有对象:异步调用
     *
     * @param callBack
     * @param classTable
     */
    public void getDataBaseTableAsync(DataBaseDaoAsyncCallBack callBack, Class<?> classTable) {
        executorService(callBack, "getDataBaseTable", classTable);
    }

    /**
     * 线程池管理回调
     *
     * @param callBack
     * @param methodName
     * @param parameters
     */
    private void executorService(final DataBaseDaoAsyncCallBack callBack, String methodName, Object... parameters) {
        // The method name is a plain string paired with this DAO and the arguments, so renaming a
        // public method here, or changing its parameters, requires the matching Async string and
        // argument list to change as well.
        ThreadExecutorUtil.getInstance().executorMethodSequence(new ThreadExecutorMethodCallBack() {
            @Override
            public void callBack(String methodName, Object value) {
                // A null callBack is allowed: the work still runs and its result is dropped.
                if (callBack != null) {
                    callBack.callBack(methodName, value);
                }
            }
        }, this, methodName, parameters);
    }


    /**
     * 按照指定对象存入数据库指定的表中,若没有创建该表
     *
     * @param object
     * @param name
     */
    private boolean insert(Object object, String name) {
        // Null or unannotated objects return false without touching the database.
        boolean result = false;
        if (object != null) {
            DataBaseTable table = object.getClass().getAnnotation(DataBaseTable.class);
            if (table != null) {
                try {
                    // The insert is tried first, and the table is created only on failure, so the
                    // usual path costs a single statement.
                    write.execSQL(insertSql(object, name));
                    result = true;
                } catch (SQLException e) {
                    // Only an error message containing "no such table" triggers table creation and
                    // then one retry of the insert; if either statement fails, the result stays
                    // false.
                    if (e.getMessage().indexOf("no such table") != -1) {
                        try {
                            write.execSQL(createSql(object.getClass(), name));
                            write.execSQL(insertSql(object, name));
                            result = true;
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // Any other SQL error is answered by updating the row with the same
                        // primary key, and the result stays false on this path whatever the update
                        // does.
                        update(object, name);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 按照指定对象存入数据库指定的表中,若没有创建该表
     *
     * @param list
     * @param name
     */
    private void insert(List<Object> list, String name) {
        if (list != null) {
            for (Object object : list) {
                insert(object, name);
            }
        }
    }

    /**
     * 删除指定主键的数据,默认系统表
     *
     * @param object
     * @param name
     */
    private boolean delete(Object object, String name) {
        boolean result = false;
        DataBaseTable table = object.getClass().getAnnotation(DataBaseTable.class);
        // The key name and value are looked up first. The SQL is null when either is missing, and
        // the check below turns that into a false result.
        String sql = deleteSql(object, name);
        // Without a picked primary key or its value there is no SQL, and nothing is deleted.
        if (table != null && sql != null) {
            try {
                write.execSQL(sql);
                result = true;
            } catch (SQLException e) {
            }
        }
        return result;
    }

    /**
     * 删除指定主键的数据,默认系统表
     *
     * @param classTable
     * @param name
     */
    private boolean delete(Class<?> classTable, String name,String where, String[] args) {
        boolean result = false;
        DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
        if (table != null) {
            try {
                // Suffixed names such as Address_User hold objects bound to an owning class; a
                // null name selects the plain table.
                String tableName = classTable.getSimpleName();
                if (name != null) {
                    tableName += "_" + name;
                }
                // A missing table makes delete throw an SQLException, which is caught below, so
                // the method returns false.
                write.delete(tableName, where, args);
                result = true;
            } catch (SQLException e) {
            }
        }
        return result;
    }

    /**
     * 删除表所有数据,默认系统表
     */
    private boolean deleteAll(Class<?> classTable, String name) {
        return delete(classTable, name, null, null);
    }

    /**
     * 更新数据库中对象信息,条件为主键,默认系统表
     *
     * @param object
     * @param name
     */
    private boolean update(Object object, String name) {
        boolean result = false;
        DataBaseTable table = object.getClass().getAnnotation(DataBaseTable.class);
        String sql = updateSql(object, name);
        // Without a picked primary key or its value there is no SQL, and nothing is updated.
        if (table != null && sql != null) {
            try {
                write.execSQL(sql);
                result = true;
            } catch (SQLException e) {
            }
        }
        return result;
    }

    /**
     * 更新数据库中对象列表信息,条件为主键,默认系统表
     *
     * @param list
     * @param name
     */
    private void update(List<Object> list, String name) {
        if (list != null) {
            for (Object object : list) {
                update(object, name);
            }
        }
    }

    /**
     * 按照指定条件从数据表中返回对象,为表指定条件,可以理解为一个Key--Value,默认系统表
     *
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @return
     */
    private List<Object> getDataBaseTable(Class<?> classTable, String name, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // The list starts empty, so an unannotated class returns an empty list rather than null.
        List<Object> list = new ArrayList<>();
        DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
        if (table != null) {
            Cursor cursor = null;
            try {
                String tableName = classTable.getSimpleName();
                if (name != null) {
                    tableName += "_" + name;
                }
                // Only picked fields are requested, in the order getColumns produces, and each is
                // later read back by name through getColumnIndex.
                cursor = read.query(tableName, getColumns(classTable), selection, selectionArgs, groupBy, having, orderBy);
            } catch (SQLException e) {
                // A missing table or a bad selection gives an empty list rather than null.
                list = new ArrayList<>();
                return list;
            }
            Object object = null;
            // The declared fields are fetched once and reused for every row; the same pick rule as
            // createSql decides which ones are filled.
            Field[] fields = classTable.getDeclaredFields();
            try {
                while (cursor.moveToNext()) {
                    try {
                        // Each row needs a no-argument constructor reachable through newInstance;
                        // without one the row is skipped.
                        object = classTable.newInstance();
                    } catch (Exception e) {
                        continue;
                    }
                    for (int i = 0; i < fields.length; i++) {
                        Field field = fields[i];
                        // setAccessible lets private and protected fields be set; fields that are
                        // not picked keep the values the no-argument constructor gave them.
                        field.setAccessible(true);
                        if (isPickThisField(table, field)) {
                            setFieldValue(field, cursor, object);
                        }
                    }
                    list.add(object);
                }
            } catch (Exception e) {
                // Any failure while reading rows discards the rows already built and returns an
                // empty list.
                list = new ArrayList<>();
            } finally {
                // Once the query has succeeded, the cursor is closed on every path, including the
                // skipped rows and the exception path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 根据关键字直接返回某个对象,默认系统表
     *
     * @param objectKey
     * @return
     */
    private Object getDataBaseTable(String objectKey, Class<?> classTable, String name) {
        Object object = null;
        DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
        if (table != null) {
            // Looks up the row whose key column equals objectKey. For example, class User with key
            // id and objectKey "42" gives selection id=? with argument 42. Only the first match is
            // returned, and null when nothing matches.
            List<Object> list = getDataBaseTable(classTable, name, getNameClassPrimaryKey(classTable) + "=?", new String[]{objectKey}, null, null, null);
            if (list != null) {
                if (list.size() > 0) {
                    object = list.get(0);
                }
            }
        }
        return object;
    }

    /**
     * 获取表的所有对象,默认系统表
     *
     * @param classTable
     * @return
     */
    private List<Object> getDataBaseTable(Class<?> classTable, String name) {
        DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
        // Unlike the full query overload, this returns null rather than an empty list for a class
        // without DataBaseTable.
        return table != null ? getDataBaseTable(classTable, name, null, null, null, null, null) : null;
    }


    /**
     * 创建表
     *
     * @param classTable
     * @param name
     * @return
     */
    private String createSql(Class<?> classTable, String name) {
        String result = null;
        if (classTable != null) {
            DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
            if (table != null) {
                // The suffix rule is the same as in insertSql, so a table created here under a
                // suffix is the one the insert retry writes to.
                String tableName = classTable.getSimpleName();
                if (name != null) {
                    tableName += "_" + name;
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append("create table ");
                buffer.append(tableName);
                buffer.append("(");
                Field[] fields = classTable.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (isPickThisField(table, field)) {
                        // Passing true lets a field that holds another annotated object take the
                        // column type of that object's primary key.
                        String type = getSqlType(field, true);
                        buffer.append(field.getName());
                        buffer.append(" ");
                        buffer.append(type);
                        DataBaseTableColumn sqlField = field.getAnnotation(DataBaseTableColumn.class);
                        if (sqlField != null) {
                            // PrimaryKeyAutoincrement takes effect only on a field that is also
                            // marked PrimaryKey.
                            if (sqlField.PrimaryKey()) {
                                buffer.append(" primary key");
                                if (sqlField.PrimaryKeyAutoincrement()) {
                                    buffer.append(" autoincrement");
                                }
                            }
                        }
                        buffer.append(",");
                    }
                }
                // Drops the trailing comma. For User with a picked autoincrement key id and a name
                // of Length 20, the result is create table User(id integer primary key
                // autoincrement,name varchar(20)).
                buffer.deleteCharAt(buffer.length() - 1);
                buffer.append(")");
                result = buffer.toString();
            }
        }
        return result;
    }

    /**
     * 添加对象到表
     *
     * @param object
     * @param name
     * @return
     */
    private String insertSql(Object object, String name) {
        String result = null;
        if (object != null) {
            Class<?> classTable = object.getClass();
            DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
            if (table != null) {
                String tableName = classTable.getSimpleName();
                if (name != null) {
                    tableName += "_" + name;
                }
                // Column names and values come from two passes over the same field array with the
                // same pick rule, so they stay in matching order, e.g. insert into
                // User(id,name)values(5,'Ann').
                StringBuffer buffer = new StringBuffer();
                buffer.append("insert into ");
                buffer.append(tableName);
                buffer.append("(");
                Field[] fields = classTable.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (isPickThisField(table, field)) {
                        buffer.append(field.getName());
                        buffer.append(",");
                    }
                }
                buffer.deleteCharAt(buffer.length() - 1);
                buffer.append(")values(");
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (isPickThisField(table, field)) {
                        // getValue returns ready SQL literal text: strings quoted and escaped,
                        // booleans as 1 or 0, and nested objects as their key literal after they
                        // have been stored.
                        String value = getValue(field, object);
                        DataBaseTableColumn sqlField = field.getAnnotation(DataBaseTableColumn.class);
                        // An autoincrement key left at 0 is written as null, so SQLite assigns
                        // the next key.
                        buffer.append(sqlField != null && sqlField.PrimaryKeyAutoincrement() && "0".equals(value) ? "null" : value);
                        buffer.append(",");
                    }
                }
                buffer.deleteCharAt(buffer.length() - 1);
                buffer.append(")");
                result = buffer.toString();
            }
        }
        return result;
    }

    /**
     * 删除只能是主键
     *
     * @param object
     * @param name
     * @return
     */
    private String deleteSql(Object object, String name) {
        String result = null;
        if (object != null) {
            // Deletion needs the first picked field marked PrimaryKey and its literal value,
            // giving e.g. delete from User where id=5, or where name='Ann' for a string key.
            String keyName = getNameObjectPrimaryKey(object);
            String keyValue = getValueObjectPrimaryKey(object);
            if (keyName != null && keyValue != null) {
                Class<?> classTable = object.getClass();
                DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
                if (table != null) {
                    String tableName = classTable.getSimpleName();
                    if (name != null) {
                        tableName += "_" + name;
                    }
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("delete from ");
                    buffer.append(tableName);
                    buffer.append(" where ");
                    buffer.append(keyName);
                    buffer.append("=");
                    buffer.append(keyValue);
                    result = buffer.toString();
                }
            }
        }
        return result;
    }

    /**
     * 更新数据库中对象信息,条件为主键
     *
     * @param object
     * @param name
     * @return
     */
    private String updateSql(Object object, String name) {
        String result = null;
        if (object != null) {
            // The key rule is the same as in deleteSql. Building the SET list also calls getValue,
            // which stores any nested objects before the update itself runs.
            String keyName = getNameObjectPrimaryKey(object);
            String keyValue = getValueObjectPrimaryKey(object);
            if (keyName != null && keyValue != null) {
                Class<?> classTable = object.getClass();
                DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
                if (table != null) {
                    String tableName = classTable.getSimpleName();
                    if (name != null) {
                        tableName += "_" + name;
                    }
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("update ");
                    buffer.append(tableName);
                    buffer.append(" set ");
                    Field[] fields = classTable.getDeclaredFields();
                    for (int i = 0; i < fields.length; i++) {
                        Field field = fields[i];
                        if (isPickThisField(table, field)) {
                            DataBaseTableColumn sqlField = field.getAnnotation(DataBaseTableColumn.class);
                            // Fields without DataBaseTableColumn are always written; annotated
                            // fields are written only when Update() is true, which lets a key be
                            // kept out of the SET list.
                            if (sqlField == null || sqlField.Update()) {
                                buffer.append(field.getName());
                                buffer.append("=");
                                buffer.append(getValue(field, object));
                                buffer.append(",");
                            }
                        }
                    }
                    // Removes the trailing comma, giving e.g. update User set name='Bo' where id=5
                    // when id is marked Update false.
                    buffer.deleteCharAt(buffer.length() - 1);
                    buffer.append(" where ");
                    buffer.append(keyName);
                    buffer.append("=");
                    buffer.append(keyValue);
                    result = buffer.toString();
                }
            }
        }
        return result;
    }

    /**
     * 判断该字段是否被过滤器过滤了,过滤返回false,不过滤返回true
     *
     * @param table
     * @param field
     * @return
     */
    private boolean isPickThisField(DataBaseTable table, Field field) {
        // Every field starts as picked, and each ColumnPick mode may drop it; an unknown mode, a
        // null table or a null field picks nothing.
        boolean result = true;
        if (table != null && field != null) {
            int columnPick = table.ColumnPick();
            switch (columnPick) {
                case DataBaseTable.ColumnPick_All://所有字段
                    break;
                case DataBaseTable.ColumnPick_Annotations://仅带DataBaseTableColumn注解的字段
                    DataBaseTableColumn sqlField = field.getAnnotation(DataBaseTableColumn.class);
                    if (sqlField == null) {
                        result = false;
                    }
                    break;
                case DataBaseTable.ColumnPick_None_Modified://修饰符完全相同
                    // The Only modes compare the whole modifier set, so a field passes only with
                    // exactly that access flag and no other flags; a private final field (2 + 16 =
                    // 18) fails ColumnPick_Only_Private.
                    if (field.getModifiers() != MODIFIER_NONE) {
                        result = false;
                    }
                    break;
                case DataBaseTable.ColumnPick_Only_Public:
                    if (field.getModifiers() != MODIFIER_PUBLIC) {
                        result = false;
                    }
                    break;
                case DataBaseTable.ColumnPick_Only_Private:
                    if (field.getModifiers() != MODIFIER_PRIVATE) {
                        result = false;
                    }
                    break;
                case DataBaseTable.ColumnPick_Only_Protected:
                    if (field.getModifiers() != MODIFIER_PROTECTED) {
                        result = false;
                    }
                    break;
                case DataBaseTable.ColumnPick_All_None_Modified://仅比较访问修饰符
                    // The All modes keep only the low three bits, which hold the public, private
                    // and protected flags, so other flags are ignored; private static final gives
                    // 2 + 8 + 16 = 26, and 26 % 8 = 2 matches MODIFIER_PRIVATE.
                    if (field.getModifiers() % 8 != MODIFIER_NONE) {
                        result = false;
                    }
                    break;
                case DataBaseTable.ColumnPick_All_Public:
                    if (field.getModifiers() % 8 != MODIFIER_PUBLIC) {
                        result = false;
                    }
                    break;
                case DataBaseTable.ColumnPick_All_Private:
                    if (field.getModifiers() % 8 != MODIFIER_PRIVATE) {
                        result = false;
                    }
                    break;
                case DataBaseTable.ColumnPick_All_Protected:
                    if (field.getModifiers() % 8 != MODIFIER_PROTECTED) {
                        result = false;
                    }
                    break;
                default:
                    result = false;
                    break;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 获取字段类型,用来确定是表字段还是表内部对象
     *
     * @param field
     * @param type
     * @return
     */
    private String getSqlType(Field field, boolean type) {
        String result = null;
        if (field != null) {
            // Dispatches on the hashCode of the field type's simple name, matched against the
            // constants above. The returned string is both the column type and the key that
            // getValue and setFieldValue use to choose a conversion.
            switch (field.getType().getSimpleName().hashCode()) {
                case BOOLEAN_HASHCODE_1:
                case BOOLEAN_HASHCODE_2:
                    result = "char(1)";//类型为java.lang.Boolean
                    break;
                case BYTE_HASHCODE_1:
                case BYTE_HASHCODE_2:
                case SHORT_HASHCODE_1:
                case SHORT_HASHCODE_2:
                case CHAR_HASHCODE_1:
                case CHAR_HASHCODE_2:
                case INT_HASHCODE_1:
                case INT_HASHCODE_2:
                    result = "integer";//基础数据类型:byte,Byte,short,Short,char,Character,int,Integer
                    break;
                case FLOAT_HASHCODE_1:
                case FLOAT_HASHCODE_2:
                    result = "float";//类型为float,java.lang.Float
                    break;
                case DOUBLE_HASHCODE_1:
                case DOUBLE_HASHCODE_2:
                    result = "double";//类型为java.lang.Double    ,double
                    break;
                case STRING_HASHCODE: {
                    DataBaseTableColumn sqlField = field.getAnnotation(DataBaseTableColumn.class);
                    // Without a DataBaseTableColumn annotation a string column is varchar(50);
                    // otherwise its Length() is used, so Length 20 gives varchar(20).
                    result = sqlField == null ? "varchar(50)" : "varchar(" + sqlField.Length() + ")";//类型为java.lang.String
                    break;
                }
                case LIST_HASHCODE:
                    // A List field becomes one text column holding its elements, or their keys,
                    // joined by commas.
                    result = "text";
                    break;
                case LONG_HASHCODE_1:
                case LONG_HASHCODE_2:
                    // Longs get a varchar(25) column, so SQLite keeps them as text, and
                    // setFieldValue reads them back with getString and parses them.
                    result = "varchar(25)";//类型为java.lang.Long        ,long
                    break;
                default:
                    // Any other type is treated as a reference. With type true it takes the column
                    // type of the referenced class's first picked PrimaryKey field; with type
                    // false, or when there is no annotation or key, the result stays null.
                    if (type) {
                        Class<?> classTable = null;
                        try {
                            classTable = Class.forName(field.getType().getName());
                        } catch (ClassNotFoundException e) {
                        }
                        if (classTable != null) {
                            DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
                            if (table != null) {
                                Field[] fields = classTable.getDeclaredFields();
                                for (int i = 0; i < fields.length; i++) {
                                    Field field1 = fields[i];
                                    if (isPickThisField(table, field1)) {
                                        DataBaseTableColumn sqlField = field1.getAnnotation(DataBaseTableColumn.class);
                                        if (sqlField != null && sqlField.PrimaryKey()) {
                                            // The recursion follows a key that is itself a
                                            // reference until it reaches a basic type.
                                            result = getSqlType(field1, true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * 获取字段值
     *
     * @param field
     * @param object
     * @return
     */
    private String getValue(Field field, Object object) {
        // Turns a field's value into SQL literal text for insertSql and updateSql; a null sqlType
        // marks a reference to another annotated object.
        StringBuffer buffer = new StringBuffer();
        field.setAccessible(true);
        String sqlType = getSqlType(field, false);
        String result = null;
        if (sqlType == null) {
            result = getValueFieldObject(field, object);
        } else {
            // Strings become quoted literals with each single quote doubled, so O'Brien gives
            // 'O''Brien'; a null string becomes the empty literal ''.
            if (field.getType().getSimpleName().hashCode() == "String".hashCode()) {
                try {
                    Object value = field.get(object);
                    if (value != null) {
                        buffer.append("'" + String.valueOf(value).replace("'", "''") + "'");
                    } else {
                        buffer.append("''");
                    }
                } catch (Exception e) {
                    buffer.append("''");
                }
            }
            // Integer-typed values and longs are appended bare; a null boxed value is appended by
            // StringBuffer as the word null, which SQL reads as NULL.
            if (sqlType.hashCode() == "integer".hashCode() || field.getType().getSimpleName().hashCode() == "long".hashCode() || field.getType().getSimpleName().hashCode() == "Long".hashCode()) {
                try {
                    Object value = field.get(object);
                    // A char is written as its code, which setFieldValue reads back with getInt.
                    buffer.append(value instanceof Character ? (int) (Character) value : value);
                } catch (Exception e) {
                    buffer.append("0");
                }
            }
            // Floats and doubles are appended with Java's own number formatting, e.g. 1.5; a read
            // failure gives 0.0.
            if (sqlType.hashCode() == "float".hashCode() || sqlType.hashCode() == "double".hashCode()) {
                try {
                    Object value = field.get(object);
                    buffer.append(value);
                } catch (Exception e) {
                    buffer.append("0.0");
                }
            }
            // Booleans are stored as 1 or 0; a null Boolean fails the unboxing and is written as
            // 0.
            if (sqlType.hashCode() == "char(1)".hashCode()) {
                try {
                    Object value = field.get(object);
                    buffer.append(((Boolean) value).booleanValue() ? 1 : 0);
                } catch (Exception e) {
                    buffer.append("0");
                }
            }
            // List fields bypass the buffer and return getValueList's quoted text; for any other
            // type, an empty buffer leaves the result null.
            if (sqlType.hashCode() == "text".hashCode()) {
                result = getValueList(field, object);
            } else if (buffer.length() > 0) {
                result = buffer.toString();
            }
        }
        return result;
    }

    /**
     * 获取字段一个对象到表内部,此对象在内部列表有自己的表,获取其主键存入,在外部列表查找这个对象存入
     *
     * @param field
     * @param object
     * @return
     */
    private String getValueFieldObject(Field field, Object object) {
        // Stores the referenced object first, then returns its key literal as the parent's column
        // value; any failure returns null.
        String result = null;
        try {
            Object object1 = field.get(object);
            DataBaseTableColumn sqlField = field.getAnnotation(DataBaseTableColumn.class);
            // With Binding set, the referenced object goes to a table suffixed with the owner's
            // simple name, e.g. Address_User; otherwise it goes to its own base table. A failed
            // insert falls back to an update by key, as in insert.
            if (sqlField != null && sqlField.Binding()) {
                insert(object1, object.getClass().getSimpleName());
            } else {
                insert(object1);
            }
            result = getValueObjectPrimaryKey(object1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取字段对象主键
     *
     * @param objectValue
     * @return
     */
    private String getValueObjectPrimaryKey(Object objectValue) {
        // Returns getValue of the first picked field annotated PrimaryKey, so the key comes back
        // as an SQL literal, quoted for strings; null when the object, the annotation or the key
        // field is missing.
        if (objectValue != null) {
            Class<?> classTable = objectValue.getClass();
            DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
            if (table != null) {
                Field[] fields1 = classTable.getDeclaredFields();
                for (int i1 = 0; i1 < fields1.length; i1++) {
                    Field field1 = fields1[i1];
                    if (isPickThisField(table, field1)) {
                        DataBaseTableColumn sqlField = field1.getAnnotation(DataBaseTableColumn.class);
                        if (sqlField != null && sqlField.PrimaryKey()) {
                            return getValue(field1, objectValue);
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * 获取字段对象主键列名
     *
     * @param objectValue
     * @return
     */
    private String getNameObjectPrimaryKey(Object objectValue) {
        String result = null;
        if (objectValue != null) {
            Class<?> classTable = objectValue.getClass();
            // The key name is resolved from the runtime class, so a subclass is searched only
            // through its own declared fields.
            return getNameClassPrimaryKey(classTable);
        }
        return result;
    }

    /**
     * 获取字段对象主键列名
     *
     * @param objectTable
     * @return
     */
    private String getNameClassPrimaryKey(Class<?> objectTable) {
        if (objectTable != null) {
            Class<?> classTable = objectTable;
            DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
            if (table != null) {
                // Uses the same field order and pick rule as getValueObjectPrimaryKey, so the name
                // found here matches the value found there.
                Field[] fields1 = classTable.getDeclaredFields();
                for (int i1 = 0; i1 < fields1.length; i1++) {
                    Field field1 = fields1[i1];
                    if (isPickThisField(table, field1)) {
                        DataBaseTableColumn sqlField = field1.getAnnotation(DataBaseTableColumn.class);
                        if (sqlField != null && sqlField.PrimaryKey()) {
                            return field1.getName();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取字段一个列表中的对象到表内部,若数据外部列表有自己的表,获取其主键列表存入,在外部列表查找这个对象存入
     *
     * @param field
     * @param object
     * @return
     */
    private String getValueList(Field field, Object object) {
        // Only a field whose simple type name is List is handled; any other type, or a null list,
        // yields the empty literal ''.
        if (field.getType().getSimpleName().hashCode() == LIST_HASHCODE) {//是列表
            ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
            Class<?> listObject = (Class<?>) parameterizedType.getActualTypeArguments()[0];
            List<?> list = null;
            try {
                list = (List<?>) field.get(object);
            } catch (Exception e) {
            }
            if (list != null) {
                StringBuffer buffer = new StringBuffer();
                // String elements are joined as they are, so [a, b] gives 'a,b'.
                if (listObject.getSimpleName().hashCode() == STRING_HASHCODE) {//列表是String
                    for (Object object2 : list) {
                        buffer.append(object2 + ",");
                    }
                } else {//其他的类型是表
                    DataBaseTable table = listObject.getAnnotation(DataBaseTable.class);
                    if (table != null) {
                        for (Object object2 : list) {
                            String result = getValueObjectPrimaryKey(object2);
                            // Each element's key literal loses its quotes before joining, so keys
                            // 'k1' and 'k2' give k1,k2, and a missing key adds an empty entry; the
                            // element itself is then stored in its table.
                            buffer.append((result == null ? "" : result).replace("'", "") + ",");
                            DataBaseTableColumn sqlField = field.getAnnotation(DataBaseTableColumn.class);
                            if (sqlField != null && sqlField.Binding()) {
                                insert(object2, object.getClass().getSimpleName());
                            } else {
                                insert(object2);
                            }
                        }
                    }
                }
                // Removes the trailing comma; an empty list stays empty and becomes ''.
                if (buffer.length() > 0) {
                    buffer.deleteCharAt(buffer.length() - 1);
                }
                // The joined text is quoted once, with any inner single quotes doubled so the
                // literal stays valid.
                return "'" + buffer.toString().replace("'", "''") + "'";
            } else {
                return "''";
            }
        } else {
            return "''";
        }
    }

    /**
     * 根据字段过滤规则,获取字段列表
     *
     * @param classTable
     * @return
     */
    private String[] getColumns(Class<?> classTable) {
        // Returns null for an unannotated class; otherwise returns the picked field names in
        // declared order, matching the columns createSql made.
        DataBaseTable table = classTable.getAnnotation(DataBaseTable.class);
        if (table == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        Field[] fields = classTable.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (isPickThisField(table, field)) {
                list.add(field.getName());
            }
        }
        String[] values = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            values[i] = list.get(i);
        }
        return values;
    }


    /**
     * 给字段赋值
     *
     * @param field
     * @param cursor
     * @param object
     */
    private boolean setFieldValue(Field field, Cursor cursor, Object object) {
        // Reads one column from the cursor into one field of a row object, choosing the conversion
        // from the same getSqlType result that getValue used when writing.
        boolean isKnow = false;
        field.setAccessible(true);
        String sqlType = getSqlType(field, false);
        if (sqlType == null) {
            try {
                // The column holds the referenced object's key as text. The object is then loaded
                // from the same table getValueFieldObject wrote it to, and any failure leaves the
                // field unset.
                String value = cursor.getString(cursor.getColumnIndex(field.getName()));
                Class<?> classTable = Class.forName(field.getType().getName());
                DataBaseTableColumn sqlField = field.getAnnotation(DataBaseTableColumn.class);
                if (sqlField != null && sqlField.Binding()) {
                    field.set(object, getDataBaseTable(value, classTable, object.getClass().getSimpleName()));
                } else {
                    field.set(object, getDataBaseTable(value, classTable));
                }
            } catch (Exception e) {
            }
            isKnow = true;
        } else {
            // A string column is read back as stored, and a NULL column gives null.
            if (field.getType().getSimpleName().hashCode() == STRING_HASHCODE) {
                String value = cursor.getString(cursor.getColumnIndex(field.getName()));
                try {
                    field.set(object, value);
                } catch (Exception e) {
                }
                isKnow = true;
            }
            if (sqlType.hashCode() == "integer".hashCode()) {
                // Integer columns are read with getInt and narrowed to the field's type; each
                // check below sets the field only when its type name matches.
                Integer value = cursor.getInt(cursor.getColumnIndex(field.getName()));
                try {
                    // The type name is lowercased so the primitive constants also match boxed
                    // names spelled the same way, such as Byte and Short. Character and Integer
                    // are matched by their own constants.
                    if (field.getType().getSimpleName().toLowerCase().hashCode() == CHAR_HASHCODE_1 || field.getType().getSimpleName().hashCode() == CHAR_HASHCODE_2) {
                        field.set(object, (char) value.intValue());
                    }
                    if (field.getType().getSimpleName().toLowerCase().hashCode() == BYTE_HASHCODE_1) {
                        field.set(object, value.byteValue());
                    }
                    if (field.getType().getSimpleName().toLowerCase().hashCode() == SHORT_HASHCODE_1) {
                        field.set(object, value.shortValue());
                    }
                    if (field.getType().getSimpleName().toLowerCase().hashCode() == INT_HASHCODE_1 || field.getType().getSimpleName().hashCode() == INT_HASHCODE_2) {
                        field.set(object, value.intValue());
                    }
                } catch (Exception e) {
                }
                isKnow = true;
            }
            if (field.getType().getSimpleName().hashCode() == "long".hashCode() || field.getType().getSimpleName().hashCode() == "Long".hashCode()) {
                // The long is read as text, because its column is varchar(25), and parsed back
                // into a Long.
                String strlong=cursor.getString(cursor.getColumnIndex(field.getName()));
                // A null stored value (a null Long) is read back as null.
                Long value=strlong == null ? null : Long.parseLong(strlong);
                try {
                    field.set(object, value);
                } catch (Exception e) {
                }
                isKnow = true;
            }
            if (sqlType.hashCode() == "float".hashCode()) {
                // Field.set unboxes the Float or Double into a primitive field when needed.
                Float value = cursor.getFloat(cursor.getColumnIndex(field.getName()));
                try {
                    field.set(object, value);
                } catch (Exception e) {
                }
                isKnow = true;
            }
            if (sqlType.hashCode() == "double".hashCode()) {
                Double value = cursor.getDouble(cursor.getColumnIndex(field.getName()));
                try {
                    field.set(object, value);
                } catch (Exception e) {
                }
                isKnow = true;
            }
            if (sqlType.hashCode() == "char(1)".hashCode()) {
                // 1 reads back as true, and any other value, including 0, reads back as false.
                Integer value = cursor.getInt(cursor.getColumnIndex(field.getName()));
                try {
                    field.set(object, value.intValue() == 1 ? true : false);
                } catch (Exception e) {
                }
                isKnow = true;
            }
            try {
                if (sqlType.hashCode() == "text".hashCode()) {
                    // The text column is split on commas, so an empty string or NULL gives an
                    // empty list.
                    String value = cursor.getString(cursor.getColumnIndex(field.getName()));
                    ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
                    Class<?> classTable = (Class<?>) parameterizedType.getActualTypeArguments()[0];
                    List<Object> list = new ArrayList<Object>();
                    if (value != null && value.length() > 0) {
                        // String elements are taken as they are. Any other comma-separated key is
                        // looked up by primary key in the element table, and keys that are not
                        // found add null entries.
                        String[] values = value.split(",");
                        for (String v : values) {
                            DataBaseTableColumn sqlField = field.getAnnotation(DataBaseTableColumn.class);
                            if (classTable.getSimpleName().hashCode() == STRING_HASHCODE) {
                                list.add(v);
                            } else if (sqlField != null && sqlField.Binding()) {
                                list.add(getDataBaseTable(v, classTable, object.getClass().getSimpleName()));
                            } else {
                                list.add(getDataBaseTable(v, classTable));
                            }
                        }
                    }
                    // A new list is always assigned, so a row with no stored elements still gets
                    // an empty, non-null list.
                    field.set(object, list);
                    isKnow = false;
                }
            } catch (Exception e) {
                isKnow = false;
            }
        }
        // getDataBaseTable does not use this return value.
        return isKnow;
    }

}
