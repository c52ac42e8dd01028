/*
 * ORMLite row tying a timer to its scene by sceneId, with an id the database generates on insert.
 */
package com.norvidor.commonapp.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A local timer of a scene; rows are removed with their scene.
 */
@DatabaseTable
public class SceneTimerData {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long sceneId;
}
