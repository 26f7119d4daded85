/*
 * Provides the shared setup for database tests: connection settings from system properties with
 * defaults, a JdbcConfig and ProjectConfig built from them, plain JDBC exec and query helpers, and
 * resetTables. resetTables drops what the plugin created and recreates the configuration tables.
 * Every helper opens its connection through connect, so when no server is reachable each of them
 * skips the calling test the same way, unless sqlhelper.db.required is true.
 */
package com.prirotro.eadp.sqlhelper;

import com.prirotro.eadp.sqlhelper.dbmapper.JdbcConfig;
import com.prirotro.eadp.sqlhelper.service.ProjectConfig;
import com.prirotro.eadp.sqlhelper.sqlhelper.SQLHelperManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;

/**
 * The MariaDB test database that test.sh starts (it plays MySQL), with the configuration tables of an EADP project.
 * Without a server the database tests are skipped, unless -Dsqlhelper.db.required=true.
 */
public class TestDb {
    /**
     * Each setting can be overridden with a -D system property and otherwise falls back to the
     * local default.
     */
    public static final String URL = System.getProperty("sqlhelper.db.url", "jdbc:mysql://localhost:3306/sqlhelper_test");
    public static final String USER = System.getProperty("sqlhelper.db.user", "sqlhelper");
    public static final String PASSWORD = System.getProperty("sqlhelper.db.password", "sqlhelper");

    public static JdbcConfig jdbcConfig() {
        JdbcConfig jdbcConfig = new JdbcConfig();
        // This is the MySQL Connector/J driver class, which matches the jdbc:mysql URL.
        jdbcConfig.setDriverClassName("com.mysql.cj.jdbc.Driver");
        jdbcConfig.setUrl(URL);
        jdbcConfig.setUsername(USER);
        jdbcConfig.setPassword(PASSWORD);
        return jdbcConfig;
    }

    public static ProjectConfig projectConfig() {
        ProjectConfig projectConfig = new ProjectConfig();
        projectConfig.setJdbcConfig(jdbcConfig());
        return projectConfig;
    }

    public static Connection connect() throws SQLException {
        try {
            return DriverManager.getConnection(URL, USER, PASSWORD);
        } catch (SQLException e) {
            // When sqlhelper.db.required is not true, the assumption fails, and JUnit marks the
            // test as skipped rather than failed. When it is true, the assumption holds and the
            // SQLException is rethrown, so the test fails.
            Assume.assumeFalse("no test database: " + e.getMessage(), !Boolean.getBoolean("sqlhelper.db.required"));
            throw e;
        }
    }

    public static void exec(String... sqls) throws SQLException {
        // Each call opens a connection of its own and closes it. The statements run in the given
        // order on one Statement.
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            for (String sql : sqls) {
                statement.execute(sql);
            }
        }
    }

    /**
     * Each row is a list of its column values as strings, read by JDBC's 1-based column index. A
     * SQL NULL becomes a null entry.
     */
    public static List<List<String>> query(String sql) throws SQLException {
        List<List<String>> rows = new ArrayList<>();
        try (Connection connection = connect(); Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    row.add(resultSet.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** no history table, no trigger, and fresh configuration tables (SYS_VERSION_MANAGEMENT left out) */
    public static void resetTables() throws Exception {
        // Connecting first means that without a server the test is skipped before any helper is
        // made.
        connect().close();
        // This removes the plugin's history table and triggers.
        SQLHelperManager.makeDataBaseHelper(projectConfig()).dropTable();
        // SYS_VERSION_MANAGEMENT is dropped but not created again, so it is absent. SYS_MODULE has
        // columns of many types.
        exec("DROP TABLE IF EXISTS SYS_MODULE, SYS_MODULE_SORT, SYS_GROUP, SYS_MENU_MENUSTANDARD, SYS_VERSION_MANAGEMENT",
                "CREATE TABLE SYS_MODULE (ID VARCHAR(50) PRIMARY KEY, NAME VARCHAR(100), MODULESORT VARCHAR(50), SORTNO INT,"
                        + " PRICE DECIMAL(10,2), CREATED DATE, CHANGED DATETIME, ENABLED BIT(1), CONTENT TEXT)",
                "CREATE TABLE SYS_MODULE_SORT (ID VARCHAR(50) PRIMARY KEY, NAME VARCHAR(100))",
                "CREATE TABLE SYS_GROUP (ID VARCHAR(50) PRIMARY KEY, NAME VARCHAR(100), MENU VARCHAR(100))",
                "CREATE TABLE SYS_MENU_MENUSTANDARD (ID VARCHAR(50) PRIMARY KEY, MENU VARCHAR(100))");
    }
}
