/*
 * Turns change-log records (DevOptionLog) into a SQL script that replays inserts, updates and
 * deletes, then flags those logs as exported. makeSQLList writes a timestamp header and hands the
 * work to a fresh ExportSQL. ExportSQL loads the matching logs, groups them by table and row id,
 * and reads each row's current values and column types. It then emits a DELETE, INSERT or UPDATE
 * statement, plus extra UPDATE statements that write large text columns in chunks. Subclasses
 * supply only the dialect-specific statement that appends a later chunk. simpleSqlDao must be set
 * through its setter before any loading or export.
 */
package com.prirotro.eadp.sqlhelper.sqlhelper;

import com.prirotro.eadp.sqlhelper.database.ResourceManager;
import com.prirotro.eadp.sqlhelper.dbmapper.Condition;
import com.prirotro.eadp.sqlhelper.dbmapper.SimpleSqlDao;
import com.prirotro.eadp.sqlhelper.dbmapper.TypeConversion;
import com.prirotro.eadp.sqlhelper.entity.DevOptionLog;
import com.prirotro.eadp.sqlhelper.entity.OneData;
import com.prirotro.eadp.sqlhelper.ui.ProcessCallBack;
import com.prirotro.eadp.sqlhelper.utils.MethodUtil;
import com.prirotro.eadp.sqlhelper.utils.StringUtil;

import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 导出脚本的SQLHelper基类，涉及到多个地方的数据库操作
 */
public abstract class AbsSQLHelper implements TypeConversion, SQLHelper {

    /**
     * Supplies the map from upper-case table name to primary-key column (buildTables) and the
     * columns left out of UPDATE statements (excludeColumns).
     */
    protected ResourceManager resourceManager;

    /**
     * Keyed by the exact table name carried in the logs; a filter adds statements before and after
     * each non-delete row of its table. Static and mutable, so it is shared by every helper
     * instance.
     */
    public static Map<String, TableFilter> exportFilters = new HashMap<>();

    public static Set<String> notExportTableColumn = new HashSet<>();

    static {
        exportFilters.put("SYS_MODULE", new SysModuleFilter());
        notExportTableColumn.add("SYS_MODULE@@MODULESORT");
        notExportTableColumn.add("SYS_VERSION_MANAGEMENT@@INCLUDEMODULE");
        notExportTableColumn.add("SYS_GROUP@@MENU");
        notExportTableColumn.add("SYS_GROUP@@AUTHORITY");
        notExportTableColumn.add("SYS_GROUP@@BEANIDS");
        notExportTableColumn.add("SYS_MENU_MENUSTANDARD@@MENU");
    }

    /**
     * Set through setSimpleSqlDao, not the constructor; loading and exporting call it directly, so
     * it must be set first.
     */
    protected SimpleSqlDao simpleSqlDao;

    /**
     * 构造函数
     *
     * @param resourceManager
     */
    public AbsSQLHelper(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * 读取需要根据groupField来分组的记录
     *
     * @throws SQLException
     */
    public List<DevOptionLog> loadGroupDataList(String[] groupField) throws SQLException {
        return this.simpleSqlDao.queryGroupBySql(DevOptionLog.class, groupField);
    }

    /**
     * 将DevOptionLog转化成sql语句
     *
     * @param conditionDevOptionLogs
     * @param distinctConditionFields
     * @return
     * @throws SQLException
     */
    @Override
    public List<String> makeSQLList(List<DevOptionLog> conditionDevOptionLogs, String[] distinctConditionFields, ProcessCallBack processCallBack) throws SQLException {
        List<String> result = new ArrayList<>();
        String oneSQL = String.format("-- %s 导出 by SQLHelper", StringUtil.currentTimeString("yyyy-MM-dd HH:mm:ss"));
        result.add(oneSQL);
        // A new ExportSQL is built per call, so its column-type cache lasts for one export only.
        List<String> resultSql = new ExportSQL(conditionDevOptionLogs, distinctConditionFields).doExportSQL(processCallBack);
        result.addAll(resultSql);
        return result;
    }

    /**
     * 处理一些大字段
     *
     * @param oneData
     * @return
     * @throws SQLException
     */
    public List<String> createBlobUpdateSql(OneData oneData) throws SQLException {
        List<String> result = new ArrayList<>();
        Map<String, Object> clobColumnDataMap = oneData.getClobColumnDataMap();
        // Values that are neither a Clob nor a String produce no statement.
        for (String colName : clobColumnDataMap.keySet()) {
            Object obj = clobColumnDataMap.get(colName);
            if (obj instanceof Clob) {
                Clob clobColumnData = (Clob) obj;
                // Clob positions start at 1, so getSubString(1, length) reads the whole text,
                // which then passes through unicodeToString before chunking.
                String columnData = StringUtil.unicodeToString(clobColumnData.getSubString(1, (int) clobColumnData.length()));
                List<String> blobColumnResult = createOneColumnUpdateSql(columnData, colName, oneData);
                result.addAll(blobColumnResult);
            } else if (obj instanceof String) {
                String columnData = StringUtil.unicodeToString((String) obj);
                List<String> blobColumnResult = createOneColumnUpdateSql(columnData, colName, oneData);
                result.addAll(blobColumnResult);
            }
        }
        return result;
    }

    /**
     * @param columnData
     * @param colName
     * @param oneData
     * @return
     */
    public List<String> createOneColumnUpdateSql(String columnData, String colName, OneData oneData) {
        List<String> result = new ArrayList<>();
        // 按每段160个字符拆分，第一段直接赋值，后续各段追加到列上
        int nextLength = 160;
        long length = columnData.length();
        long forLength = length / nextLength;
        if (length % nextLength != 0) {
            forLength += 1;
        }
        for (int i = 0; i < forLength; i++) {
            int start = (i * nextLength), end = start + nextLength;
            if (end > columnData.length()) {
                end = columnData.length();
            }
            String dataBlock = columnData.substring(start, end);
            // Quotes are doubled after slicing, so chunk sizes count raw characters and an escaped
            // pair is never split across two statements.
            dataBlock = dataBlock.replace("'", "''");
            // The first chunk replaces the column's old value; each later chunk is appended to it,
            // so the statements must run in the order they are listed.
            if (i == 0) {
                String updateSQL = "UPDATE " + oneData.getTableName() + " SET " + colName + " = " + "'" + dataBlock + "' WHERE " + oneData.getIdColumn() + " = '" + quoteLiteral(oneData.getDataId()) + "';";
                result.add(updateSQL);
            } else {
                String updateSQL = this.buildClobColumnUpdateSQL(colName, dataBlock, oneData);
                result.add(updateSQL);
            }
        }
        return result;
    }

    /**
     * Receives a chunk whose quotes are already doubled; the statement must append it to the
     * column's current value in the row whose id column equals the data id.
     */
    protected abstract String buildClobColumnUpdateSQL(String colName, String dataBlock, OneData oneData);

    /**
     * Doubles single quotes so the text fits inside a '...' literal; null is returned unchanged.
     */
    private static String quoteLiteral(Object value) {
        return value == null ? null : value.toString().replace("'", "''");
    }

    public void setSimpleSqlDao(SimpleSqlDao simpleSqlDao) {
        this.simpleSqlDao = simpleSqlDao;
    }

    /**
     * 多表、多主键的导出操作
     */
    class ExportSQL {

        /**
         * Per-table cache of column name to column type code, filled on first use by queryTypeMap.
         */
        private Map<String, Map<String, Integer>> tableColumnsTypes = new HashMap<>();

        private List<DevOptionLog> conditions;

        /**
         * DevOptionLog property names whose non-null values on each condition object become
         * equality filters.
         */
        private String[] conditionProperties;


        public ExportSQL(List<DevOptionLog> conditions, String[] conditionProperties) {
            this.conditions = conditions;
            this.conditionProperties = conditionProperties;
        }

        /**
         * 这里将符合条件的记录导出SQL语句，并最后更新一下已导出的标记。
         *
         * @param processCallBack
         * @return
         * @throws SQLException
         */
        public List<String> doExportSQL(ProcessCallBack processCallBack) throws SQLException {
            List<DevOptionLog> devOptionLogs = loadDataList();
            final String appendChar = "@@";
            Map<String, List<DevOptionLog>> dataIdOptionTypeMap = MethodUtil.listToMapByPro(devOptionLogs, new String[]{"tableName", "dataId"}, appendChar);
            Map<String, String> tablesMap = resourceManager.buildTables();
            List<String> sqlList = new ArrayList<>();
            double i = 0;
            //根据tableName和dataId来分组，相同的tableName和dataId在一个分组内。
            for (Map.Entry<String, List<DevOptionLog>> entry : dataIdOptionTypeMap.entrySet()) {
                // i is a double, so the division yields a fraction; it is reported before each
                // group, so 4 groups report 0, 0.25, 0.5 and 0.75.
                processCallBack.processMessage("正在导出SQL文件", i / dataIdOptionTypeMap.size());
                String[] tableNameDataId = entry.getKey().split(appendChar);
                List<DevOptionLog> dataIdDevOptionLog = entry.getValue();
                String tableName = tableNameDataId[0];
                String dataId = tableNameDataId[1];
                // The key map is indexed by upper-case name; an unknown table gives null, which
                // makeOneData rejects for non-delete rows.
                String idColumn = tablesMap.get(tableName.toUpperCase());
                OneData oneData = makeOneData(dataIdDevOptionLog, tableName, idColumn, dataId);
                // A delete needs neither the row's current data nor the table filter.
                if (OneData.DELETE.equals(oneData.getOptionType())) {
                    String deleteSQL = String.format("DELETE FROM %s WHERE %s= '%s';", oneData.getTableName(), oneData.getIdColumn(), quoteLiteral(oneData.getDataId()));
                    sqlList.add(deleteSQL);
                } else {
                    TableFilter tableFilter = exportFilters.get(oneData.getTableName());
                    if (tableFilter != null) {
                        // Filter statements go before the row's own statements; the filter
                        // receives the DAO, the outer helper and this exporter.
                        sqlList.addAll(tableFilter.beforeExport(oneData, simpleSqlDao, AbsSQLHelper.this, this));
                    }
                    List<String> sqlListTemp = makeUpdateAndInsertSQL(oneData);
                    sqlList.addAll(sqlListTemp);
                    if (tableFilter != null) {
                        sqlList.addAll(tableFilter.afterExport(oneData));
                    }
                }
                i++;
            }
            //更新导出的状态。
            updateExportStatus();
            // The logs are flagged by the call above only after every group has produced its
            // statements; an exception in any group leaves all of them unflagged.
            return sqlList;
        }

        /**
         * 加载符合条件数据。
         *
         * @return
         * @throws SQLException
         */
        public List<DevOptionLog> loadDataList() throws SQLException {
            List<DevOptionLog> result = new ArrayList<>();
            for (DevOptionLog optionLogCondition : conditions) {
                // Each condition runs its own query and the results are concatenated, so a log
                // matching two conditions appears twice.
                List<DevOptionLog> tempOptionLog = simpleSqlDao.queryBeanList(DevOptionLog.class, createSQLCondition(optionLogCondition));
                result.addAll(tempOptionLog);
            }
            // Sorts oldest first by optionTime; Collections.sort is stable, so logs with equal
            // times keep their query order.
            Collections.sort(result, new Comparator<DevOptionLog>() {
                @Override
                public int compare(DevOptionLog expInfo, DevOptionLog target) {
                    return expInfo.getOptionTime().compareTo(target.getOptionTime());
                }
            });
            return result;
        }

        /**
         * 创建查询条件。
         *
         * @param optionLogCondition
         * @return
         */
        private List<Condition> createSQLCondition(DevOptionLog optionLogCondition) {
            List<Condition> conditions = new ArrayList<>();
            for (String property : conditionProperties) {
                Object value = MethodUtil.getProperty(optionLogCondition, property);
                // Null properties are skipped, so fields left unset on a condition do not narrow
                // the query.
                if (value != null) {
                    conditions.add(new Condition(property, Condition.EQ, value));
                }
            }
            return conditions;
        }


        public Map<String, Integer> queryTypeMap(String tableName) throws SQLException {
            Map<String, Integer> columnNameTypeMap = tableColumnsTypes.get(tableName);
            if (columnNameTypeMap == null) {
                // The condition 1<>1 matches no rows, so the query only yields column metadata,
                // which is then cached for later rows of the same table.
                String sql = String.format("select * from %s where 1<>1", tableName);
                columnNameTypeMap = simpleSqlDao.queryMetaInfo(sql);
                tableColumnsTypes.put(tableName, columnNameTypeMap);
            }
            return columnNameTypeMap;
        }

        /**
         * 一条数据对应多条操作记录，这里需要使用对应的类型来进行构建SQL
         *
         * @param oneData
         * @return
         * @throws SQLException
         */
        public List<String> makeUpdateAndInsertSQL(OneData oneData) throws SQLException {
            List<String> result = new ArrayList<>();
            String sql = null;
            // Operation types other than INSERT and UPDATE add no main statement, but large-text
            // statements for the row still follow.
            if (OneData.INSERT.equals(oneData.getOptionType())) {
                sql = SQLUtils.makeInsertSql(oneData, AbsSQLHelper.this);
                result.add(sql);
            } else if (OneData.UPDATE.equals(oneData.getOptionType())) {
                List<String> excludeColumns = resourceManager.excludeColumns();
                sql = SQLUtils.makeUpdateSql(oneData, excludeColumns, AbsSQLHelper.this);
                result.add(sql);
            }
            // Chunk statements come after the INSERT or UPDATE, so the row already exists when the
            // first chunk overwrites the column.
            if (oneData.getClobColumnDataMap().size() > 0) {
                List<String> blobColumnResult = AbsSQLHelper.this.createBlobUpdateSql(oneData);
                result.addAll(blobColumnResult);
            }
            return result;
        }

        /**
         * @param devOptionLogsTemp
         * @return
         * @throws SQLException
         */
        public OneData makeOneData(List<DevOptionLog> devOptionLogsTemp, String tableName, String idColumn, String dataId) throws SQLException {
            OneData oneData = new OneData(devOptionLogsTemp, tableName, idColumn, dataId);
            if (!OneData.DELETE.equals(oneData.getOptionType())) {
                // Only non-delete rows need the key column, because their current values are read
                // back by id.
                if (idColumn == null) {
                    throw new SQLException("未找到表的主键配置: " + tableName);
                }
                String selectDataMapSQL = String.format("select * from %s where %s= '%s'", oneData.getTableName(), oneData.getIdColumn(), quoteLiteral(oneData.getDataId()));
                // Values come from the database's current row, not from the logs, so the script
                // carries each row as it is now.
                Map<String, Object> dataMap = simpleSqlDao.queryDataMap(selectDataMapSQL);
                Map<String, Integer> columnTypeMap = queryTypeMap(oneData.getTableName());
                oneData.setColumnTypeMap(columnTypeMap);
                List<String> fieldList = new ArrayList<>();
                Map<String, Object> clobColumnDataMap = new LinkedHashMap<String, Object>();
                Map<String, Object> nativeColumnDataMap = new LinkedHashMap<String, Object>();
                for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
                    Object value = entry.getValue();
                    String key = entry.getKey();
                    // Null columns go into neither map and so appear in no generated statement.
                    if (value == null) {
                        continue;
                    }
                    //不需要update的列。
                    if (OneData.UPDATE.equals(oneData.getOptionType()) && notExportTableColumn.contains(tableName + "@@" + key)) {
                        continue;
                    }
                    Integer columnType = columnTypeMap.get(key);
                    // Large-text columns are set aside and written later by createBlobUpdateSql in
                    // chunks.
                    if (SQLUtils.isClob(columnType)) {
                        clobColumnDataMap.put(key, value);
                    } else {
                        nativeColumnDataMap.put(key, value);
                    }
                }
                oneData.setColumnValueMap(nativeColumnDataMap);
                oneData.setClobColumnDataMap(clobColumnDataMap);
            }
            // 这个地方是用来维护数据之间的引用关系。
            if (OneData.UPDATE.equals(oneData.getOptionType())) {
                // For UPDATE rows, the column values are replaced by what SQLUtils.relUpdateData
                // returns.
                Map<String, Object> relUpdateData = SQLUtils.relUpdateData(oneData);
                oneData.setColumnValueMap(relUpdateData);
            }
            return oneData;
        }

        /**
         * 将符合条件的操作日志标记为已导出。
         *
         * @return
         * @throws SQLException
         */
        private Integer updateExportStatus() throws SQLException {
           // Sums the row counts of every update. Each condition is reapplied, so every log it
           // matches gets isExport set to "1".
           Integer result = 0;
            for (DevOptionLog optionLogCondition : conditions) {
                Map<String, Object> updateProperty = new HashMap<>();
                updateProperty.put("isExport", "1");
                result += simpleSqlDao.updateBean(DevOptionLog.class, updateProperty, createSQLCondition(optionLogCondition));
            }
            return result;
        }

    }

}
