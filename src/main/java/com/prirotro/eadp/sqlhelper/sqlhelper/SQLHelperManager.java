/*
 * Builds the SQL export helper and the database helper for a project, each time choosing the SQL
 * Server, Oracle or MySQL variant from the JDBC settings. The chosen object is wrapped in a JDK
 * dynamic proxy whose handler is a ConnectionHandler given both the real object and the JDBC
 * config. Callers receive only the interface, so every call they make goes through that handler
 * before it reaches the real helper.
 */
package com.prirotro.eadp.sqlhelper.sqlhelper;

import com.prirotro.eadp.sqlhelper.database.ConnectionHandler;
import com.prirotro.eadp.sqlhelper.database.DataBaseHelper;
import com.prirotro.eadp.sqlhelper.database.MySQLDataBaseHelper;
import com.prirotro.eadp.sqlhelper.database.OracleDataBaseHelper;
import com.prirotro.eadp.sqlhelper.database.ResourceManager;
import com.prirotro.eadp.sqlhelper.database.SQLServerDataBaseHelper;
import com.prirotro.eadp.sqlhelper.dbmapper.JdbcConfig;
import com.prirotro.eadp.sqlhelper.service.ProjectConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * 根据数据库类型来创建不同的sqlhelper
 */
public class SQLHelperManager {

    /**
     * 生成SQLHelper
     * @param projectConfig
     * @return
     * @throws Exception
     */
    public static SQLHelper makeSQLHelper(ProjectConfig projectConfig) throws Exception {
        SQLHelper sqlHelper;
        ResourceManager resourceManager = new ResourceManager(projectConfig);
        JdbcConfig jdbcConfig = projectConfig.getJdbcConfig();
        // SQL Server is checked first, then Oracle; any other configuration falls back to the
        // MySQL variant.
        if (jdbcConfig.isMssql()) {
            sqlHelper = new SQLServerSQLHelper(resourceManager);
        } else if (jdbcConfig.isOracle()) {
            sqlHelper = new OracleSQLHelper(resourceManager);
        } else {
            sqlHelper = new MySQLHelper(resourceManager);
        }
        // The handler holds the real helper; methods called on the returned proxy are dispatched
        // to the handler's invoke method.
        InvocationHandler handler = new ConnectionHandler(sqlHelper, jdbcConfig);
        return newProxyInstance(SQLHelper.class, sqlHelper, handler);
    }


    /**
     * 生成数据库操作帮助类
     * @param projectConfig
     * @return
     * @throws Exception
     */
    public static DataBaseHelper makeDataBaseHelper(ProjectConfig projectConfig) throws Exception {
        DataBaseHelper dataBaseHelper;
        ResourceManager resourceManager = new ResourceManager(projectConfig);
        JdbcConfig jdbcConfig = projectConfig.getJdbcConfig();
        if (jdbcConfig.isMssql()) {
            dataBaseHelper = new SQLServerDataBaseHelper(resourceManager);
        } else if (jdbcConfig.isOracle()) {
            dataBaseHelper = new OracleDataBaseHelper(resourceManager);
        } else {
            dataBaseHelper = new MySQLDataBaseHelper(resourceManager);
        }
        // Same wrapping as for the SQL helper, but the proxy exposes DataBaseHelper.
        InvocationHandler handler = new ConnectionHandler(dataBaseHelper, jdbcConfig);
        return newProxyInstance(DataBaseHelper.class, dataBaseHelper, handler);
    }


    /**
     * 为目标对象创建实现指定接口的动态代理
     * @param interfaces
     * @param targetObject
     * @param invocationHandler
     */
    private static <T> T  newProxyInstance(Class<T> interfaces, Object targetObject, InvocationHandler invocationHandler) {
        // The proxy implements only the single interface passed in, so casting it to a concrete
        // helper class would fail. The unchecked cast to T holds because that interface is T. The
        // target's class loader is used to define the proxy class.
        return (T) Proxy.newProxyInstance(targetObject.getClass().getClassLoader(), new Class[]{interfaces}, invocationHandler);
    }
}
