/*
 * Holds one entity's table mapping as built by DBConfigUtils. It stores the table name, two
 * mirrored maps between property names and upper-cased column names, order-by entries, and a
 * descriptive text per field. The SQL builders read the table name and the property-to-column map.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class EntityConfig {

    private String tableName;//实体类对应表名称

    /**
     * TreeMap keeps its keys sorted, so a select-all column list follows property-name order.
     */
    private Map<String, String> fieldColumnMap = new TreeMap<>(); //实体类属性对应数据库列

    private Map<String, String> columnFieldMap = new TreeMap<>(); //数据库列对应实体类属性

    /**
     * Insertion order is kept and becomes the order of the order by clause.
     */
    private Map<String, String> orderColumn = new LinkedHashMap<>(); //排序列


    private Map<String, String> columnMeaning = new TreeMap<>(); //列对应意思

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Map<String, String> getFieldColumnMap() {
        return fieldColumnMap;
    }

    public void setFieldColumnMap(Map<String, String> fieldColumnMap) {
        this.fieldColumnMap = fieldColumnMap;
    }

    public Map<String, String> getColumnFieldMap() {
        return columnFieldMap;
    }

    public void setColumnFieldMap(Map<String, String> columnFieldMap) {
        this.columnFieldMap = columnFieldMap;
    }

    public Map<String, String> getOrderColumn() {
        return orderColumn;
    }

    public void setOrderColumn(Map<String, String> orderColumn) {
        this.orderColumn = orderColumn;
    }

    public Map<String, String> getColumnMeaning() {
        return columnMeaning;
    }

    public void setColumnMeaning(Map<String, String> columnMeaning) {
        this.columnMeaning = columnMeaning;
    }

    public String getMeaningByColumn(String columnName) {
        // The lookup is case-sensitive and stored column keys are upper-cased. An unknown column
        // returns an empty string, while a known column without a meaning returns null.
        String fieldName = getColumnFieldMap().get(columnName);
        if (fieldName == null) {
            return "";
        }
        return getColumnMeaning().get(fieldName);
    }
    public String getMeaningByFieldName(String fieldName) {

        return getColumnMeaning().get(fieldName);
    }

}
