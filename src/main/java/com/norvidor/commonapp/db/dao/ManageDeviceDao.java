/*
 * Reads ManageDevice rows through ORMLite and, when deleting them, also removes the files and
 * dependent rows that belong to each device. Lookups filter on the deviceMac and deviceType
 * columns, and the type queries test fixed codes. deleteDevice removes the device row, its icon
 * and its IR data under the Settings paths. It then removes either its SubIRTableData entries
 * (types 10000 and 10002) or its shortcut with action 0, and finally its DeviceRelate row, all in
 * one transaction. clearTable runs that same cleanup for every device.
 */
package com.norvidor.commonapp.db.dao;

import android.content.Context;

import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.data.DeviceRelateData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.ShortcutData;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ManageDeviceDao extends BaseDaoImpl<ManageDevice, Long> {

    public ManageDeviceDao(DatabaseHelper databaseHelper) throws SQLException {

        super(databaseHelper.getConnectionSource(), ManageDevice.class);
    }
    public ManageDeviceDao(ConnectionSource connectionSource, Class<ManageDevice> dataClass) throws SQLException {

        super(connectionSource, dataClass);
    }
    
    /**
     * Returns the first row whose deviceMac equals mac, or null when none matches; if several rows
     * share a MAC, only the first one the query returns is used.
     */
    public ManageDevice getDeviceByMac (String mac) throws SQLException{
        
        QueryBuilder<ManageDevice, Long> roomDB = queryBuilder();
        Where<ManageDevice, Long> where = roomDB.where();
        
        where.eq("deviceMac", mac);
        List<ManageDevice> deviceList = roomDB.query();
        ManageDevice device = null;
        if (deviceList.size() > 0) {
            device = deviceList.get(0);
        }
        
        return device;

    }
    
    /**
     * Matches rows whose deviceType is 0, 10001 or 10016; the chained or() calls join the three
     * equality tests into one condition.
     */
    public List<ManageDevice> querySp() throws SQLException{
        
        QueryBuilder<ManageDevice, Long> roomDB = queryBuilder();
        Where<ManageDevice, Long> where = roomDB.where();

        where.eq("deviceType", 0)
        .or()
        .eq("deviceType", 10001)
        .or()
        .eq("deviceType", 10016)
        ;
        
        
        
        List<ManageDevice> deviceList = roomDB.query();

        return deviceList;

    }
    
    /**
     * Matches deviceType 10000 or 10002, the same two codes for which deleteDevice removes
     * SubIRTableData entries.
     */
    public List<ManageDevice> queryRm() throws SQLException{
        
        QueryBuilder<ManageDevice, Long> roomDB = queryBuilder();
        Where<ManageDevice, Long> where = roomDB.where();
        
        where.eq("deviceType", 10000)
        .or()
        .eq("deviceType", 10002)
        ;
        
        
        
        List<ManageDevice> deviceList = roomDB.query();
        
        return deviceList;
        
    }
    
    /**
     * Returns every row with exactly the given deviceType, or an empty list.
     */
    public List<ManageDevice> getDeviceList (int devicetype) throws SQLException{
        
        QueryBuilder<ManageDevice, Long> roomDB = queryBuilder();
        Where<ManageDevice, Long> where = roomDB.where();
        
        where.eq("deviceType", devicetype );

        List<ManageDevice> deviceList = roomDB.query();

        return deviceList;

    }
    
    /**
     * Both bounds are exclusive: types 1 and 9999 match, while 0 and 10000 do not.
     */
    public List<ManageDevice> getV1Device () throws SQLException{
        
        QueryBuilder<ManageDevice, Long> roomDB = queryBuilder();
        Where<ManageDevice, Long> where = roomDB.where();
        
        where.lt("deviceType", 10000)
        .and()
        .gt("deviceType", 0);
        
        List<ManageDevice> deviceList = roomDB.query();
        
        return deviceList;
        
    }
    
    /**
     * The BitmapUtils instance is fetched before the transaction starts so that the loop can evict
     * each sub device's icon path from its cache.
     */
    public void deleteDevice (final Context context,final ManageDevice device ) throws SQLException {
        final BitmapUtils bmu=BitMapHelpUnit.getBitmapUtils(context);
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    public Void call() throws Exception {       
                            
                        // The row is removed by id first; the paths built below still work because
                        // they use the MAC held in the passed object.
                        ManageDeviceDao.this.deleteById(device.getId());
                        File f=new File(Settings.DEVICE_ICON_PATH+File.separator+
                                    device.getDeviceMac()+".png");
                            FileUtils.deleteFile(f);
                            FileUtils.deleteFile(new File(Settings.IR_DATA_PATH+File.separator+device
                                        .getDeviceMac()));
                           
                            
                            // For types 10000 and 10002, each SubIRTableData icon lives under the
                            // device's IR data folder, so its path is cleared from the bitmap
                            // cache before the sub device is deleted. Other types only lose their
                            // shortcut with action 0.
                            if (device.getDeviceType() ==10000||
                                        device.getDeviceType() ==10002){
                                    // Built on the same connection source, so its deletes run on
                                    // the connection this transaction uses.
                                    SubIRTableDataDao subHld=new SubIRTableDataDao(connectionSource, SubIRTableData.class);
                                List<SubIRTableData>list = subHld.queryRmSubDeviceByDeviceId(device.getId());
                                for ( SubIRTableData subIRTableData : list ) {
                                     String path = Settings.IR_DATA_PATH + File.separator
                                                + device.getDeviceMac() + File.separator+subIRTableData.getIcon();
                                        
                                        bmu.clearCache(path);
                                    subHld.deleteRmSubDevice(device,subIRTableData);
                                }
                            }else {
                                ShortcutDataDao sch = new ShortcutDataDao(connectionSource, ShortcutData.class);
                                sch.deleteShortcut(device.getId(), 0);
                            }
                            
                            // The DeviceRelate row is deleted by the device's own id.
                            DeviceRelateDao dhh=new DeviceRelateDao(connectionSource, DeviceRelateData.class);
                            dhh.deleteById(device.getId());
                            
                        return null;
                    }
                });
        
        
    }
    
   
    
    /**
     * Sends each device through deleteDevice, so its files, sub entries, shortcuts and relate rows
     * are cleared along with the device rows; the context is passed on for the bitmap cache.
     */
    public void clearTable (final Context context) throws SQLException {

        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    public Void call() throws Exception {
                        for ( ManageDevice item : ManageDeviceDao.this.queryForAll() ) {
                            
                            ManageDeviceDao.this.deleteDevice(context,item);
                        }

                        
                        return null;
                    }
                });
    }
    
    
}
