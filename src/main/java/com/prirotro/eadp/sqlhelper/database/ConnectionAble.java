/*
 * Lets ConnectionHandler inject a SimpleSqlDao into its target before each call.
 */
package com.prirotro.eadp.sqlhelper.database;

import com.prirotro.eadp.sqlhelper.dbmapper.SimpleSqlDao;

public interface ConnectionAble {
    void setSimpleSqlDao(SimpleSqlDao simpleSqlDao);
}
