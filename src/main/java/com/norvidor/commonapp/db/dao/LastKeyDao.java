/*
 * Gives ORMLite access to the LastKey table keyed by a Long id; it adds no queries of its own, so
 * callers use the inherited BaseDaoImpl methods.
 */
package com.norvidor.commonapp.db.dao;

import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.data.LastKey;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class LastKeyDao extends BaseDaoImpl<LastKey, Long> {

    public LastKeyDao(DatabaseHelper databaseHelper) throws SQLException {

        super(databaseHelper.getConnectionSource(), LastKey.class);
    }
    public LastKeyDao(ConnectionSource connectionSource, Class<LastKey> dataClass) throws SQLException {

        super(connectionSource, dataClass);
    }
}
