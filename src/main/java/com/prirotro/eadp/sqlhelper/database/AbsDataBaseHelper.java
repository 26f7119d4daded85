/*
 * Implements the trigger-based change history shared by the database-specific helpers. It checks
 * for the history table and creates it, drops the existing plugin triggers, then builds triggers
 * for each configured business table from SQL templates. All SQL text comes from the
 * ResourceManager, and all execution goes through the SimpleSqlDao, which must be injected with
 * setSimpleSqlDao before any other method runs. Subclasses supply the expression that replaces the
 * <XML> marker, and may override trigger naming or table creation. initSQLHelper chains
 * createTable, removeTrigger and initTrigger through this, so all three share one DAO and one
 * connection.
 */
package com.prirotro.eadp.sqlhelper.database;

import com.prirotro.eadp.sqlhelper.dbmapper.SimpleSqlDao;
import com.prirotro.eadp.sqlhelper.ui.MessageCallBack;
import com.prirotro.eadp.sqlhelper.ui.ProcessCallBack;
import com.intellij.notification.NotificationType;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

public abstract class AbsDataBaseHelper implements DataBaseHelper {
    /**
     * Replaced before each proxied call by ConnectionHandler and null until then, so a query on a
     * helper that was never injected throws a NullPointerException.
     */
    protected SimpleSqlDao simpleSqlDao;
    protected ResourceManager resourceManager;

    public AbsDataBaseHelper(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public Boolean tableIsInit() throws SQLException {
        String sql = this.resourceManager.tableIsInit();
        Integer tableCount = this.simpleSqlDao.queryCount(sql);
        return tableCount > 0;
    }

    @Override
    public void createTable(MessageCallBack callBack) throws SQLException {
        if (!tableIsInit()) {
            this.simpleSqlDao.execWithStatement(resourceManager.createTable());
        }
    }

    @Override
    public Integer removeTrigger(ProcessCallBack processCallBack) throws SQLException {
        String triggerListSql = resourceManager.selectTrigger();
        List<String> triggerList = simpleSqlDao.queryStringList(triggerListSql);
        // One Statement is reused for every drop and closed by try-with-resources; a failed drop
        // throws out of the loop, and the later triggers stay in place.
        try (Statement dropStatement = simpleSqlDao.getConnection().createStatement()) {
            String dropTriggerSQL = "drop trigger %s";
            double index = 0;
            for (String triggerName : triggerList) {
                String message = String.format("正在删除: %s触发器", triggerName);
                // Progress is reported before each drop, so 4 triggers give the fractions 0, 0.25,
                // 0.5 and 0.75; an empty list sends no progress and returns 0.
                double fraction = index / triggerList.size();
                processCallBack.processMessage(message, fraction);
                String dropSql = String.format(dropTriggerSQL, triggerName);
                dropStatement.executeUpdate(dropSql);
                index++;
            }
        }
        // Reaching this line means each listed trigger was dropped, so the count equals the drops.
        return triggerList.size();
    }

    @Override
    public Integer initTrigger(MessageCallBack callBack, ProcessCallBack processCallBack) throws SQLException {
        Map<String, String> tableIdMap = this.resourceManager.buildTables();
        String tableColumnNamesSQL = this.resourceManager.tableColumns();
        String[] templateTrigger = this.resourceManager.makeTriggers();
        // Counts the tables whose triggers were all created; as a Double it makes the progress
        // division below floating-point.
        Double result = 0d;
        String xmlFlag = "<XML>";
        try (Statement statement = this.simpleSqlDao.getConnection().createStatement()) {
            for (String tableName : tableIdMap.keySet()) {
                // Progress advances only on success: with 3 tables where the first fails, the
                // second table also reports 0.
                double fraction = result / tableIdMap.size();
                processCallBack.processMessage(String.format("正在创建: %s表触发器", tableName), fraction);
                try {
                    String idColumnName = tableIdMap.get(tableName);
                    // 生成数据库触发器相关sql
                    String[] triggerSql = makeCreateTriggerSql(templateTrigger, tableName, idColumnName);
                    List<String> columnNames = simpleSqlDao.queryStringList(tableColumnNamesSQL, tableName,
                            idColumnName);
                    for (String oneTrigger : triggerSql) {
                        // Template placeholders are filled first, then <XML> is replaced with the
                        // subclass expression built from this table's columns.
                        oneTrigger = oneTrigger.replace(xmlFlag, updateTriggerSql(columnNames));
                        statement.executeUpdate(oneTrigger);
                    }
                    // 已创建触发器的表数，同时用于计算进度
                    result++;
                } catch (Exception e) {
                    // A failure on one table becomes an error notification and the loop goes on,
                    // so that table is left out of the returned count.
                    callBack.showMessage(String.format("创建%s表触发器失败,%s", tableName, e.getMessage()), NotificationType.ERROR);
                }
            }
        }
        return result.intValue();
    }

    /**
     * Fills each template for one table; table ORDERS with id column ID gives trigger name
     * PLUGIN_ORDERS, and <ID> becomes ID. The name comes from generateTriggerName, so a subclass
     * override applies here too.
     */
    protected String[] makeCreateTriggerSql(String[] templateTrigger, String tableName, String idColumnName) {
        String[] triggerArray = new String[templateTrigger.length];
        String triggerName = generateTriggerName(tableName);
        for (int i = 0; i < templateTrigger.length; i++) {
            triggerArray[i] = templateTrigger[i]
                    .replace("<TABLE_NAME>", tableName)
                    .replace("<TRIGGER_NAME>", triggerName)
                    .replace("<PLUGIN_HISTORY_TABLE_NAME>", ResourceManager.PLUGIN_CFG_HISTORY)
                    .replace("<ID>", idColumnName);
        }
        return triggerArray;
    }

    protected String generateTriggerName(String tableName) {
        // selectTrigger and triggerState are filled with the same TRIGGER_PREFIX.
        return ResourceManager.TRIGGER_PREFIX + "_" + tableName;
    }

    /**
     * 处理特殊字符
     *
     * @param columnNames
     * @return
     */
    protected abstract String updateTriggerSql(List<String> columnNames);

    @Override
    public Integer initSQLHelper(MessageCallBack callBack, ProcessCallBack processCallBack) throws SQLException {
        // The history table named in the templates is created before any trigger is built.
        createTable(callBack);
        // 无论是否创建过插件历史表，都须将已有触发器删除后再创建，避免出现历史表已创建但触发器未创建的情况
        removeTrigger(processCallBack);
        // Returns the number of tables that got triggers, not the number of triggers.
        return initTrigger(callBack, processCallBack);
    }

    @Override
    public Integer triggerState(MessageCallBack callBack) throws SQLException {
        try {
            String countSQL = this.resourceManager.triggerState();
            return this.simpleSqlDao.queryCount(countSQL);
        } catch (SQLException e) {
            // The error is shown as an information notice and then rethrown, so callers still see
            // the failure.
            callBack.showMessage(String.format("查询触发器错误:%s", e.getMessage()), NotificationType.INFORMATION);
            throw e;
        }
    }

    @Override
    public void dropTable() throws SQLException {
        // 重置时，若历史表已经存在，须将触发器删除；如果触发器删除失败，则不删除历史数据并报错。
        if (tableIsInit()) {
            // Reset shows no progress, so the callback does nothing.
            removeTrigger((message, i) -> {

            });
            String dropTableSql = "DROP TABLE " + ResourceManager.PLUGIN_CFG_HISTORY;
            simpleSqlDao.execWithStatement(dropTableSql);
        }
    }

    @Override
    public void setSimpleSqlDao(SimpleSqlDao simpleSqlDao) {
        this.simpleSqlDao = simpleSqlDao;
    }
}
