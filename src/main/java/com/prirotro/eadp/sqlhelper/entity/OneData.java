/*
 * Holds one table row's change logs in order and derives from them a single net operation to
 * apply: insert, update, delete or nothing. The net type is computed once in the constructor, so
 * the log list must not be empty, and a later call to setDevOptionLogs does not change
 * getOptionType. The row's column values, SQL types and CLOB data are set afterwards through
 * setters.
 */
package com.prirotro.eadp.sqlhelper.entity;

import java.util.List;
import java.util.Map;

public class OneData {
    /**
     * Operation names compared case-sensitively against DevOptionLog.getOptionType.
     */
    public final static String UPDATE = "update";
    public final static String INSERT = "insert";
    public final static String DELETE = "delete";


    /**
     * 同步数据变化
     */
    private List<DevOptionLog> devOptionLogs;
    /**
     * 库表
     */
    private String tableName;
    /**
     * id字段
     */
    private String idColumn;

    /**
     * 数据主键
     */
    private String dataId;

    /**
     * 最后执行操作
     */
    private String optionType;

    /**
     * 所有字段-当前值
     */
    private Map<String, Object> columnValueMap;

    /**
     * 所有字段-SQL类型
     */
    private Map<String, Integer> columnTypeMap;

    /**
     * clob字段
     */
    private Map<String, Object> clobColumnDataMap;

    public OneData(List<DevOptionLog> devOptionLogs, String tableName, String idColumn, String dataId) {
        this.devOptionLogs = devOptionLogs;
        this.tableName = tableName;
        this.idColumn = idColumn;
        this.dataId = dataId;
        this.optionType = theLastOptionType();
    }

    public List<DevOptionLog> getDevOptionLogs() {
        return devOptionLogs;
    }

    public void setDevOptionLogs(List<DevOptionLog> devOptionLogs) {
        this.devOptionLogs = devOptionLogs;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getIdColumn() {
        return idColumn;
    }

    public void setIdColumn(String idColumn) {
        this.idColumn = idColumn;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * 最新的一次变更类型
     */
    private String theLastOptionType() {
        // The last log is the latest change, so the constructor needs at least one log here.
        DevOptionLog lastOption = devOptionLogs.get(devOptionLogs.size() - 1);
        if (DELETE.equals(lastOption.getOptionType())) {
            // A row inserted and later deleted nets to nothing, shown as an empty string: [insert,
            // update, delete] gives "", while [update, delete] gives delete.
            return isHasInsert() ? "" : DELETE;
        } else if (UPDATE.equals(lastOption.getOptionType())) {
            // An update to a row inserted in the same history still needs the whole row added, so
            // [insert, update] gives insert, while [update, update] gives update.
            return isHasInsert() ? INSERT : UPDATE;
        } else {
            // Any other last type, such as insert, is returned unchanged.
            return lastOption.getOptionType();
        }
    }

    /**
     * 生命周期内是否有过新增
     */
    private boolean isHasInsert() {
        boolean isHasInsert = false;
        for (DevOptionLog expInfo : devOptionLogs) {
            if (INSERT.equals(expInfo.getOptionType())) {
                isHasInsert = true;
                break;
            }
        }
        return isHasInsert;
    }


    public String getOptionType() {
        return optionType;
    }

    public Map<String, Object> getColumnValueMap() {
        return columnValueMap;
    }

    public void setColumnValueMap(Map<String, Object> columnValueMap) {
        this.columnValueMap = columnValueMap;
    }

    public Map<String, Integer> getColumnTypeMap() {
        return columnTypeMap;
    }

    public void setColumnTypeMap(Map<String, Integer> columnTypeMap) {
        this.columnTypeMap = columnTypeMap;
    }

    public String getBeforeUpdateXml(){
        // Only a net update returns earlier data, taken from the first log in the history; every
        // other type returns null.
        if(this.optionType.equals(UPDATE)){
            return this.devOptionLogs.get(0).getBeforeUpdateData();
        } else{
            return  null;
        }
    }

    public Map<String, Object> getClobColumnDataMap() {
        return clobColumnDataMap;
    }

    public void setClobColumnDataMap(Map<String, Object> clobColumnDataMap) {
        this.clobColumnDataMap = clobColumnDataMap;
    }
}
