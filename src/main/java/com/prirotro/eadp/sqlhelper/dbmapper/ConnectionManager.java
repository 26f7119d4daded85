/*
 * Opens JDBC connections from a JdbcConfig and picks the SQL builder class that matches the
 * configured database. Commit, rollback and close are wrapped so that their failures are logged
 * rather than thrown.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionManager {

    private static Logger LOGGER = LoggerFactory.getLogger(ConnectionManager.class);

    public static Connection getConnection(JdbcConfig jdbcConfig) throws SQLException {
        try {
            // Loading the driver class registers it with DriverManager. Any failure here or while
            // connecting is rethrown as an SQLException that carries only the original message.
            Class.forName(jdbcConfig.getDriverClassName());
            return DriverManager.getConnection(jdbcConfig.getUrl(), jdbcConfig.getUsername(), jdbcConfig.getPassword());
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }

    public static SimpleDb createSimpleDb(JdbcConfig jdbcConfig) {
        // Checks run in this order, so a config flagged for several databases gets the first
        // match; anything else falls back to the generic SimpleDbImpl.
        if (jdbcConfig.isOracle()) {
            return new OracleDb();
        } else if (jdbcConfig.isMysql()) {
            return new MySQLDb();
        } else if (jdbcConfig.isMssql()) {
            return new MsSQLDb();
        }
        return new SimpleDbImpl();
    }

    public static void rollback(Connection connection) {
        try {
            // With auto-commit on there is no open transaction, so the rollback is skipped; any
            // error is logged and not propagated.
            if (connection != null && !connection.getAutoCommit()) {
                connection.rollback();
            }
        } catch (Exception e) {
            LOGGER.error("数据库回滚失败:{},{}", e.getMessage(), e.getClass());
        }
    }

    public static void commit(Connection connection) {
        try {
            // Skipped under auto-commit, as in rollback; errors are logged, not thrown.
            if (connection != null && !connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (Exception e) {
            LOGGER.error("数据库提交失败:{},{}", e.getMessage(), e.getClass());
        }
    }

    public static void closeConn(Connection connection) {
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (Exception e) {
            LOGGER.error("关闭数据库连接失败:{},{}", e.getMessage(), e.getClass());
        } finally {
            try {
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
            } catch (Exception e) {
                LOGGER.error("关闭数据库连接失败:{},{}", e.getMessage(), e.getClass());
            }
        }
    }

}
