/*
 * Hook for tables needing extra SQL around a row's export: each method returns statements to add,
 * possibly none.
 */
package com.prirotro.eadp.sqlhelper.sqlhelper;

import com.prirotro.eadp.sqlhelper.dbmapper.SimpleSqlDao;
import com.prirotro.eadp.sqlhelper.entity.OneData;

import java.sql.SQLException;
import java.util.List;

public interface TableFilter {
    List<String> beforeExport(OneData oneData, SimpleSqlDao simpleSqlDao, AbsSQLHelper sqlHelper, AbsSQLHelper.ExportSQL exportSQL) throws SQLException ;
    List<String> afterExport(OneData oneData);

}
