/*
 * SQL Server variant: changes the is-not and length fragments and keeps the rest of SimpleDbImpl.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

import java.util.Map;

public class MsSQLDb extends SimpleDbImpl {

    @Override
    public StringBuffer conditionNot(Condition condition, Map<String, String> columnMap) {
        // Adds an empty-string test after the base fragment; for example, a key mapped to NAME
        // with the value null gives and NAME is not null and NAME <> ''.
        StringBuffer notSQL = super.conditionNot(condition, columnMap);
        notSQL.append(" and ");
        notSQL.append(columnMap.get(condition.getKey()));
        notSQL.append(" <> ''");
        return notSQL;
    }

    @Override
    public StringBuffer conditionLength(Condition condition, Map<String, String> columnMap) {
        StringBuffer oneCondition = new StringBuffer(" and ");
        // SQL Server uses len where the default uses length.
        oneCondition.append("len(" + columnMap.get(condition.getKey()) + ")");
        oneCondition.append("=" + condition.getValue());
        return oneCondition;
    }
}
