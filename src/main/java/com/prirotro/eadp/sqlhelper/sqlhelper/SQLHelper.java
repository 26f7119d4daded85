package com.prirotro.eadp.sqlhelper.sqlhelper;

import com.prirotro.eadp.sqlhelper.database.ConnectionAble;
import com.prirotro.eadp.sqlhelper.entity.DevOptionLog;
import com.prirotro.eadp.sqlhelper.ui.ProcessCallBack;

import java.sql.SQLException;
import java.util.List;

/**
 * 导出脚本SQLHelper
 */
public interface SQLHelper extends ConnectionAble {

    /**
     * 读取需要根据conditionField来分组的记录
     *
     * @param conditionField
     * @throws SQLException
     */
    public List<DevOptionLog> loadGroupDataList(String[] conditionField) throws SQLException;

    /**
     * 将符合条件的操作日志转化成sql语句
     *
     * @param conditionDevOptionLogs
     * @param distinctConditionFields
     * @param processCallBack
     * @return
     * @throws SQLException
     */
    public List<String> makeSQLList(List<DevOptionLog> conditionDevOptionLogs, String[] distinctConditionFields, ProcessCallBack processCallBack) throws SQLException;

}
