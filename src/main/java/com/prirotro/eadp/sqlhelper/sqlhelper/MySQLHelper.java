/*
 * MySQL dialect for the export: the statement that appends a later chunk of a large text column
 * uses CONCAT, adding the chunk to what earlier statements wrote.
 */
package com.prirotro.eadp.sqlhelper.sqlhelper;

import com.prirotro.eadp.sqlhelper.database.ResourceManager;
import com.prirotro.eadp.sqlhelper.entity.OneData;

public class MySQLHelper extends AbsSQLHelper {

    public MySQLHelper(ResourceManager resourceManager) {
        super(resourceManager);
    }

    /**
     * dataBlock arrives with its quotes already doubled; only the row id is escaped here.
     */
    @Override
    protected String buildClobColumnUpdateSQL(String colName, String dataBlock, OneData oneData) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UPDATE ").append(oneData.getTableName()).
                append(" SET ").append(colName).append(" = CONCAT(").append(colName).append(",'")
                .append(dataBlock).append("')").append(" WHERE ").append(oneData.getIdColumn())
                .append(" = '").append(String.valueOf(oneData.getDataId()).replace("'", "''")).append("';");
        return stringBuilder.toString();
    }
}
