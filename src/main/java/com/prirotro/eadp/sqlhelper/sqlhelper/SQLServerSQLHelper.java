/*
 * SQL Server dialect for the export: each later chunk of a large text column is appended by
 * casting both the column and an N-prefixed literal to nvarchar(max) and joining them with +.
 */
package com.prirotro.eadp.sqlhelper.sqlhelper;

import com.prirotro.eadp.sqlhelper.database.ResourceManager;
import com.prirotro.eadp.sqlhelper.entity.OneData;

/**
 * SQLSERVER
 */
public class SQLServerSQLHelper extends AbsSQLHelper {

    public SQLServerSQLHelper(ResourceManager resourceManager) {
        super(resourceManager);
    }

    /**
     * The N prefix makes the chunk a Unicode literal. dataBlock already has its quotes doubled, so
     * only the row id is escaped here.
     */
    @Override
    public String buildClobColumnUpdateSQL(String colName, String dataBlock, OneData oneData) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UPDATE ").append(oneData.getTableName()).
                append(" SET ").append(colName).append(" = cast(").append(colName).append(" as nvarchar(max)) + cast(N'")
                .append(dataBlock).append("' as nvarchar(max)) WHERE ").append(oneData.getIdColumn())
                .append(" = '").append(String.valueOf(oneData.getDataId()).replace("'", "''")).append("';");
        return stringBuilder.toString();
    }
}
