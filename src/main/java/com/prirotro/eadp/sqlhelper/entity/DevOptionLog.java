/*
 * Maps one row of the PLUGIN_CFG_HISTORY change table to a bean. The row records when, on which
 * host, from which application and IP a change was made, and whether it has been exported. It also
 * records which table and row it hit, the kind of change, its exact time and the row's values
 * before it. Each field is reached only through its getter and setter pair.
 */
package com.prirotro.eadp.sqlhelper.entity;

import com.prirotro.eadp.sqlhelper.dbmapper.Meaning;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * 配置表变更记录，由触发器写入PLUGIN_CFG_HISTORY
 */
@Table(name = "PLUGIN_CFG_HISTORY")
public class DevOptionLog {

    /**
     * java.sql.Date keeps the day only; the exact moment of the change is held in optionTime.
     */
    @Meaning("日期")
    private Date optionDate;

    @Meaning("主机名")
    private String hostName;

    @Meaning("应用程序")
    private String appName;

    @Meaning("IP地址")
    private String ip;

    /**
     * 是否已导出：0 未导出，1 已导出
     */
    @Meaning("是否已导出")
    private String isExport;

    private String tableName;

    private String dataId;

    /**
     * insert、update、delete
     */
    private String optionType;

    private Timestamp optionTime;

    /**
     * 更新前的数据，格式：&lt;deleted COL="old" .../&gt;
     */
    private String beforeUpdateData;

    @OrderBy("desc")
    public Date getOptionDate() {
        return optionDate;
    }

    public void setOptionDate(Date optionDate) {
        this.optionDate = optionDate;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIsExport() {
        return isExport;
    }

    /**
     * The flag is kept as text, not as a boolean, so callers set and compare "0" or "1" as
     * strings.
     */
    public void setIsExport(String isExport) {
        this.isExport = isExport;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public Timestamp getOptionTime() {
        return optionTime;
    }

    public void setOptionTime(Timestamp optionTime) {
        this.optionTime = optionTime;
    }

    public String getBeforeUpdateData() {
        return beforeUpdateData;
    }

    public void setBeforeUpdateData(String beforeUpdateData) {
        this.beforeUpdateData = beforeUpdateData;
    }
}
