/*
 * Oracle dialect for the export: it renders date and date-time values as to_date calls, each
 * pairing the formatted text with an Oracle format mask. It writes booleans as their plain text
 * and appends chunks of large text columns with the || operator.
 */
package com.prirotro.eadp.sqlhelper.sqlhelper;

import com.prirotro.eadp.sqlhelper.database.ResourceManager;
import com.prirotro.eadp.sqlhelper.entity.OneData;
import com.prirotro.eadp.sqlhelper.utils.StringUtil;

/**
 * 这是oracle的一个情况
 */
public class OracleSQLHelper extends AbsSQLHelper {

    public OracleSQLHelper(ResourceManager resourceManager) {
        super(resourceManager);
    }

    @Override
    public String stringToDate(Object date) {
       // The mask 'yyyy-mm-dd' tells Oracle how to parse the text produced by DATE_FORMAT.
       String dateStr = StringUtil.DATE_FORMAT.format(date);
        return "to_date('" + dateStr + "','yyyy-mm-dd')";
    }

    @Override
    public String stringToDateTime(Object dateTime) {
        String time = StringUtil.TIME_FORMAT.format(dateTime);
        // The mask 'yyyy-mm-dd hh24:mi:ss' reads hours on a 24-hour clock.
        return "to_date('" + time + "','yyyy-mm-dd hh24:mi:ss')";
    }

    @Override
    public String stringToBoolean(Object value) {
        // Written unquoted, as whatever toString returns.
        return value.toString();
    }

    /**
     * Uses the || concatenation operator; the chunk is already escaped and only the id is escaped
     * here.
     */
    @Override
    protected String buildClobColumnUpdateSQL(String colName, String dataBlock, OneData oneData) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UPDATE ").append(oneData.getTableName()).
                append(" SET ").append(colName).append(" = ").append(colName).append(" || '")
                .append(dataBlock).append("' WHERE ").append(oneData.getIdColumn())
                .append(" = '").append(String.valueOf(oneData.getDataId()).replace("'", "''")).append("';");
        return stringBuilder.toString();
    }
}
