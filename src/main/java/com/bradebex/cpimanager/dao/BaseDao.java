package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.bradebex.cpimanager.common.MessageKeys;
import com.bradebex.cpimanager.entity.IEntity;
import com.bradebex.cpimanager.ormsqlite.DatabaseManager;
import com.bradebex.cpimanager.ormsqlite.DbHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base class cho các lớp mapping với database.
 * @param <T> database table object
 */
public class BaseDao<T extends IEntity> {

    /**
     * Kept only so writeToHistoryTable can reach HistorySynDao; it stays null if construction
     * failed.
     */
    private Context context;

    protected DbHelper dbHelper;

    protected Dao<T, Object> objectDao;

    private static BaseDao instance;

    protected TransactionManager transactionManager;

    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

    public void setTransactionManager(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    Class<T> dto;

    /**
     * dto is still null when getClassDao is called here, so subclasses should use the constructor
     * that takes the class.
     */
    public BaseDao(Context context){
        try
        {
            dbHelper = DatabaseManager.getInstance().getHelper(context);
            objectDao = (Dao<T, Object>) dbHelper.getClassDao(dto);
            transactionManager = dbHelper.getTransactionManager();
            this.context = context;

        }
        catch (RuntimeException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (SQLException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
    }

    public BaseDao(Context context, Class<T> dto){
        try
        {
            this.dto = dto;
            dbHelper = DatabaseManager.getInstance().getHelper(context);
            objectDao = (Dao<T, Object>) dbHelper.getClassDao(dto);
            transactionManager = dbHelper.getTransactionManager();
            this.context = context;

        }
        catch (RuntimeException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (SQLException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
    }
    /**
     * Hàm tạo mới 1 đối tượng vào database.
     * @param obj - Đối tượng cần lưu vào database
     */
    public int create(T obj) {

        try {
            return objectDao.create(obj);
        } catch (RuntimeException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        } catch (SQLException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        return 0;
    }

    /**
     * Hàm tạo mới danh sách đối tượng vào database
     * @param objList - List đối tượng lưu vào database
    **/
    public int create(List<T> objList) {

        try
        {
            for(T obj : objList){
                objectDao.create(obj);
            }
            return 1;
        }
        catch (RuntimeException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (SQLException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        return 0;
    }

    /**
     * Hàm cập nhật dữ liệu xuống database
     * @param obj - đối tượng cần cập nhật
     */
    public int update(T obj) {
        try{
            return objectDao.update(obj);
        } catch (RuntimeException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        } catch (SQLException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        return 0;
    }
    /**
     * Hàm tự động cập nhật và cập nhật dữ liệu xuống cơ sở dữ liệu.
     * Update when item is exists in database
     * Insert when item is not exits in database
     * @param obj - đối tượng cần cập nhật hoặc tạo mới
     */
    public int createOrUpdate(T obj) {
        try{
            return objectDao.createOrUpdate(obj).getNumLinesChanged();
        } catch (RuntimeException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        } catch (SQLException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        return 0;
    }
    /**
     * Delete an item in database by id.
     */
    public int delete(long id) {
        try {
            return objectDao.deleteById(id);
        }
        catch (RuntimeException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (SQLException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        return 0;
    }
    /**
     * Delete an item in database
     */
    public int delete(T obj) {
        try
        {
            return objectDao.delete(obj);
        }
        catch (RuntimeException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (SQLException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        return 0;
    }
    /**
     * Delete a list of item in database
     */
    public void deleteList(List<T> listT) {
        try{
            objectDao.delete(listT);
        }
        catch (NullPointerException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (RuntimeException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }catch (SQLException e) {
            Log.w(MessageKeys.PREF_NAME,e);
        }
    }

    public int deleteById(String tableName, String keyId, String id) {
        try {
            // tableName and keyId are formatted straight into SQL, so they must come from code
            // constants; only id is bound as a parameter.
            String sqlString = String.format("DELETE FROM %s", tableName);
            sqlString += String.format(" WHERE %s=?", keyId);
            objectDao.executeRaw(sqlString, id);
        } catch (RuntimeException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        } catch (SQLException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        // Always returns 0, whether or not rows were deleted.
        return 0;
    }

    /**
     * Get an item in database by id.
     */
    public T getById(Object id) {
        try
        {
            return objectDao.queryForId(id);
        }
        catch (RuntimeException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (SQLException e)
        {
            Log.w(MessageKeys.PREF_NAME,e);
        }
        catch (Exception e) {
            Log.w(MessageKeys.PREF_NAME,e);
        }

        return null;
    }

    /**
     * Hàm lấy đối tượng tương ứng với 1 lớp trong database
     *
     * @param cl - Tên lớp tương ứng với đối tượng cần lấy
     * @param id - id đối tượng
     * @return - 1 đối tượng tương ứng với lớp
     */
    public Object getByClass(Class<?> cl, long id) {
        try{
            Dao<?, Long> daoTemp = (Dao<?, Long>) dbHelper.getClassDao(cl);
            // Assumes the target class uses a Long id.
            return daoTemp.queryForId(id);
        }
        catch (RuntimeException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (SQLException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        return null;
    }

    /**
     * Returns the first match, or null when nothing matches or the query fails.
     */
    public T getByColumnId(Object valueId,  String columnWhere) {
        T result = null;
        try
        {
            QueryBuilder<T, Object> queryBuilder = objectDao.queryBuilder();
            queryBuilder.where().eq(columnWhere , valueId);
            result = queryBuilder.queryForFirst();

        }

        catch (NullPointerException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (RuntimeException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (SQLException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        return result;
    }

    /**
     * Check whether any item in database has the given value in a column
     * @param valueId - value to find
     * @param columnWhere - column name
     * @return true if an item is found, also when the query fails
     */
    public boolean isExists(long valueId,  String columnWhere) {
        List<T> listResult ;
        try
        {
            QueryBuilder<T, Object> queryBuilder = objectDao.queryBuilder();
            queryBuilder.where().eq(columnWhere , valueId);
            listResult = queryBuilder.query();
            return (listResult != null && listResult.size() != 0);

        }

        catch (NullPointerException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (RuntimeException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (SQLException e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        // Failure returns true, so an error counts as already existing and callers will skip an
        // insert.
        return true;
    }


    /**
     * Get all item in database
     */
    public List<T> getAll() {
        try {
            return objectDao.queryForAll();
        }
        catch (NullPointerException e){
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (RuntimeException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (SQLException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        // Returns null, not an empty list, on failure; callers must check for it.
        return null;
    }

    /**
     * Delete all items of the table, in batches of 500
     */
    public void deleteAll() {
        try {
            List<T> listT = objectDao.queryForAll();
            if (listT != null && listT.size() > 0) {
                List<T> tempList = new ArrayList<>();
                for (int i = 0; i < listT.size(); i++) {
                    // Rows are collected and deleted in groups of 500; for example, 1203 rows give
                    // deletes of 500, 500 and then 203 from the leftover check.
                    if ((i + 1) % 500 != 0) {
                        tempList.add(listT.get(i));
                    } else {
                        tempList.add(listT.get(i));
                        objectDao.delete(tempList);
                        Log.v(MessageKeys.PREF_NAME,"DELETE SUCCESS " + tempList.size());
                        tempList = new ArrayList();
                    }
                }
                if (tempList.size() > 0) {
                    objectDao.delete(tempList);
                    Log.v(MessageKeys.PREF_NAME,"DELETE SUCCESS " + tempList.size());
                }
            }

        }
        catch (NullPointerException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (RuntimeException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }catch (SQLException e) {
            Log.w(MessageKeys.PREF_NAME,e);
        }
    }

    /**
     * Close connection with database
     */
    public void onDestroy() {
        // Releases the shared helper; this DAO cannot be used afterwards because dbHelper becomes
        // null.
        OpenHelperManager.releaseHelper();
        dbHelper = null;
    }

    /**
     *  Replace the client object id with the new object id in the given table and field.
     *
     * @param oldObjectId, newObjectId, tableName, fieldName
     */
    public void updateObjectId(Long oldObjectId, Long newObjectId, String tableName, String fieldName) {
        // The SQL is built with String.format, so the table and field names must be constants and
        // the ids must be numbers; a null newObjectId writes the text "null", which SQL reads as
        // NULL.
        String query = "Update %s set %s = %s, client%s = NULL where client%s = %s";
        try {
            String strQuery = String.format(query, tableName, fieldName, newObjectId, fieldName, fieldName, oldObjectId);
            objectDao.updateRaw(strQuery);
        }
        catch (NullPointerException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (RuntimeException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }catch (SQLException e) {
            Log.w(MessageKeys.PREF_NAME,e);
        }
    }

    /**
     *  Replace the client object id with the new object id in the given table and field,
     *  only for rows of the given object type.
     *
     * @param oldObjectId, newObjectId, tableName, fieldName, objTypeName
     */
    public void updateObjectIdByObjType(Long oldObjectId, Long newObjectId, String tableName, String fieldName, String objTypeName) {
        // Only objTypeName is bound as a parameter; the other values are formatted into the text
        // as in updateObjectId.
        String query = "UPDATE %s SET %s = %s, client%s = NULL WHERE client%s = %s and objectType = ?";
        try {
            String strQuery = String.format(query, tableName, fieldName, newObjectId, fieldName, fieldName, oldObjectId);
            objectDao.updateRaw(strQuery, objTypeName);
        }
        catch (NullPointerException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (RuntimeException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }catch (SQLException e) {
            Log.w(MessageKeys.PREF_NAME,e);
        }
    }

    public void processUpdateDataSync(List<T> dataList) {
        try {
            ConnectionSource cs = dbHelper.getConnectionSource();

            // All rows are upserted in one transaction, so a thrown exception rolls back the whole
            // batch; errors that create and update only log and return 0 do not.
            TransactionManager.callInTransaction(cs, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (T bean : dataList) {
                        // Matches on the "id" column, so an incoming bean with the same id
                        // replaces the stored row.
                        T beanInDb = getByColumnId(bean.getId(), "id");
                        if (beanInDb == null) {
                            create(bean);
                        } else {
                            bean.setId(beanInDb.getId());
                            update(bean);
                        }
                    }
                    return null;
                }
            });
        }
        catch (NullPointerException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        catch (RuntimeException e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }catch (Exception e) {
            Log.w(MessageKeys.PREF_NAME,e);
        }
    }

    public List<T> getByIds(List<Long> ids){
        List<T> results = new ArrayList<>();
        // Null or empty input returns an empty list without touching the database.
        if(ids == null || ids.size() == 0){
            return results;
        }
        try {
            // Needs dto, so this fails and returns an empty list for DAOs built without a class.
            Dao<T, List<Long>> mainDao = dbHelper.getDao(dto);
            QueryBuilder<T, List<Long>> queryBuilder = mainDao.queryBuilder();
            queryBuilder.where().in("id", ids);
            results = queryBuilder.query();
        }catch (Exception e){
            Log.w(MessageKeys.PREF_NAME,e);
        }

        return results;
    }

    protected void writeToHistoryTable(long resultCode, int syncStatus, String tableName, String mobileCode, Long serverId){
        HistorySynDao historySynDao = HistorySynDao.getInstance(context);
        historySynDao.writeToHistoryTable(resultCode, syncStatus, tableName, mobileCode, serverId);
    }
}
