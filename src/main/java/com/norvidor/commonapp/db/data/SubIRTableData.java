/*
 * ORMLite row and Serializable value for one virtual remote. It names its owning device by id and
 * carries a display name, a panel kind, an icon file name and a sort position. It has only getters
 * and setters, and the caller must choose the id before the row is created.
 */
package com.norvidor.commonapp.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One virtual remote under an RM device. The id is assigned by the code (highest id + 1) and is
 * also the action of RM shortcuts and the LastKey id.
 */
@DatabaseTable
public class SubIRTableData implements Serializable {

    /**
     * Fixed version so serialized copies keep deserializing while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Not generated: with id = true ORMLite stores the value as set, so an id never set is stored
     * as 0.
     */
    @DatabaseField(id = true)
    private long id;

    // ManageDevice id of the RM device this remote belongs to.
    @DatabaseField
    private long deviceId;

    @DatabaseField
    private String name;

    // Panel kind, see RmMenuActivity.toMenuActivity.
    @DatabaseField
    private int type;

    // Icon file name under IR_DATA_PATH/<mac>/.
    @DatabaseField
    private String icon;

    @DatabaseField
    private int order;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
