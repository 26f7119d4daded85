/*
 * Runs SQL over one shared JDBC connection and maps the results to entity objects, maps, counts or
 * string lists. Entity queries take their SQL text from SimpleDb and pass it to
 * queryBeanList(Class, String), which executes it and hands the ResultSet to handlingResult.
 * handlingResult looks up each column's field through DBConfigUtils and sets the value through
 * MethodUtil. Each call opens and closes its own Statement with try-with-resources, but the
 * connection itself is never closed here, so the caller owns it.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

import com.prirotro.eadp.sqlhelper.utils.MethodUtil;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleSqlDao {

    /**
     * Shared by every query and update in this class; callers that hand in the same connection see
     * each other's work on it.
     */
    private Connection connection;
    private SimpleDb simpleDb;

    public SimpleSqlDao(Connection connection,
                        SimpleDb simpleDb) {
        this.connection = connection;
        this.simpleDb = simpleDb;
    }

    private static   Logger LOGGER = LoggerFactory.getLogger(SimpleSqlDao.class);

    /**
     * 根据条件统计表查询数量
     */
    public <T> Integer queryCount(Class<T> tClass, List<Condition> conditions) throws SQLException {
        String countSql = simpleDb.makeSelectCountSql(tClass, conditions);
        return queryCount(countSql);
    }

    /**
     * 统计表数据数量
     */
    public <T> Integer queryCount(Class<T> tClass) throws SQLException {
        return queryCount(tClass, new ArrayList<>());
    }

    /**
     * Returns the first column of the last row read, as an int, or 0 when the query yields no
     * rows; a SQL NULL count also reads as 0 through getInt.
     */
    public Integer queryCount(String countSql) throws SQLException {
        try (Statement stm = connection.createStatement()) {
            ResultSet resultSet = stm.executeQuery(countSql);
            Integer totalNum = 0;
            while (resultSet.next()) {
                totalNum = resultSet.getInt(1);
            }
            resultSet.close();
            return totalNum;
        }
    }


    /**
     * Each row becomes a fresh instance from the class's no-argument constructor, filled through
     * setters and added in result order; an empty result gives an empty list.
     */
    public <T> List<T> handlingResult(ResultSet resultSet,
                                      Class<T> entityClass) throws SQLException {
        EntityConfig entityConfig = DBConfigUtils.getTableConfig(entityClass);
        List<T> dataList = new ArrayList<T>();
        try {
            ResultSetMetaData metaData = resultSet.getMetaData();
            while (resultSet.next()) {
                // 实体对象
                T instance = entityClass.newInstance();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    String columnName = metaData.getColumnName(i);
                    // The lookup key is the column name in upper case, so the column-field map
                    // must hold upper-case keys to match.
                    String fieldName = entityConfig.getColumnFieldMap().get(columnName.toUpperCase());
                    Object value = resultSet.getObject(i);
                    // SQL NULLs are skipped, so the field keeps whatever value the no-argument
                    // constructor gave it.
                    if (value != null) {
                        Method getMethod = MethodUtil
                                .getterMethod(fieldName, entityClass);
                        // The getter's return type picks the typed JDBC read for Timestamp,
                        // java.sql.Date, Integer, Double and String. For example, a numeric column
                        // that getObject returns as BigDecimal becomes an Integer for an Integer
                        // getter. Any other type keeps the getObject value as it is.
                        if (getMethod.getReturnType().equals(Timestamp.class)) {
                            value = resultSet.getTimestamp(i);
                        } else if(getMethod.getReturnType().equals(Date.class)){
                            value = resultSet.getDate(i);
                        } else if(getMethod.getReturnType().equals(Integer.class)){
                            value = resultSet.getInt(i);
                        } else if(getMethod.getReturnType().equals(Double.class)){
                            value = resultSet.getDouble(i);
                        } else if(getMethod.getReturnType().equals(String.class)){
                            value = resultSet.getString(i);
                        }
                        MethodUtil.setProperty(instance,fieldName,value);
                    }
                }
                dataList.add(instance);
            }
            return dataList;
        } catch (Exception e) {
            // Reflection and mapping failures come out as one checked type, SQLException, which
            // keeps only the original message.
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * 根据对象字段查询数据
     */
    public <T> List<T> queryBeanList(Class<T> entity, String[] fields,List<Condition> conditions) throws SQLException {
        String sql = simpleDb.makeSelectSql(entity, fields,conditions);
        return queryBeanList(entity, sql);
    }

    public <T> List<T> queryBeanList(Class<T> entity, String[] fields) throws SQLException {
        String sql = simpleDb.makeSelectSql(entity, fields,new ArrayList<>());
        return queryBeanList(entity, sql);
    }

    public <T> List<T> queryBeanList(Class<T> entity, List<Condition> conditions) throws SQLException {
        // An empty field array stands for no chosen fields; what that selects is decided by
        // SimpleDb.makeSelectSql.
        String sql = simpleDb.makeSelectSql(entity, new String[0],conditions);
        return queryBeanList(entity, sql);
    }

    public <T> List<T> queryBeanList(Class<T> entity) throws SQLException {
        String sql = simpleDb.makeSelectSql(entity, new String[0],new ArrayList<>());
        return queryBeanList(entity,sql);
    }

    /**
     * Grouped rows are mapped onto dataClass by the same column-to-field lookup that plain selects
     * use.
     */
    public <T> List<T> queryGroupBySql(Class<T> dataClass, String[] groupProperties, List<Condition> conditions) throws SQLException {
        String sql = simpleDb.makeGroupBySql(dataClass, groupProperties, conditions);
        return queryBeanList(dataClass,sql);
    }

    public <T> List<T> queryGroupBySql(Class<T> dataClass, String[]groupProperties) throws SQLException {
        return queryGroupBySql(dataClass,groupProperties,new ArrayList(0));
    }

    /**
     * Builds a map from each upper-cased column name to its value. With several rows each row
     * overwrites the previous one, so the map ends up holding the final row; no rows give an empty
     * map.
     */
    public Map<String, Object> queryDataMap(String sql) throws SQLException {
        Map<String, Object> dataMap = new LinkedHashMap<>();
        try (Statement stm = connection.createStatement()) {
            ResultSet resultSet = stm.executeQuery(sql);
            ResultSetMetaData metaData = resultSet.getMetaData();
            while (resultSet.next()){
                for (int i = 0; i < metaData.getColumnCount(); i++) {
                    String columnName = metaData.getColumnName(i + 1).toUpperCase();
                    Object object = resultSet.getObject(columnName);
                    // Values whose string form is empty are stored as null, so a blank value and a
                    // missing one look the same to callers.
                    if (object!=null&&object.toString().equals("")){
                        dataMap.put(columnName,null);
                    } else{
                        dataMap.put(columnName,object);
                    }
                }
            }
            resultSet.close();
        }
        return dataMap;
    }

    /**
     * Executes the query only to read its metadata, mapping each upper-cased column name to its
     * java.sql.Types code in column order; no rows are read.
     */
    public Map<String, Integer>  queryMetaInfo(String sql) throws SQLException {
        Map<String, Integer> dataMap = new LinkedHashMap<>();
        try (Statement stm = connection.createStatement()) {
            ResultSet resultSet = stm.executeQuery(sql);
            ResultSetMetaData metaData = resultSet.getMetaData();
            for (int i = 0; i < metaData.getColumnCount(); i++) {
                String columnName = metaData.getColumnName(i + 1).toUpperCase();
                Integer columnType = metaData.getColumnType(i + 1);
                // A repeated column name overwrites the earlier type but keeps its first position
                // in the LinkedHashMap.
                dataMap.put(columnName,columnType);
            }
            resultSet.close();
        }
        return dataMap;
    }

    public <T> List<T> queryBeanList(Class<T> entity, String sql) throws SQLException {
        try (Statement stm = connection.createStatement()) {
            ResultSet resultSet = stm.executeQuery(sql);
            // Logs the SQL and the number of columns it returned before any rows are mapped.
            LOGGER.info("执行:{},返回{}列数据",sql,resultSet.getMetaData().getColumnCount());
            List<T> handlingResult = handlingResult(resultSet, entity);
            resultSet.close();
            return handlingResult;
        }
    }

    /**
     * Each param is bound as a string to placeholder i + 1, so params must match the ? markers in
     * count and order; returns column 1 of every row.
     */
    public List<String> queryStringList(String sql,String... params) throws SQLException {
        try (PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                preparedStatement.setString(i + 1,params[i]);
            }
            List<String> columnNames = new ArrayList<>();
            ResultSet resultSet = preparedStatement.executeQuery();

            while (resultSet.next()){
                columnNames.add(resultSet.getString(1));
            }
            resultSet.close();
            return columnNames;
        }
    }

    public List<String> queryStringList(String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            List<String> columnNames = new ArrayList<>();
            ResultSet resultSet = statement.executeQuery(sql);
            while (resultSet.next()){
                columnNames.add(resultSet.getString(1));
            }
            resultSet.close();
            return columnNames;
        }
    }

    /**
     * 更新单个bean
     */
    public Integer updateBean(Class clazz,
                              Map<String,Object> setProperty,
                              List<Condition> conditions) throws SQLException {
        // With no columns to set, no SQL is built or run and 0 affected rows are reported.
        if(setProperty.isEmpty()){
            return  0;
        }
        String sql = simpleDb.makeUpdateBeanSql(clazz, setProperty, conditions);
        // Returns the affected-row count from executeUpdate.
        return execWithStatement(sql);
    }

    public Integer execWithStatement(String sql) throws SQLException {
        // Goes through getConnection(), which returns the same connection the queries use.
        try (Statement statement = getConnection().createStatement()) {
            return statement.executeUpdate(sql);
        }
    }

    public Connection getConnection() {
        return connection;
    }
}
