/*
 * Table filter that looks at a row before it is exported. When the row is an insert with a
 * non-null MODULESORT value, it reads the SYS_MODULE_SORT row with that id and returns an INSERT
 * statement for that row. afterExport contributes nothing.
 */
package com.prirotro.eadp.sqlhelper.sqlhelper;

import com.prirotro.eadp.sqlhelper.dbmapper.SimpleSqlDao;
import com.prirotro.eadp.sqlhelper.entity.OneData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SysModuleFilter  implements TableFilter{
    @Override
    public List<String> beforeExport(OneData oneData, SimpleSqlDao simpleSqlDao, AbsSQLHelper sqlHelper, AbsSQLHelper.ExportSQL exportSQL) throws SQLException {
        Map<String, Object> columnValueMap = oneData.getColumnValueMap();
        Object moduleSortId = columnValueMap.get("MODULESORT");
        ArrayList<String> arrayList = new ArrayList<>(0);
        // Updates and rows without MODULESORT get an empty list.
        if (OneData.INSERT.equals(oneData.getOptionType()) && moduleSortId != null) {
            String sysModuleSort = "SYS_MODULE_SORT";
            // escape quotes so the id cannot break out of the literal
            String sql = "select * from " + sysModuleSort + " where id = '" + moduleSortId.toString().replace("'", "''") + "'";
            Map<String, Object> dataMap = simpleSqlDao.queryDataMap(sql);
            // Column types come from the export helper, so the generated insert follows the same
            // type-driven formatting as ordinary rows.
            Map<String, Integer> queryTypeMap = exportSQL.queryTypeMap(sysModuleSort);
            // sqlHelper is passed in as the TypeConversion that formats each value.
            String oneInsertSql = SQLUtils.makeInsertSql(sysModuleSort, dataMap, queryTypeMap, sqlHelper);
            arrayList.add(oneInsertSql);
        }
        return arrayList;
    }

    @Override
    public List<String> afterExport(OneData oneData) {
        return new ArrayList<>(0);
    }
}
