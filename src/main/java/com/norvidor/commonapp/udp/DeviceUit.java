/*
 * Looks up devices in the application's shared device list by MAC or by database id.
 */
package com.norvidor.commonapp.udp;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.data.ManageDevice;

public class DeviceUit { 
    /**
     * A linear scan returns the first device whose MAC string matches, or null when none does.
     * Both lookups lock on the class, so they never overlap.
     */
    public static synchronized ManageDevice getDeviceByMac(String deviceMac){
        for(int i = 0; i < RmtApplaction.allDeviceList.size(); i++){
            if(RmtApplaction.allDeviceList.get(i).getDeviceMac().equals(deviceMac)){
                return RmtApplaction.allDeviceList.get(i);
            }
        }
        return null;
    }
    
    /**
     * Same scan, comparing database ids; returns null when no device has the id.
     */
    public static synchronized ManageDevice getDeviceByDeviceId(long deviceId){
        for(int i = 0; i < RmtApplaction.allDeviceList.size(); i++){
            if(RmtApplaction.allDeviceList.get(i).getId() == deviceId){
                return RmtApplaction.allDeviceList.get(i);
            }
        }
        return null;
    }
}
