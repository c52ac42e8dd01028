/*
 * Reads and deletes SceneTimerData rows by the scene they belong to; SceneDataDao calls
 * deleteTimerBySceneId while removing a scene.
 */
package com.norvidor.commonapp.db.dao;

import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.data.SceneTimerData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class SceneTimerDao extends BaseDaoImpl<SceneTimerData, Long> {

    public SceneTimerDao(DatabaseHelper databaseHelper) throws SQLException {

        super(databaseHelper.getConnectionSource(), SceneTimerData.class);
    }
    public SceneTimerDao(ConnectionSource connectionSource, Class<SceneTimerData> dataClass) throws SQLException {

        super(connectionSource, dataClass);
    }
    
    /**
     * Removes all timers of the scene in one DELETE; for a scene with no timers, the table stays
     * unchanged.
     */
    public void deleteTimerBySceneId (long sceneId) throws SQLException {
        DeleteBuilder<SceneTimerData, Long> sceneDb = deleteBuilder();
        Where<SceneTimerData, Long> device = sceneDb.where();
        device.eq("sceneId", sceneId);
        sceneDb.delete();
    }
    /**
     * Returns the scene's timers in whatever order the database yields them, or an empty list when
     * the scene has none.
     */
    public List<SceneTimerData>  queryTimerListBySceneId (long sceneId) throws SQLException{
        QueryBuilder<SceneTimerData, Long> device = queryBuilder();
        Where<SceneTimerData, Long> queryBuilder = device.where();
        queryBuilder.eq("sceneId", sceneId);
        return device.query();
        
    }
    
}
