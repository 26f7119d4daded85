/*
 * Builds literal SQL INSERT and UPDATE statements from a table row held as a column-to-value map
 * plus a column-to-JDBC-type map. For each column a type predicate picks the formatting: strings,
 * dates, timestamps and booleans go through the given TypeConversion, and numbers are written as
 * their toString text. relUpdateData narrows a row to the columns whose values differ from a
 * before-update XML snapshot.
 */
package com.prirotro.eadp.sqlhelper.sqlhelper;

import com.prirotro.eadp.sqlhelper.dbmapper.TypeConversion;
import com.prirotro.eadp.sqlhelper.entity.OneData;
import com.prirotro.eadp.sqlhelper.utils.XmlUtils;

import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SQLUtils {
    /**
     * Delegates using the row's own table name, value map and type map.
     */
    public static  String makeInsertSql(OneData oneData, TypeConversion typeConversion) {
        return makeInsertSql(oneData.getTableName(), oneData.getColumnValueMap(), oneData.getColumnTypeMap(), typeConversion);
    }

    public static  String makeInsertSql(String tablename, Map<String, Object> columnValueMap, Map<String, Integer> columnTypeMap, TypeConversion typeConversion) {
        StringBuilder sql = new StringBuilder();
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // Columns and values are appended in the value map's iteration order, so each column lines
        // up with its value.
        for (Map.Entry<String, Object> columnDataMap : columnValueMap.entrySet()) {
            Object value = columnDataMap.getValue();
            String key = columnDataMap.getKey();
            // Every key needs an entry in columnTypeMap, because this lookup runs before the null
            // check and unboxing a missing entry throws NullPointerException even when the value
            // is null.
            int type = columnTypeMap.get(key);
            // Null values are dropped, so the column is left out of the statement instead of being
            // written as null.
            if (value == null) {
                continue;
            }
            if (isString(type)) {
                values.append(typeConversion.stringToString(value)).append(",");
            } else if (isNumber(type)) {
                // Numbers are appended by toString with no quoting.
                values.append(value).append(",");
            } else if (type == Types.DATE) {
                values.append(typeConversion.stringToDate(value)).append(",");
            } else if (type == Types.TIMESTAMP) {
                values.append(typeConversion.stringToDateTime(value)).append(",");
            } else if (type == Types.BIT || type == Types.BOOLEAN) {
                values.append(typeConversion.stringToBoolean(value)).append(",");
            } else {
                // 最后保险的处理方案
                values.append(typeConversion.stringToString(value)).append(",");
            }
            columns.append(key).append(",");
        }
        // Both builders end with one comma per kept column, so one character is cut from each; for
        // columns A and B, "A,B," becomes "A,B". When every value is null nothing is cut, and the
        // result is "INSERT INTO T() VALUES ();".
        if (columns.toString().endsWith(",")) {
            columns = new StringBuilder(columns.toString().substring(0, columns.length() - 1));
            values = new StringBuilder(values.toString().substring(0, values.length() - 1));
        }
        sql.append("INSERT INTO ").append(tablename).append("(").append(columns).append(") VALUES (").append(values).append(");");
        return sql.toString();
    }

    public static  String makeUpdateSql(OneData oneData, List<String> excludeColumns, TypeConversion typeConversion) {
        StringBuilder columns = new StringBuilder();
        Object dataId = oneData.getDataId();
        for (Map.Entry<String, Object> columnDataMap : oneData.getColumnValueMap().entrySet()) {
            Object value = columnDataMap.getValue();
            // The key is upper-cased before it is compared with the id column and the exclude
            // list, so those must hold upper-case names to match.
            String key = columnDataMap.getKey();
            //排除主键和自定义忽略字段
            if (key.toUpperCase().equals(oneData.getIdColumn()) || excludeColumns.contains(key.toUpperCase())) {
                continue;
            }
            // Unlike the insert, the type lookup runs only for columns that were not skipped, but
            // a missing entry still throws on unboxing.
            int type = oneData.getColumnTypeMap().get(key);
            if (value == null) {
                // Unlike the insert, a null value is written as key=null, so the column is cleared
                // rather than skipped.
                columns.append(key).append("=").append("null").append(",");//@todo notnullable?
                continue;
            }
            if (isString(type)) {
                columns.append(key).append("=").append(typeConversion.stringToString(value)).append(",");
            } else if (isNumber(type)) {
                columns.append(key).append("=").append(value).append(",");
            } else if (type == Types.DATE) {
                columns.append(key).append("=").append(typeConversion.stringToDate(value)).append(",");
            } else if (type == Types.TIMESTAMP) {
                columns.append(key).append("=").append(typeConversion.stringToDateTime(value)).append(",");
            } else if (type == Types.BIT || type == Types.BOOLEAN) {
                columns.append(key).append("=").append(typeConversion.stringToBoolean(value)).append(",");
            } else {
                // 最后保险的处理方案
                columns.append(key).append("=").append(typeConversion.stringToString(value)).append(",");
            }
        }
        if (columns.toString().endsWith(",")) {
            columns = new StringBuilder(columns.toString().substring(0, columns.length() - 1));
        }
        // If every column was skipped, an empty string is returned instead of an UPDATE with an
        // empty SET list.
        if (StringUtils.isBlank(columns.toString().trim())) {
            return "";
        }
        StringBuilder sql = new StringBuilder();
        // The id is always quoted as a string literal with single quotes doubled, so O'Neil
        // becomes 'O''Neil'; a null id becomes 'null'.
        sql.append("UPDATE ").append(oneData.getTableName()).append(" SET ")
                .append(columns)
                .append(" WHERE ").append(oneData.getIdColumn())
                .append(" = ").append("'").append(String.valueOf(dataId).replace("'", "''")).append("'")
                .append(";");
        return sql.toString();
    }

    /**
     * Only these six codes count as numeric; others such as SMALLINT or REAL take the string
     * branch.
     */
    public static boolean isNumber(int type) {
        return type == Types.INTEGER || type == Types.DECIMAL || type == Types.BIGINT || type == Types.DOUBLE || type == Types.NUMERIC || type == Types.FLOAT;
    }

    public static boolean isString(int type) {
        return type == Types.VARCHAR || type == Types.CHAR || type == Types.NCHAR || type == Types.NVARCHAR || type == Types.LONGNVARCHAR;
    }
    public static boolean isClob(int type) {
        return type == Types.CLOB || type == Types.NCLOB || type == Types.BLOB || type == Types.LONGVARCHAR;
    }
    /**
     * 获取要更新的字段 数据
     */
    public static Map<String,Object> relUpdateData(OneData oneData) {
        // Without a snapshot, whatever getColumnValueMap returns is handed back, and every column
        // counts as changed.
        String beforeUpdateXml = oneData.getBeforeUpdateXml();
        if (beforeUpdateXml == null) {
            return  oneData.getColumnValueMap();
        }
        // The snapshot's attributes are looked up under the same column names as the row.
        Map<String, Object> beforeUpdateData = XmlUtils.readXmlAttrib(beforeUpdateXml);
        Map<String, Object> relUpdateData = new LinkedHashMap<>();
        for (String columnName : oneData.getColumnValueMap().keySet()) {
            Object columnValue = oneData.getColumnValueMap().get(columnName);
            Object beforeDataValue = beforeUpdateData.get(columnName);
            // A column counts as changed when exactly one side is null; when both are null it is
            // left out.
            if((beforeDataValue == null && columnValue != null) || (columnValue == null && beforeDataValue != null)){
                relUpdateData.put(columnName,columnValue);
                continue;
            }
            // Non-null values are compared by toString text, so Integer 5 and the string "5" count
            // as equal; here columnValue cannot be null because the earlier check caught that
            // case.
            if (beforeDataValue != null && !StringUtils.equals(columnValue.toString(),beforeDataValue.toString())) {
                relUpdateData.put(columnName,columnValue);
            }
        }
        return relUpdateData;
    }
}
