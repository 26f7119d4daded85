/*
 * MySQL variant that uses the generic SimpleDbImpl builders unchanged.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

public class MySQLDb extends SimpleDbImpl {

}
