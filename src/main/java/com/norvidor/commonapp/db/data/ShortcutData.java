/*
 * ORMLite row for a shortcut. It is keyed by a code-assigned id, points at a device and an action,
 * and is filed under a folder, plus one in-memory switch state that the views fill in.
 */
package com.norvidor.commonapp.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A home-screen shortcut to a device (action 0) or to one of its sub remotes (action = sub id).
 */
@DatabaseTable
public class ShortcutData {

    /**
     * Primary key assigned by the code; ORMLite stores whatever value was set and does not
     * generate it.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private long deviceId;

    @DatabaseField
    private long action;

    @DatabaseField
    private long folderId;

    // Run-time switch state shown on the shortcut, not stored.
    public int switchState;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getAction() {
        return action;
    }

    public void setAction(long action) {
        this.action = action;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }
}
