/*
 * Holds per-project settings: JDBC details read from a config file, the file they came from, the
 * product version, two status flags, and a database type and schema name. setJdbcConfig fills in
 * the database type and schema name by parsing the new config. ProjectConfigManager stores one
 * instance per project and toggles the flags.
 */
package com.prirotro.eadp.sqlhelper.service;

import com.prirotro.eadp.sqlhelper.dbmapper.JdbcConfig;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * 项目配置
 */
public class ProjectConfig {
    /**
     * jdbc链接信息
     */
    private JdbcConfig jdbcConfig = new JdbcConfig();

    /**
     * 配置文件信息
     */
    private VirtualFile configFile;

    /**
     * 表是否已初始化
     */
    private Boolean tableIsInit = false;

    /**
     * 是否已经检测过数据库表
     */
    private Boolean isCheckedDB = false;

    /**
     * 产品版本
     */
    private String productName = Constants.PRODUCT_V8;

    /**
     * 数据库类型
     */
    private String dbProductName;

    /**
     * schemaName 表的所有者
     */
    private String schemaName;

    public JdbcConfig getJdbcConfig() {
        return jdbcConfig;
    }

    public void setJdbcConfig(JdbcConfig jdbcConfig) {
        this.jdbcConfig = jdbcConfig;
        // jdbcConfig must be non-null here, because initDBType calls methods on it.
        initDBType();
    }

    public VirtualFile getConfigFile() {
        return configFile;
    }

    public void setConfigFile(VirtualFile configFile) {
        this.configFile = configFile;
    }

    public Boolean getTableIsInit() {
        return tableIsInit;
    }

    public void setTableIsInit(Boolean tableIsInit) {
        this.tableIsInit = tableIsInit;
    }

    public Boolean getIsCheckedDB() {
        return isCheckedDB;
    }

    public void setIsCheckedDB(Boolean isCheckedDB) {
        this.isCheckedDB = isCheckedDB;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDbProductName() {
        return dbProductName;
    }

    public void setDbProductName(String dbProductName) {
        this.dbProductName = dbProductName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * 是否需要选择配置文件
     *
     * @return
     */
    public boolean isNeedChooseFile() {
        // True when the driver class or URL is missing. Unlike isCanExport, username and password
        // are not checked.
        JdbcConfig jdbcConfig = this.getJdbcConfig();
        if (jdbcConfig == null
                || jdbcConfig.getDriverClassName() == null
                || jdbcConfig.getUrl() == null) {
            return true;
        }
        return false;
    }

    /**
     * 是否能够正常导出数据库
     *
     * @return
     */
    public boolean isCanExport() {
        // All four values must be non-null. Empty strings still pass.
        JdbcConfig jdbcConfig = this.getJdbcConfig();
        if (jdbcConfig == null) {
            return false;
        }
        if (jdbcConfig.getDriverClassName() == null) {
            return false;
        }

        if (jdbcConfig.getUrl() == null) {
            return false;
        }

        if (jdbcConfig.getUsername() == null) {
            return false;
        }

        if (jdbcConfig.getPassword() == null) {
            return false;
        }
        return true;
    }

    private void initDBType() {
        // Oracle uses the username as the schema. If none of the three types matches,
        // dbProductName and schemaName keep their previous values.
        if (jdbcConfig.isOracle()) {
            dbProductName = "oracle";
            schemaName = jdbcConfig.getUsername();
        } else if (jdbcConfig.isMssql()) {
            dbProductName = "sqlserver";

            String jdbcURL = jdbcConfig.getUrl();
            if (jdbcURL.indexOf("=") > -1) {
                schemaName = jdbcURL.split("=")[1].split(";")[0];
            } else {
                String[] jdbcUrlArr = jdbcURL.split("/");
                schemaName = jdbcUrlArr[jdbcUrlArr.length - 1];
            }
        } else if (jdbcConfig.isMysql()) {
            dbProductName = "mysql";

            String jdbcURL = jdbcConfig.getUrl();
            int queryIndex = jdbcURL.indexOf("?");
            schemaName = jdbcURL.substring(jdbcURL.lastIndexOf("/") + 1, queryIndex > -1 ? queryIndex : jdbcURL.length());
        }
    }

    @Override
    public String toString() {
        return "ProjectConfig{" +
                "jdbcConfig=" + jdbcConfig +
                ", configFile=" + configFile +
                ", tableIsInit=" + tableIsInit +
                ", isCheckedDB=" + isCheckedDB +
                ", productName='" + productName + '\'' +
                ", dbProductName='" + dbProductName + '\'' +
                ", schemaName='" + schemaName + '\'' +
                '}';
    }
}
