/*
 * SQLException subtype for table-mapping failures, with or without a message.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

import java.sql.SQLException;

/**
 * 表映射异常
 **/
public class TableMapException extends SQLException {
    public TableMapException() {
    }

    public TableMapException(String message) {
        super(message);
    }
}
