/*
 * Deletes and lists SceneContentData rows by the scene or the device they refer to, using ORMLite
 * query and delete builders. SceneDataDao calls deleteSceneContentBySceneId when a scene is
 * removed. querySceneContentBySceneId returns a scene's entries sorted by their stored order.
 */
package com.norvidor.commonapp.db.dao;

import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.data.SceneContentData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class SceneContentDataDao extends BaseDaoImpl<SceneContentData, Long> {

    public SceneContentDataDao(DatabaseHelper databaseHelper) throws SQLException {

        super(databaseHelper.getConnectionSource(), SceneContentData.class);
    }
    public SceneContentDataDao(ConnectionSource connectionSource, Class<SceneContentData> dataClass) throws SQLException {

        super(connectionSource, dataClass);
    }
    
    /**
     * Drops all content rows of one scene in a single DELETE.
     */
    public void deleteSceneContentBySceneId (long sceneId) throws SQLException {
        DeleteBuilder<SceneContentData, Long> sceneDb = deleteBuilder();
        Where<SceneContentData, Long> device = sceneDb.where();
        device.eq("sceneId", sceneId);
        sceneDb.delete();
    }
    
    /**
     * Removes every content row that refers to the given deviceId, whichever scene it belongs to.
     */
    public void deleteSceneContentByDeviceId (long deviceId) throws SQLException {
        DeleteBuilder<SceneContentData, Long> sceneDb = deleteBuilder();
        Where<SceneContentData, Long> device = sceneDb.where();
        device.eq("deviceId", deviceId);
        sceneDb.delete();
    }
    
    public List<SceneContentData> querySceneContentBySceneId (long sceneId) throws SQLException{
        QueryBuilder<SceneContentData, Long> sceneDb = queryBuilder();
        Where<SceneContentData, Long> buildable = sceneDb.where();
        buildable.eq("sceneId", sceneId);
        // Sorting ascending on the order column returns rows with order 1, 2 and 3 in that
        // sequence, whatever order they were inserted in.
        sceneDb.orderBy("order", true);
        
        return sceneDb.query();
    }
}
