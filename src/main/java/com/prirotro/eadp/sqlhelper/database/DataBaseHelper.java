package com.prirotro.eadp.sqlhelper.database;

import com.prirotro.eadp.sqlhelper.ui.MessageCallBack;
import com.prirotro.eadp.sqlhelper.ui.ProcessCallBack;

import java.sql.SQLException;

/**
 * Operations on the plugin history table and its triggers. Every method expects setSimpleSqlDao to
 * have been called first; ConnectionHandler does this before each proxied call. initSQLHelper runs
 * createTable, removeTrigger and initTrigger in that order.
 */
public interface DataBaseHelper extends ConnectionAble {
    /**
     * 判断PLUGIN_CFG_HISTORY是否已存在
     *
     * @return
     * @throws SQLException
     */
    Boolean tableIsInit() throws SQLException;

    /**
     * 创建PLUGIN_CFG_HISTORY表
     *
     * @param callBack
     * @throws SQLException
     */
    void createTable(MessageCallBack callBack) throws SQLException;

    /**
     * 删除触发器
     *
     * @param processCallBack
     * @throws SQLException
     */
    Integer removeTrigger(ProcessCallBack processCallBack) throws SQLException;

    /**
     * 为各业务表创建触发器，返回创建成功的表数
     *
     * @param callBack
     * @param processCallBack
     * @return
     * @throws SQLException
     */
    Integer initTrigger(MessageCallBack callBack, ProcessCallBack processCallBack) throws SQLException;

    /**
     * 初始化SQLHelper
     *
     * @param callBack
     * @param processCallBack
     * @throws SQLException
     */
    Integer initSQLHelper(MessageCallBack callBack, ProcessCallBack processCallBack) throws SQLException;

    /**
     * 返回触发器个数
     *
     * @param callBack
     * @return
     * @throws SQLException
     */
    Integer triggerState(MessageCallBack callBack) throws SQLException;

    /**
     * 重置
     * 若历史表存在：删除触发器，再删除历史表
     *
     * @throws SQLException
     */
    void dropTable() throws SQLException;

}
