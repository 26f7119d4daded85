/*
 * Checked exception for setup errors, such as an unset database type.
 */
package com.prirotro.eadp.sqlhelper.database;

public class DataBaseException extends Exception {
    public DataBaseException() {

    }

    public DataBaseException(String message) {
        super(message);
    }
}
