/*
 * Lazy singleton facade over one DataBaseDao, which it gets from the context passed on first use.
 * Every insert, delete, update and query call is forwarded unchanged to that DAO. Each operation
 * has a direct form and an Async form; the Async form takes a DataBaseDaoAsyncCallBack instead of
 * returning a value. The static name and version defaults can be overridden through init.
 */
package com.welmenia.sclive.api.database;

import android.content.Context;

import java.util.List;

public class DataBaseCacheFactory {
	
	/**
	 * Default database name and version, which init may replace. Being protected static, they are
	 * readable from other classes in this package.
	 */
	protected static String DB_NAME = "DataBaseCache";
	
	protected static int VERSION = 4;
	
	private DataBaseDao baseDao;
	
	private static DataBaseCacheFactory cacheFactory;
	
	/**
	 * Each value is replaced only if it is valid. For example, init(null, 5) keeps DB_NAME and
	 * sets VERSION to 5, while init("", 0) changes nothing.
	 */
	public static void init(String db_name,int version){
		if(db_name !=null && db_name.length() > 0){
			DB_NAME = db_name;
		}
		if(version > 0){
			VERSION = version;
		}
	}
	
	/**
	 * Only the first call with a non-null context creates the instance. Before that, a null
	 * context returns null; after that, the context argument is ignored.
	 */
	public static DataBaseCacheFactory getInstance(Context context){
		if(cacheFactory == null && context !=null){
			cacheFactory = new DataBaseCacheFactory(context);
		}
		return cacheFactory;
	}
	
	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private DataBaseCacheFactory(Context context){
		baseDao = DataBaseDao.getInstance(context);
	}
	
	public boolean insert(Object object){
		return baseDao.insert(object);
	}
	
	public void insertAsync(DataBaseDaoAsyncCallBack callBack, Object object){
		baseDao.insertAsync(callBack, object);
	}
	
	/**
	 * The list form returns nothing, unlike the single-object insert, which returns the DAO's
	 * boolean.
	 */
	public void insert(List<Object> objects){
		baseDao.insert(objects);
	}
	
	public void insertAsync(DataBaseDaoAsyncCallBack callBack, List<Object> objects){
		baseDao.insertAsync(callBack, objects);
	}
	
	public boolean delete( Object object){
		return baseDao.delete(object);
	}
	
	public void deleteAsync(DataBaseDaoAsyncCallBack callBack, Object object){
		baseDao.deleteAsync(callBack, object);
	}
	
	public boolean delete( Class<?> classTable,String whereClause,String[] whereArgs){
		return baseDao.delete(classTable, whereClause, whereArgs);
	}
	
	public void deleteAsync(DataBaseDaoAsyncCallBack callBack, Class<?> classTable,String whereClause,String[] whereArgs){
		baseDao.deleteAsync(callBack, classTable, whereClause, whereArgs);
	}
	
	public boolean deleteAll(Class<?> classTable){
		return baseDao.deleteAll(classTable);
	}
	
	public void deleteAllAsync(DataBaseDaoAsyncCallBack callBack, Class<?> classTable){
		// Forwards to the DAO's two-argument deleteAsync overload, which takes only the table
		// class.
		baseDao.deleteAsync(callBack, classTable);
	}
	
	public boolean update(Object object){
		return baseDao.update(object);
	}
	
	public void updateAsync(DataBaseDaoAsyncCallBack callBack, Object object){
		baseDao.updateAsync(callBack, object);
	}
	
	public void update(List<Object> objects){
		baseDao.update(objects);
	}
	
	public void updateAsync(DataBaseDaoAsyncCallBack callBack, List<Object> objects){
		baseDao.updateAsync(callBack, objects);
	}
	
	/**
	 * The selection, its arguments, grouping, having and ordering strings go to the DAO exactly as
	 * given. Rows come back as plain Objects for the caller to cast.
	 */
	public List<Object> getDataBaseTable(Class<?> classTable,String selection,String[] selectionArgs,String groupBy,String having,String orderBy){
		return baseDao.getDataBaseTable(classTable, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public void getDataBaseTableAsync(DataBaseDaoAsyncCallBack callBack, Class<?> classTable,String selection,String[] selectionArgs,String groupBy,String having,String orderBy){
		baseDao.getDataBaseTableAsync(callBack, classTable, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	/**
	 * Looks up a single row of classTable by id string; the caller casts the returned Object.
	 */
	public Object getDataBaseTable(String id,Class<?> classTable){
		return baseDao.getDataBaseTable(id, classTable);
	}
	
	public void getDataBaseTableAsync(DataBaseDaoAsyncCallBack callBack, String id, Class<?> classTable){
		baseDao.getDataBaseTableAsync(callBack, id, classTable);
	}
	
	public List<Object> getDataBaseTable( Class<?> classTable){
		return baseDao.getDataBaseTable(classTable);
	}
	
	public void getDataBaseTableAsync(DataBaseDaoAsyncCallBack callBack, Class<?> classTable){
		baseDao.getDataBaseTableAsync(callBack, classTable);
	}

}
