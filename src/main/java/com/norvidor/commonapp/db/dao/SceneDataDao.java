/*
 * Manages SceneData rows and extends a scene's removal to every row tied to it.
 * deleteSceneBySceneId deletes the background image file and the scene row. It then deletes the
 * scene's content, timer, OutHomeData and GoHomeData rows through DAOs built on this DAO's
 * connection source. deleteSceneByFolderId applies that cleanup to each scene in a folder, and
 * clearTable applies it to every scene inside one transaction.
 */
package com.norvidor.commonapp.db.dao;

import android.util.Log;

import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.data.FolderData;
import com.norvidor.commonapp.db.data.GoHomeData;
import com.norvidor.commonapp.db.data.OutHomeData;
import com.norvidor.commonapp.db.data.SceneContentData;
import com.norvidor.commonapp.db.data.SceneData;
import com.norvidor.commonapp.db.data.SceneTimerData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SceneDataDao extends BaseDaoImpl<SceneData, Long> {

    public SceneDataDao(DatabaseHelper databaseHelper) throws SQLException {

        super(databaseHelper.getConnectionSource(), SceneData.class);
    }
    public SceneDataDao(ConnectionSource connectionSource, Class<SceneData> dataClass) throws SQLException {

        super(connectionSource, dataClass);
    }
    
    /**
     * Returns every scene whose folderId matches, or an empty list.
     */
    public List<SceneData> querySceneByFolderId (long folderId) throws SQLException{
        QueryBuilder<SceneData, Long> sceneDb = queryBuilder();
        Where<SceneData, Long> buildable = sceneDb.where();
        buildable.eq("folderId", folderId);
        
        return sceneDb.query();
    }
    
    /**
     * Opens no transaction itself, so each scene's cleanup runs as separate statements unless the
     * caller wraps the call in one.
     */
    public void deleteSceneByFolderId (FolderData folder)throws SQLException{
        List<SceneData> list=querySceneByFolderId(folder.getId());
        
        for ( SceneData sceneData : list ) {
            
            deleteSceneBySceneId(sceneData);
        }
    }
    
    /**
     * The background file path joins SCENE_ICON_PATH with the stored background name. Dependent
     * rows are then removed by the scene id, and each helper DAO reuses connectionSource, so its
     * deletes run on any transaction already open on that source.
     */
    public void deleteSceneBySceneId (SceneData sceneData) throws SQLException{
        Log.e("sceneData_ID", sceneData.getId()+"");
        File f=new File(Settings.SCENE_ICON_PATH + File.separator + sceneData.getBackground());
        
        FileUtils.deleteFile(f);
        
        deleteById(sceneData.getId());
        
        SceneContentDataDao sch=new SceneContentDataDao(connectionSource, SceneContentData.class);
        sch.deleteSceneContentBySceneId(sceneData.getId());
        
        SceneTimerDao sen=new SceneTimerDao(connectionSource, SceneTimerData.class);
        sen.deleteTimerBySceneId(sceneData.getId());
        
        OutHomeDataDao ohd=new OutHomeDataDao(connectionSource, OutHomeData.class);
        ohd.deleteBySceneId(sceneData.getId());
        
        GoHomeDataDao ghd=new GoHomeDataDao(connectionSource, GoHomeData.class);
        ghd.deleteBySceneId(sceneData.getId());
    }
    
    /**
     * Loads all scenes and runs the full cleanup for each one within a single transaction.
     */
    public void clearTable () throws SQLException {

        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    public Void call() throws Exception {
                        for ( SceneData item : SceneDataDao.this.queryForAll() ) {
                            
                            SceneDataDao.this.deleteSceneBySceneId(item);
                        }

                        
                        return null;
                    }
                });
    }
    
}
