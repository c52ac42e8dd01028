/*
 * Gives ORMLite access to the OutHomeData table, keyed by a Long id. Rows are looked up and
 * deleted by their sceneId column. SceneDataDao creates one on its own connection source to remove
 * a scene's entries when the scene is deleted. clearTable empties the table inside a single
 * transaction.
 */
package com.norvidor.commonapp.db.dao;

import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.data.OutHomeData;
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

public class OutHomeDataDao extends BaseDaoImpl<OutHomeData, Long> {

    public OutHomeDataDao(DatabaseHelper databaseHelper) throws SQLException {

        super(databaseHelper.getConnectionSource(), OutHomeData.class);
    }
    /**
     * Used by other DAOs, such as SceneDataDao, that already hold a connection source and want
     * their deletes to share it.
     */
    public OutHomeDataDao(ConnectionSource connectionSource, Class<OutHomeData> dataClass) throws SQLException {

        super(connectionSource, dataClass);
    }
    
    /**
     * Removes every row whose sceneId matches in one DELETE; when nothing matches, nothing
     * changes.
     */
    public void deleteBySceneId (long sceneId) throws SQLException {
        DeleteBuilder<OutHomeData, Long> sceneDb = deleteBuilder();
        Where<OutHomeData, Long> device = sceneDb.where();
        device.eq("sceneId", sceneId);
        sceneDb.delete();
    }
    
    
    /**
     * Copies the query result into a new list and returns true when at least one row carries this
     * sceneId.
     */
    public boolean sceneExist (long id) throws SQLException{
        
        QueryBuilder<OutHomeData, Long> sceneDb = queryBuilder();
        Where<OutHomeData, Long> device = sceneDb.where();
        device.eq("sceneId", id);
        List<OutHomeData> res=new ArrayList<OutHomeData>();
        res.addAll(sceneDb.query());
                
        return !res.isEmpty();
    }
    
   
    
    /**
     * Reads all rows and deletes each one inside one transaction, so a failure part way rolls the
     * earlier deletions back.
     */
    public void clearTable () throws SQLException {

        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    public Void call() throws Exception {
                        for ( OutHomeData item : OutHomeDataDao.this.queryForAll() ) {
                            
                            OutHomeDataDao.this.delete(item);
                        }

                        
                        return null;
                    }
                });
    }
    
}
