/*
 * ORMLite-mapped scene row that is also Serializable. It holds a name, a background image file
 * name, a sort value and the folder the scene sits in. There is no logic: callers read and write
 * every column through plain getters and setters.
 */
package com.norvidor.commonapp.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A scene. The id is assigned by the code: the default scenes have ids 0 and 1.
 */
@DatabaseTable
public class SceneData implements Serializable {

    /**
     * Fixed so that serialized scenes stay readable as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key supplied by the code, not generated, so each scene needs a distinct id before it
     * is created.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String name;

    // Image file name under SCENE_ICON_PATH.
    @DatabaseField
    private String background;

    @DatabaseField
    private long order;

    @DatabaseField
    private long folderId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }
}
