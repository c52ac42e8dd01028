/*
 * Stores ShortcutData rows, each pairing a deviceId with an action and also carrying a folderId.
 * Callers can add, test, list and delete these rows. A shortcut is identified by its deviceId and
 * action pair. createShortcut refuses to add a second row for the same pair and assigns the next
 * id itself. ManageDeviceDao calls deleteShortcut with action 0 when it deletes a device whose
 * type is neither 10000 nor 10002.
 */
package com.norvidor.commonapp.db.dao;

import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.data.FolderData;
import com.norvidor.commonapp.db.data.ShortcutData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShortcutDataDao extends BaseDaoImpl<ShortcutData, Long> {

    public ShortcutDataDao(DatabaseHelper databaseHelper) throws SQLException {

        super(databaseHelper.getConnectionSource(), ShortcutData.class);
    }
    public ShortcutDataDao(ConnectionSource connectionSource, Class<ShortcutData> dataClass) throws SQLException {

        super(connectionSource, dataClass);
    }
    
    
    /**
     * Returns false and writes nothing when a row for this deviceId and action already exists.
     * Otherwise the new id is 1 for an empty table, or one more than the id of the last row
     * queryForAll returns: with rows listed as ids 1, 2 and 7, the new row gets 8.
     */
    public boolean createShortcut (long deviceId, long action) throws SQLException{
        
        boolean result=false;
        QueryBuilder<ShortcutData, Long> shortcutDb = queryBuilder();
        Where<ShortcutData, Long> device = shortcutDb.where();
        device.eq("deviceId", deviceId).and().eq("action", action);
        List<ShortcutData> shortcutList = shortcutDb.query();
        if (shortcutList.isEmpty()) {
            
            List<ShortcutData> all=new ArrayList<ShortcutData>();
            all.addAll(queryForAll());
            
            ShortcutData data = new ShortcutData();
            data.setDeviceId(deviceId);
            data.setAction(action);
            if (all.isEmpty()) {
                data.setId(1L);
            } else {
                ShortcutData itemData = all.get(all.size()-1);
                data.setId(itemData.getId()+1L);
            }
             
            // createOrUpdate is used because the id is set by hand; if a row with that id is
            // already present, it updates that row instead of inserting a new one.
            this.createOrUpdate(data);
            
            result=true;
        }
        
        
        return result;
        
    }
    
    /**
     * True when at least one row matches both deviceId and action.
     */
    public boolean shortcutExist (long deviceId, long action) throws SQLException{

        QueryBuilder<ShortcutData, Long> shortcutDb = queryBuilder();
        Where<ShortcutData, Long> device = shortcutDb.where();
        device.eq("deviceId", deviceId).and().eq("action", action);
        List<ShortcutData> shortcutList = shortcutDb.query();
        
        return !shortcutList.isEmpty();
    }
    
    public List<ShortcutData> queryShortByFolderId (long folderId) throws SQLException{
        QueryBuilder<ShortcutData, Long> shortcutDb = queryBuilder();
        Where<ShortcutData, Long> device = shortcutDb.where();
        device.eq("folderId", folderId);
        List<ShortcutData> shortcutList = shortcutDb.query();
        
        return shortcutList;
    }
    
    /**
     * Removes every row matching both deviceId and action in one DELETE.
     */
    public void deleteShortcut (long deviceId, long action) throws SQLException{
        DeleteBuilder<ShortcutData, Long> shortcutDb = deleteBuilder();
        Where<ShortcutData, Long> device = shortcutDb.where();
        device.eq("deviceId", deviceId).and().eq("action", action);
        shortcutDb.delete();

    }
    
    /**
     * Deletes, in one DELETE, all shortcuts whose folderId equals the folder's id.
     */
    public void deleteShortcutByFolderId (FolderData folder)  throws SQLException{
        DeleteBuilder<ShortcutData, Long> shortcutDb = deleteBuilder();
        Where<ShortcutData, Long> device = shortcutDb.where();
        device.eq("folderId", folder.getId());
        
        shortcutDb.delete();
    }
    
}
