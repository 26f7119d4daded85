/*
 * Holds JDBC connection settings and tells the database kind from the URL prefix alone;
 * driverClassName plays no part in that check, so a MySQL driver with an Oracle URL counts as
 * Oracle.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

/**
 * jdbc链接信息，数据库类型由jdbc url判断
 */
public class JdbcConfig {

    private String driverClassName;

    private String url;

    private String username;

    private String password;

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isMysql() {
        return isUrlOf("jdbc:mysql:");
    }

    public boolean isOracle() {
        return isUrlOf("jdbc:oracle:");
    }

    public boolean isMssql() {
        return isUrlOf("jdbc:sqlserver:");
    }

    private boolean isUrlOf(String prefix) {
        return url != null && url.startsWith(prefix);
    }

    @Override
    public String toString() {
        // The password is left out of the text, unlike the other three fields.
        return "JdbcConfig{driverClassName='" + driverClassName + "', url='" + url + "', username='" + username + "'}";
    }
}
