/*
 * Runs initialise, record and reset against the test database, through the helper that
 * SQLHelperManager makes. setUp resets the tables before each test, so a run starts with no
 * history table and four of the five configuration tables. initialise keeps only ERROR
 * notifications and ignores progress. After initialising, the test inserts, updates and deletes a
 * row and reads the history rows back. It then initialises again and resets.
 */
package com.prirotro.eadp.sqlhelper.database;

import com.prirotro.eadp.sqlhelper.TestDb;
import com.prirotro.eadp.sqlhelper.sqlhelper.SQLHelperManager;
import com.prirotro.eadp.sqlhelper.utils.XmlUtils;
import com.intellij.notification.NotificationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 3 on MariaDB, through the proxy that SQLHelperManager makes, as the configuration frame uses it.
 */
public class DataBaseHelperMariaDbTest {
    private final List<String> errors = new ArrayList<>();
    private DataBaseHelper helper;

    @Before
    public void setUp() throws Exception {
        TestDb.resetTables();
        helper = SQLHelperManager.makeDataBaseHelper(TestDb.projectConfig());
    }

    private Integer initialise() throws Exception {
        // JUnit creates a new test instance for each test, so errors starts empty every time.
        return helper.initSQLHelper((content, type) -> {
            if (type == NotificationType.ERROR) {
                errors.add(content);
            }
        }, (description, percent) -> {
        });
    }

    @Test
    public void initialiseRecordsChangesAndResetRemovesAll() throws Exception {
        assertFalse(helper.tableIsInit());
        // four of the five listed tables exist: SYS_VERSION_MANAGEMENT fails alone, by name
        assertEquals(Integer.valueOf(4), initialise());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("SYS_VERSION_MANAGEMENT"));
        assertTrue(helper.tableIsInit());
        // Twelve triggers means three (insert, update, delete) for each of the four existing
        // tables.
        assertEquals(Integer.valueOf(12), helper.triggerState((content, type) -> {
        }));

        // The name contains every XML-special character. Its quote is doubled so the SQL literal
        // stays valid.
        String name = "a & b \"c\" <d> 'e'";
        TestDb.exec("INSERT INTO SYS_GROUP (ID, NAME, MENU) VALUES ('g1', '" + name.replace("'", "''") + "', NULL)",
                "UPDATE SYS_GROUP SET NAME = 'new' WHERE ID = 'g1'",
                "DELETE FROM SYS_GROUP WHERE ID = 'g1'");
        List<List<String>> rows = TestDb.query("SELECT TABLENAME, DATAID, OPTIONTYPE, ISEXPORT, BEFOREUPDATEDATA, OPTIONDATE, IP FROM "
                + ResourceManager.PLUGIN_CFG_HISTORY + " ORDER BY OPTIONTIME");
        assertEquals(3, rows.size());
        assertEquals("[SYS_GROUP, g1, insert, 0]", rows.get(0).subList(0, 4).toString());
        assertEquals("[SYS_GROUP, g1, update, 0]", rows.get(1).subList(0, 4).toString());
        assertEquals("[SYS_GROUP, g1, delete, 0]", rows.get(2).subList(0, 4).toString());
        // The update row's BEFOREUPDATEDATA is XML. Its attributes hold the old NAME, but not the
        // key ID or the NULL MENU.
        Map<String, Object> before = XmlUtils.readXmlAttrib(rows.get(1).get(4));
        assertEquals(name, before.get("NAME"));
        assertFalse(before.containsKey("ID"));
        assertFalse(before.containsKey("MENU"));
        // OPTIONDATE is expected to be today's date in yyyy-mm-dd form.
        assertEquals(java.sql.Date.valueOf(java.time.LocalDate.now()).toString(), rows.get(0).get(5));

        // initialising again leaves one set of triggers and keeps the history
        assertEquals(Integer.valueOf(4), initialise());
        assertEquals(Integer.valueOf(12), helper.triggerState((content, type) -> {
        }));
        assertEquals(3, TestDb.query("SELECT * FROM " + ResourceManager.PLUGIN_CFG_HISTORY).size());

        helper.dropTable();
        assertFalse(helper.tableIsInit());
        assertEquals(Integer.valueOf(0), helper.triggerState((content, type) -> {
        }));
        // With the triggers gone, this insert must succeed without a history table, and dropping
        // again must not fail when nothing is left.
        TestDb.exec("INSERT INTO SYS_GROUP (ID) VALUES ('g2')");
        helper.dropTable();
    }
}
