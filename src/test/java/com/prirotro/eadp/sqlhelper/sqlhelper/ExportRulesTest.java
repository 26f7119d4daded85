/*
 * Unit checks of the SQL text that SQLUtils and the dialect helpers build from a row's values and
 * java.sql.Types codes, and of how OneData folds a row's log entries into one operation with its
 * old values. column() fills the two maps, which start empty for each test because JUnit makes a
 * new instance per test. oneData() makes a row of SYS_MODULE keyed by ID = 'm1'. The dialect
 * helpers are built with a null argument.
 */
package com.prirotro.eadp.sqlhelper.sqlhelper;

import com.prirotro.eadp.sqlhelper.entity.DevOptionLog;
import com.prirotro.eadp.sqlhelper.entity.OneData;
import com.prirotro.eadp.sqlhelper.utils.StringUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The rules that the exported SQL rests on: statements by column type, the last operation of a row, the changed columns.
 */
public class ExportRulesTest {
    /**
     * The insertion order of this map fixes the column order of the generated statements; for
     * example, ID comes first in the INSERT below.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Integer> types = new HashMap<>();

    private void column(String name, int type, Object value) {
        values.put(name, value);
        types.put(name, type);
    }

    private void everyKind() {
        column("ID", Types.VARCHAR, "m1");
        column("NAME", Types.VARCHAR, "O'Neil");
        column("SORTNO", Types.INTEGER, 5);
        column("CREATED", Types.DATE, Date.valueOf("2020-01-02"));
        column("CHANGED", Types.TIMESTAMP, Timestamp.valueOf("2020-01-02 03:04:05"));
        column("ENABLED", Types.BIT, true);
        column("EXTRA", Types.OTHER, "x'y");
        column("EMPTY", Types.VARCHAR, null);
    }

    private static OneData oneData(String... optionTypes) {
        List<DevOptionLog> logs = new ArrayList<>();
        for (String optionType : optionTypes) {
            DevOptionLog log = new DevOptionLog();
            log.setOptionType(optionType);
            // Each log gets one old value that names its type and position: for two UPDATE
            // entries, NAME="update0" and then NAME="update1", which the last check of
            // lastOperationOfARow relies on.
            log.setBeforeUpdateData("<deleted NAME=\"" + optionType + logs.size() + "\"></deleted>");
            logs.add(log);
        }
        return new OneData(logs, "SYS_MODULE", "ID", "m1");
    }

    @Test
    public void insertWritesEachColumnKindAndSkipsNulls() {
        everyKind();
        // In the MySQL insert, quotes are doubled, the integer is bare, the DATE is written as its
        // text, the TIMESTAMP keeps its .0 fraction, the BIT true becomes 1, the OTHER value is
        // quoted, and the null EMPTY is left out of both lists.
        assertEquals("INSERT INTO SYS_MODULE(ID,NAME,SORTNO,CREATED,CHANGED,ENABLED,EXTRA) VALUES "
                        + "('m1','O''Neil',5,'2020-01-02','2020-01-02 03:04:05.0',1,'x''y');",
                SQLUtils.makeInsertSql("SYS_MODULE", values, types, new MySQLHelper(null)));
    }

    @Test
    public void updateLeavesIdAndExcludedColumnsOutAndWritesNullsInOracleForm() {
        everyKind();
        OneData oneData = oneData(OneData.UPDATE);
        oneData.setColumnValueMap(values);
        oneData.setColumnTypeMap(types);
        // In the Oracle update, the key ID and the excluded EXTRA are left out of SET, dates go
        // through to_date with the timestamp's fraction dropped, the BIT stays true, and the null
        // EMPTY is written as null; with every non-key column excluded, the result is an empty
        // string.
        assertEquals("UPDATE SYS_MODULE SET NAME='O''Neil',SORTNO=5,CREATED=to_date('2020-01-02','yyyy-mm-dd'),"
                        + "CHANGED=to_date('2020-01-02 03:04:05','yyyy-mm-dd hh24:mi:ss'),ENABLED=true,EMPTY=null WHERE ID = 'm1';",
                SQLUtils.makeUpdateSql(oneData, Collections.singletonList("EXTRA"), new OracleSQLHelper(null)));
        assertEquals("", SQLUtils.makeUpdateSql(oneData, Arrays.asList("NAME", "SORTNO", "CREATED", "CHANGED", "ENABLED", "EXTRA", "EMPTY"),
                new OracleSQLHelper(null)));
    }

    @Test
    public void updateKeepsOnlyColumnsChangedSinceTheOldValues() {
        OneData oneData = oneData(OneData.UPDATE);
        // The old values are XML-escaped; NAME decodes to its new value and is dropped, while
        // SORTNO 5 to 6, MENU empty to m and NOTE x to null are kept, in the order of the values
        // map.
        oneData.getDevOptionLogs().get(0).setBeforeUpdateData("<deleted NAME=\"a &amp; &quot;b&quot; &lt;c&gt; &apos;d&apos;\" SORTNO=\"5\" MENU=\"\" NOTE=\"x\"></deleted>");
        column("NAME", Types.VARCHAR, "a & \"b\" <c> 'd'");
        column("SORTNO", Types.INTEGER, 6);
        column("MENU", Types.VARCHAR, "m");
        column("NOTE", Types.VARCHAR, null);
        oneData.setColumnValueMap(values);
        assertEquals("{SORTNO=6, MENU=m, NOTE=null}", SQLUtils.relUpdateData(oneData).toString());

        // A row whose first entry is an insert gets all of its values back, not only the changed
        // ones.
        OneData inserted = oneData(OneData.INSERT, OneData.UPDATE);
        inserted.setColumnValueMap(values);
        assertEquals(values, SQLUtils.relUpdateData(inserted));
    }

    @Test
    public void lastOperationOfARow() {
        // An insert followed by updates stays an insert, an insert followed by a delete leaves
        // nothing (the empty string), updates alone stay an update, and a delete after an update
        // wins.
        assertEquals(OneData.INSERT, oneData(OneData.INSERT).getOptionType());
        assertEquals(OneData.INSERT, oneData(OneData.INSERT, OneData.UPDATE, OneData.UPDATE).getOptionType());
        assertEquals("", oneData(OneData.INSERT, OneData.UPDATE, OneData.DELETE).getOptionType());
        assertEquals(OneData.UPDATE, oneData(OneData.UPDATE, OneData.UPDATE).getOptionType());
        assertEquals(OneData.DELETE, oneData(OneData.UPDATE, OneData.DELETE).getOptionType());
        // the old values of an updated row are those before its first update
        assertEquals("<deleted NAME=\"update0\"></deleted>", oneData(OneData.UPDATE, OneData.UPDATE).getBeforeUpdateXml());
    }

    @Test
    public void longTextIsWrittenIn160CharacterPiecesInEachDialect() {
        OneData oneData = oneData(OneData.INSERT);
        // The text has 161 characters; the Oracle helper writes the first 160 in one UPDATE and
        // appends the rest with ||, with the quote doubled to ''''; SQL Server appends through
        // casts to nvarchar(max).
        String text = StringUtils.repeat("a", 160) + "'";
        assertEquals(Arrays.asList("UPDATE SYS_MODULE SET CONTENT = '" + StringUtils.repeat("a", 160) + "' WHERE ID = 'm1';",
                "UPDATE SYS_MODULE SET CONTENT = CONTENT || '''' WHERE ID = 'm1';"),
                new OracleSQLHelper(null).createOneColumnUpdateSql(text, "CONTENT", oneData));
        assertEquals("UPDATE SYS_MODULE SET CONTENT = cast(CONTENT as nvarchar(max)) + cast(N'''' as nvarchar(max)) WHERE ID = 'm1';",
                new SQLServerSQLHelper(null).createOneColumnUpdateSql(text, "CONTENT", oneData).get(1));
        assertEquals("a中文b\\u00zz", StringUtil.unicodeToString("a\\u4e2d\\u6587b\\u00zz"));
    }
}
