/*
 * Oracle variant that builds select, count and update statements with the generic code. It then
 * wraps each quoted literal shaped like a year-month-day value in to_date(..., 'YYYY-MM-DD') so
 * Oracle reads it as a date.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDb extends SimpleDbImpl {

    @Override
    public <T> String makeSelectSql(Class<T> data, String[] fields, List<Condition> conditions) throws TableMapException {
       String selectSql= super.makeSelectSql(data, fields, conditions);
       return  modifySqlForOracleDate(selectSql);
    }
    @Override
    public <T> String  makeSelectCountSql(Class<T> data, List<Condition> conditions)  throws TableMapException{
        String countSql=super.makeSelectCountSql(data,conditions);
        return  modifySqlForOracleDate(countSql);
    }

    @Override
    public String makeUpdateBeanSql(Class clazz, Map<String, Object> setProperty, List<Condition> conditions) throws SQLException {
        String updateBeanSql=super.makeUpdateBeanSql(clazz,setProperty,conditions);
        return modifySqlForOracleDate(updateBeanSql);

     }


    /**
     *
     * 更改Sql语句中满足日期格式的
     * @param querySql
     * @return
     */

    private  String modifySqlForOracleDate(String querySql){
        // Matches, quotes included, a single-quoted group of four digits, then one or two digits,
        // then one or two digits, separated by hyphens.
        Pattern p = Pattern.compile("'\\d{4}\\-\\d{1,2}\\-\\d{1,2}'"); // 判断表达式
        Matcher m = p.matcher(querySql);
        while(m.find()){
            //防止重复进行修改
            if(querySql.indexOf("to_date("+m.group())>0){
                continue;
            }
            // replaceAll rewrites every copy of the literal at once, so later matches of the same
            // literal find it already wrapped and are skipped; the matcher keeps scanning the
            // original, unmodified string.
            querySql=querySql.replaceAll(m.group(),"to_date("+m.group()+",'YYYY-MM-DD')");
        }
        return querySql;
    }
}
