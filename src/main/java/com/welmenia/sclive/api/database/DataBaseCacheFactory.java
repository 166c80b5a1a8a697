package com.welmenia.sclive.api.database;

import android.content.Context;

import java.util.List;

/**
 * Process-wide entry point to the cache database; every method delegates to DataBaseDao, and the
 * async forms report through DataBaseDaoAsyncCallBack.
 */
public class DataBaseCacheFactory {
	
	protected static String DB_NAME = "DataBaseCache";
	
	protected static int VERSION = 4;
	
	private DataBaseDao baseDao;
	
	private static DataBaseCacheFactory cacheFactory;
	
	/**
	 * Overrides are applied only for a non-empty name and a positive version; other values keep
	 * the defaults "DataBaseCache" and 4.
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
	 * Lazily creates one shared instance; with a null context before first creation it returns
	 * null. The check is not synchronized, so concurrent first calls may create two instances.
	 */
	public static DataBaseCacheFactory getInstance(Context context){
		if(cacheFactory == null && context !=null){
			cacheFactory = new DataBaseCacheFactory(context);
		}
		return cacheFactory;
	}
	
	/**
	 * DB_NAME and VERSION are not read here, so init must be called before anything reads them for
	 * it to have any effect.
	 */
	private DataBaseCacheFactory(Context context){
		baseDao = DataBaseDao.getInstance(context);
	}
	
	public boolean insert(Object Object){
		return baseDao.insert(Object);
	}
	
	public void insertAsync(DataBaseDaoAsyncCallBack callBack, Object Object){
		baseDao.insertAsync(callBack, Object);
	}
	
	public void insert(List<Object> Objects){
		baseDao.insert(Objects);
	}
	
	public void insertAsync(DataBaseDaoAsyncCallBack callBack, List<Object> Objects){
		baseDao.insertAsync(callBack, Objects);
	}
	
	public boolean delete( Object Object){
		return baseDao.delete(Object);
	}
	
	public void deleteAsync(DataBaseDaoAsyncCallBack callBack, Object Object){
		baseDao.deleteAsync(callBack, Object);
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
	
	/**
	 * Forwards to the two-argument deleteAsync overload, not to a deleteAll variant.
	 */
	public void deleteAllAsync(DataBaseDaoAsyncCallBack callBack, Class<?> classTable){
		baseDao.deleteAsync(callBack, classTable);
	}
	
	public boolean update(Object Object){
		return baseDao.update(Object);
	}
	
	public void updateAsync(DataBaseDaoAsyncCallBack callBack, Object Object){
		baseDao.updateAsync(callBack, Object);
	}
	
	public void update(List<Object> Objects){
		baseDao.update(Objects);
	}
	
	public void updateAsync(DataBaseDaoAsyncCallBack callBack, List<Object> Objects){
		baseDao.updateAsync(callBack, Objects);
	}
	
	public List<Object> getDataBaseTable(Class<?> classTable,String selection,String[] selectionArgs,String groupBy,String having,String orderBy){
		return baseDao.getDataBaseTable(classTable, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public void getDataBaseTableAsync(DataBaseDaoAsyncCallBack callBack, Class<?> classTable,String selection,String[] selectionArgs,String groupBy,String having,String orderBy){
		baseDao.getDataBaseTableAsync(callBack, classTable, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	/**
	 * Looks up a single row by its id in the table mapped from classTable.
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
