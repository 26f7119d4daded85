/*
 * Checks the SQL that SimpleDbImpl builds from DevOptionLog's mapping, where field names turn into
 * the upper-case column names of PLUGIN_CFG_HISTORY and each condition is appended after "where
 * 1=1 ". OracleDb is expected to wrap dates in to_date. MsSQLDb is expected to add an empty-string
 * test to "not null" and to use len for length. One test checks that MethodUtil.setProperty
 * reaches a setter that takes a primitive.
 */
package com.prirotro.eadp.sqlhelper.dbmapper;

import com.prirotro.eadp.sqlhelper.entity.DevOptionLog;
import com.prirotro.eadp.sqlhelper.utils.MethodUtil;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The SQL that the history table is read and marked with, from DevOptionLog's mapping, and what OracleDb and MsSQLDb change.
 */
public class SimpleDbImplTest {
    /**
     * A date condition used by the update and count tests.
     */
    private static final List<Condition> EXPORTED_ON_DAY = Collections.singletonList(new Condition("optionDate", Date.valueOf("2020-01-02")));

    @Test
    public void selectWithEveryConditionKind() throws Exception {
        // One condition of each kind. A condition that is a bare string is copied into the SQL as
        // it stands.
        List<Condition> conditions = Arrays.asList(new Condition("hostName", "a'b"),
                new Condition("ip", Condition.NOT, Condition.NULL),
                new Condition("appName", Condition.LIKE, "x"),
                new Condition("tableName", Condition.IN, new String[]{"A", "B'"}),
                new Condition("dataId", Condition.NOTIN, new String[]{"1"}),
                new Condition("optionType", Condition.LENGTH, 6),
                new Condition("ISEXPORT = '0'"));
        // Traced: a'b becomes 'a''b', NOT NULL becomes "is not null", LIKE wraps the value in %,
        // IN quotes each item and doubles its quote, and LENGTH becomes length(col)=6. The double
        // space comes from each condition starting with " and".
        String where = " where 1=1  and HOSTNAME = 'a''b' and IP is not null and APPNAME like '%x%' and TABLENAME in ('A','B''')"
                + " and DATAID not in ('1') and length(OPTIONTYPE)=6 and ISEXPORT = '0'";
        assertEquals("select HOSTNAME,IP from PLUGIN_CFG_HISTORY" + where,
                new SimpleDbImpl().makeSelectSql(DevOptionLog.class, new String[]{"hostName", "ip"}, conditions));
    }

    @Test(expected = TableMapException.class)
    public void selectOfAnUnmappedFieldFails() throws Exception {
        // A field with no mapped column throws TableMapException.
        new SimpleDbImpl().makeSelectSql(DevOptionLog.class, new String[]{"nothing"}, Collections.emptyList());
    }

    @Test
    public void groupByCountAndUpdate() throws Exception {
        SimpleDbImpl simpleDb = new SimpleDbImpl();
        // The fields are both selected and grouped, but the order by keeps the field name
        // optionDate.
        assertEquals("select OPTIONDATE,HOSTNAME from PLUGIN_CFG_HISTORY where 1=1  group by OPTIONDATE,HOSTNAME order by optionDate desc",
                simpleDb.makeGroupBySql(DevOptionLog.class, new String[]{"optionDate", "hostName"}, Collections.emptyList()));
        assertEquals("select count(*) from PLUGIN_CFG_HISTORY where 1=1  and OPTIONDATE = '2020-01-02'",
                simpleDb.makeSelectCountSql(DevOptionLog.class, EXPORTED_ON_DAY));
        assertEquals("update PLUGIN_CFG_HISTORY set ISEXPORT = '1' where 1=1  and OPTIONDATE = '2020-01-02'",
                simpleDb.makeUpdateBeanSql(DevOptionLog.class, Collections.singletonMap("isExport", "1"), EXPORTED_ON_DAY));
        // A null value is written as an unquoted SQL null.
        assertEquals("update PLUGIN_CFG_HISTORY set IP = null where 1=1  and OPTIONDATE = '2020-01-02'",
                simpleDb.makeUpdateBeanSql(DevOptionLog.class, Collections.singletonMap("ip", null), EXPORTED_ON_DAY));
    }

    @Test
    public void aValueReachesASetterOfAPrimitiveType() {
        java.util.Date date = new java.util.Date(0);
        // setProperty must pass the boxed 1000L to setTime(long).
        MethodUtil.setProperty(date, "time", 1000L);
        assertEquals(1000L, date.getTime());
    }

    @Test
    public void oracleTurnsDatesIntoToDate() throws Exception {
        OracleDb oracleDb = new OracleDb();
        // In both the update and the count, the date becomes to_date('2020-01-02','YYYY-MM-DD').
        assertEquals("update PLUGIN_CFG_HISTORY set ISEXPORT = '1' where 1=1  and OPTIONDATE = to_date('2020-01-02','YYYY-MM-DD')",
                oracleDb.makeUpdateBeanSql(DevOptionLog.class, Collections.singletonMap("isExport", "1"), EXPORTED_ON_DAY));
        assertEquals("select count(*) from PLUGIN_CFG_HISTORY where 1=1  and OPTIONDATE = to_date('2020-01-02','YYYY-MM-DD')",
                oracleDb.makeSelectCountSql(DevOptionLog.class, EXPORTED_ON_DAY));
    }

    @Test
    public void sqlServerNotEmptyAndLength() {
        // makeConditions needs only the field-to-column map, which here holds just ip to IP.
        EntityConfig entityConfig = new EntityConfig();
        entityConfig.getFieldColumnMap().put("ip", "IP");
        // On SQL Server, "not null" also excludes the empty string, and LENGTH becomes len(IP)=7.
        assertEquals(" where 1=1  and IP is not null and IP <> '' and len(IP)=7", new MsSQLDb().makeConditions(
                Arrays.asList(new Condition("ip", Condition.NOT, Condition.NULL), new Condition("ip", Condition.LENGTH, 7)), entityConfig));
    }
}
