/*
 * Gives ORMLite access to the GoHomeData table, keyed by a Long id, through BaseDaoImpl. Rows are
 * found and removed by their sceneId column. SceneDataDao builds one of these on its own
 * connection source to drop a scene's entries when that scene is deleted. clearTable empties the
 * whole table inside one transaction.
 */
package com.norvidor.commonapp.db.dao;

import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.data.GoHomeData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GoHomeDataDao extends BaseDaoImpl<GoHomeData, Long> {

    public GoHomeDataDao(DatabaseHelper databaseHelper) throws SQLException {

        super(databaseHelper.getConnectionSource(), GoHomeData.class);
    }
    /**
     * Lets other DAOs, such as SceneDataDao, reuse the connection source they already hold.
     */
    public GoHomeDataDao(ConnectionSource connectionSource, Class<GoHomeData> dataClass) throws SQLException {

        super(connectionSource, dataClass);
    }
    
    /**
     * Removes every row whose sceneId equals the argument in one DELETE; when no row matches, the
     * table is left unchanged.
     */
    public void deleteBySceneId (long sceneId) throws SQLException {
        DeleteBuilder<GoHomeData, Long> sceneDb = deleteBuilder();
        Where<GoHomeData, Long> device = sceneDb.where();
        device.eq("sceneId", sceneId);
        sceneDb.delete();
    }
    
    
    /**
     * Copies the query result into a new list and returns true when at least one row has this
     * sceneId.
     */
    public boolean sceneExist (long id) throws SQLException{
        
        QueryBuilder<GoHomeData, Long> sceneDb = queryBuilder();
        Where<GoHomeData, Long> device = sceneDb.where();
        device.eq("sceneId", id);
        List<GoHomeData> res=new ArrayList<GoHomeData>();
        res.addAll(sceneDb.query());
                
        return !res.isEmpty();
    }
    
   
    
    /**
     * Loads all rows and deletes them one at a time within a single transaction, so an exception
     * thrown part way rolls the deletions back.
     */
    public void clearTable () throws SQLException {

        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    public Void call() throws Exception {
                        for ( GoHomeData item : GoHomeDataDao.this.queryForAll() ) {
                            
                            GoHomeDataDao.this.delete(item);
                        }

                        
                        return null;
                    }
                });
    }
    
}
