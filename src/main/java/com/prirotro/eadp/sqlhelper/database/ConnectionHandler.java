/*
 * Runs each call on a ConnectionAble in its own database transaction, as a dynamic proxy handler.
 * Every invocation opens a connection, builds a SimpleSqlDao on it and injects that into the
 * target. It then turns off auto-commit, runs the method and commits. On failure it rolls back,
 * and the connection is closed on every path.
 */
package com.prirotro.eadp.sqlhelper.database;

import com.prirotro.eadp.sqlhelper.dbmapper.ConnectionManager;
import com.prirotro.eadp.sqlhelper.dbmapper.JdbcConfig;
import com.prirotro.eadp.sqlhelper.dbmapper.SimpleDb;
import com.prirotro.eadp.sqlhelper.dbmapper.SimpleSqlDao;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionHandler implements InvocationHandler {
    private static Logger LOGGER = LoggerFactory.getLogger(ConnectionHandler.class);
    private ConnectionAble connectionAble;
    private JdbcConfig jdbcConfig;

    public ConnectionHandler(ConnectionAble connectionAble, JdbcConfig jdbcConfig) {
        this.connectionAble = connectionAble;
        this.jdbcConfig = jdbcConfig;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Connection connection = ConnectionManager.getConnection(jdbcConfig);
        LOGGER.info("{} 开始执行,注入数据库连接:{}", method.toString(), connection.toString());
        try {
            SimpleDb simpleDb = ConnectionManager.createSimpleDb(jdbcConfig);
            SimpleSqlDao simpleSqlDao = new SimpleSqlDao(connection, simpleDb);
            connectionAble.setSimpleSqlDao(simpleSqlDao);
            // Auto-commit is turned off after injection, so everything the target runs on this
            // connection is committed or rolled back together.
            connection.setAutoCommit(false);
            // Exceptions thrown by the target arrive wrapped in InvocationTargetException; the
            // SQLException branch covers setup steps such as setAutoCommit.
            Object result = method.invoke(connectionAble, args);
            ConnectionManager.commit(connection);
            return result;
        } catch (SQLException e) {
            ConnectionManager.rollback(connection);
            LOGGER.error("{} 抛出异常,已回滚异常信息:{}", method.toString(), e.getMessage());
            throw e;
        } catch (InvocationTargetException e) {
            ConnectionManager.rollback(connection);
            LOGGER.error("{} 抛出异常,已回滚异常信息:{}", method.toString(), e.getMessage());
            // Rethrowing the cause hands callers the target's own exception instead of the
            // reflection wrapper.
            throw e.getCause();
        } finally {
            ConnectionManager.closeConn(connection);
            LOGGER.info("{} 执行完毕,关闭数据库连接:{}", method.toString(), connection.toString());
        }
    }
}
