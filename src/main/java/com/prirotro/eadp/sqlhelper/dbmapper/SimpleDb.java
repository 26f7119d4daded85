/*
 * Contract for turning an entity class and a list of Condition objects into SQL text, with a
 * default builder for each operator's where fragment. Every fragment begins with and, so it can
 * follow the where 1=1 that makeConditions opens with. Property names become columns through the
 * supplied field-to-column map, and values come through Condition.getValue, which doubles single
 * quotes in strings except under IN and custom SQL.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public interface SimpleDb {

    String makeConditions(List<Condition> conditionList, EntityConfig entityConfig);

    <T> String makeSelectSql(Class<T> data, String[] fields, List<Condition> conditions) throws TableMapException;

    <T> String makeGroupBySql(Class<T> dataClass,  String[] groupProperties,List<Condition> conditions) throws TableMapException;

    <T>  String makeSelectCountSql(Class<T> data, List<Condition> conditions) throws  TableMapException;


    String makeUpdateBeanSql(Class clazz, Map<String, Object> setProperty, List<Condition> conditions) throws SQLException;

    /**
     * Writes column, operator and value with no quotes; for example, key name, operator is not and
     * value null give and NAME is not null.
     */
    default StringBuffer conditionNot(Condition condition, Map<String, String> columnMap) {
        StringBuffer oneCondition = new StringBuffer(" and ");
        // A key absent from the map is written as the text null.
        oneCondition.append(columnMap.get(condition.getKey()));
        oneCondition.append(" " + condition.getCondition() + " ");
        oneCondition.append(condition.getValue());
        return oneCondition;
    }

    /**
     * Wraps the value as '%value%' for a contains match.
     */
    default StringBuffer conditionLike(Condition condition, Map<String, String> columnMap) {
        StringBuffer oneCondition = new StringBuffer(" and ");
        oneCondition.append(columnMap.get(condition.getKey()));
        oneCondition.append(" " + condition.getCondition() + " ");
        oneCondition.append("'%" + condition.getValue() + "%'");
        return oneCondition;
    }

    /**
     * A String value goes inside parentheses exactly as given. An array is quoted element by
     * element, e.g. {a, b} gives ('a','b'). Any other value type leaves nothing after the
     * operator.
     */
    default StringBuffer conditionIn(Condition condition, Map<String, String> columnMap) {
        StringBuffer oneCondition = new StringBuffer(" and ");
        oneCondition.append(columnMap.get(condition.getKey()));
        oneCondition.append(" " + condition.getCondition() + " ");
        if (condition.getValue() instanceof String) {
            oneCondition.append("(" + condition.getValue() + ")");
        } else if (condition.getValue() instanceof Object[]) {
            Object[] strCondition = (Object[]) condition.getValue();
            oneCondition.append("('" + StringUtils.join(strCondition, "','") + "')");
        }

        return oneCondition;
    }

    default StringBuffer conditionLength(Condition condition, Map<String, String> columnMap) {
        StringBuffer oneCondition = new StringBuffer(" and ");
        // Compares the column's length with the value, unquoted.
        oneCondition.append("length(" + columnMap.get(condition.getKey()) + ")");
        oneCondition.append("=" + condition.getValue());
        return oneCondition;
    }

    default StringBuffer conditionCusSql(Condition condition, Map<String, String> columnMap) {
        StringBuffer oneCondition = new StringBuffer(" and ");
        // The value is the whole predicate; the key and the column map are not used.
        oneCondition.append(condition.getValue());
        return oneCondition;
    }

    /**
     * Handles =, !=, >=, <= and any operator not routed elsewhere; the value is always
     * single-quoted, so numbers are compared as quoted literals.
     */
    default StringBuffer conditionEquals(Condition condition, Map<String, String> columnMap) {
        StringBuffer oneCondition = new StringBuffer(" and ");
        oneCondition.append(columnMap.get(condition.getKey()));
        oneCondition.append(" " + condition.getCondition() + " ");
        oneCondition.append("'" + condition.getValue() + "'");
        return oneCondition;
    }
}
