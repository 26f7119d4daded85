/*
 * Generic SQL builder that turns an entity class and Conditions into select, count, group-by and
 * update statements. Each statement starts from the EntityConfig that DBConfigUtils builds or
 * caches for the class and maps property names to columns through it. It then appends the where
 * clause from makeConditions, which dispatches each Condition on its operator to the fragment
 * builders inherited from SimpleDb. Subclasses override single fragments or post-process whole
 * statements.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SimpleDbImpl implements SimpleDb {

    @Override
    public String makeConditions(List<Condition> conditionList, EntityConfig entityConfig) {
        // where 1=1 lets every fragment begin with and; an empty list leaves only this always-true
        // clause.
        StringBuffer buffer = new StringBuffer(" where 1=1 ");
        Map<String, String> columnMap = entityConfig.getFieldColumnMap();
        for (Condition condition : conditionList) {
            // Operators are compared as exact strings, so anything not matched below, including =,
            // !=, >= and <=, falls through to conditionEquals.
            String conditionStr = condition.getCondition();
            if (conditionStr.equals(Condition.NOT)) {
                buffer.append(conditionNot(condition, columnMap));
            } else if (conditionStr.equals(Condition.LIKE)) {
                buffer.append(conditionLike(condition, columnMap));
            } else if (conditionStr.equals(Condition.IN) || conditionStr.equals(Condition.NOTIN)) {
                buffer.append(conditionIn(condition, columnMap));
            } else if (conditionStr.equals(Condition.LENGTH)) {
                buffer.append(conditionLength(condition, columnMap));
            } else if (conditionStr.equals(Condition.CUSSQL)) {
                buffer.append(conditionCusSql(condition, columnMap));
            } else {
                buffer.append(conditionEquals(condition, columnMap));
            }
        }
        return buffer.toString();
    }

    @Override
    public <T> String makeSelectSql(Class<T> data, String[] fields, List<Condition> conditions) throws TableMapException {
        EntityConfig entityConfig = DBConfigUtils.getTableConfig(data);
        // Null or empty fields select every mapped column; an unmapped field name raises
        // TableMapException.
        List<String> columns = checkColumnsInMap(data, fields);
        // For example, table USER_T with properties id and name plus one equals condition on id
        // gives select ID,NAME from USER_T where 1=1  and ID = '5'.
        String selectSql = String.format("select %s from %s%s", StringUtils.join(columns, ","), entityConfig.getTableName(), makeConditions(conditions, entityConfig));
        return selectSql;
    }

    @Override
    public String makeUpdateBeanSql(Class clazz, Map<String, Object> setProperty, List<Condition> conditions) throws SQLException {
        EntityConfig entityConfig = DBConfigUtils.getTableConfig(clazz);
        // The conditions are built first so the where clause closes the statement.
        String conditionStr = makeConditions(conditions, entityConfig);
        String propertyStr = "";
        for (Map.Entry<String, Object> property : setProperty.entrySet()) {
            // A null value becomes col = null; any other value goes through toString and is
            // single-quoted with its quotes doubled, e.g. name set to it's gives NAME = 'it''s',.
            // An unmapped property is written as null.
            String propertyName = entityConfig.getFieldColumnMap().get(property.getKey());
            propertyStr += property.getValue() == null ? String.format("%s = null,", propertyName)
                    : String.format("%s = '%s',", propertyName, property.getValue().toString().replace("'", "''"));
        }
        // Drops the comma after the last assignment; an empty map leaves the set list empty.
        if (propertyStr.endsWith(",")) {
            propertyStr = propertyStr.substring(0, propertyStr.length() - 1);
        }
        String sql = String.format("update %s set %s%s", entityConfig.getTableName(), propertyStr, conditionStr);
        return sql;
    }

    private <T> List<String> checkColumnsInMap(Class<T> data, String[] fields) throws TableMapException {
        EntityConfig entityConfig = DBConfigUtils.getTableConfig(data);
        List<String> columns = new ArrayList<>();
        // Requested fields are resolved in the given order, and each one must be mapped.
        if (fields != null && fields.length > 0) {
            for (String field : fields) {
                String column = entityConfig.getFieldColumnMap().get(field);
                if (column == null) {
                    throw new TableMapException(String.format("%s类的属性:%s未做数据库映射，请核对", data, field));
                } else {
                    columns.add(column);
                }
            }
        } else {
            columns.addAll(entityConfig.getFieldColumnMap().values());
        }

        return columns;
    }

    /**
     * Joins order entries as column-and-direction pairs in insertion order, e.g. AGE desc,NAME
     * asc; no entries give an empty string. Only makeGroupBySql uses it.
     */
    private static String makeOrders(EntityConfig entityConfig) {
        List<String> orderElement = new ArrayList<>(entityConfig.getOrderColumn().keySet().size());
        for (Map.Entry<String, String> entry : entityConfig.getOrderColumn().entrySet()) {
            orderElement.add(entry.getKey() + " " + entry.getValue());
        }
        return StringUtils.join(orderElement.iterator(), ",");
    }


    @Override
    public <T> String makeGroupBySql(Class<T> dataClass, String[] groupProperties, List<Condition> conditions) throws TableMapException {
        EntityConfig entityConfig = DBConfigUtils.getTableConfig(dataClass);
        // Group columns keep the given property order; an unmapped property leaves a null slot in
        // the array.
        String[] groupColumns = new String[groupProperties.length];
        for (int i = 0; i < groupProperties.length; i++) {
            String columnName = entityConfig.getFieldColumnMap().get(groupProperties[i]);
            groupColumns[i] = columnName;
        }
        String conditionSql = makeConditions(conditions, entityConfig);
        String columnStr = StringUtils.join(groupColumns, ",");
        String orderBySql=makeOrders(entityConfig);
        // The same column list is both selected and grouped; for example, property dept on table T
        // with no conditions gives select DEPT from T where 1=1  group by DEPT.
        String groupSql = String.format("select %s from %s%s group by %s", columnStr, entityConfig.getTableName(), conditionSql, columnStr);
        // 没有排序列时不拼接order by
        if (orderBySql != null && !orderBySql.isEmpty()) {
            groupSql += " order by " + orderBySql;
        }
        return groupSql;
    }
    @Override
    public <T>  String makeSelectCountSql(Class<T> data, List<Condition> conditions) throws  TableMapException{
        EntityConfig entityConfig = DBConfigUtils.getTableConfig(data);
        // Uses the same where clause as makeSelectSql and ignores the order entries.
        String selectSql = String.format("select count(*) from %s%s",  entityConfig.getTableName(), makeConditions(conditions, entityConfig));
        return selectSql;
    }


}
