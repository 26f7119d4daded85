/*
 * Runs SQLHelperFrame and SQLHelperAction against the MariaDB that TestDb reaches. The tests check
 * the change groups the frame lists, the script that doOKAction writes into the project folder,
 * and when the export action is enabled. Each test starts from tables reset and loaded with
 * BEFORE; the first two call initSQLHelper with no-op callbacks and then make their changes with
 * plain SQL, so those changes are what the frame is expected to list. The first test replays the
 * written script on the old tables and compares full dumps, so the script must redo every change
 * in an order the database accepts.
 */
package com.prirotro.eadp.sqlhelper.ui;

import com.prirotro.eadp.sqlhelper.SQLHelperAction;
import com.prirotro.eadp.sqlhelper.TestDb;
import com.prirotro.eadp.sqlhelper.dbmapper.JdbcConfig;
import com.prirotro.eadp.sqlhelper.service.ProjectConfig;
import com.prirotro.eadp.sqlhelper.service.ProjectConfigManager;
import com.prirotro.eadp.sqlhelper.sqlhelper.SQLHelperManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.lang3.StringUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 4 on MariaDB: the change groups listed by SQLHelperFrame, the exported script, and the script applied to the old tables.
 */
public class SQLHelperFrameMariaDbTest {
    /**
     * These tables are dumped before and after the replay; SYS_MENU_MENUSTANDARD gets a row
     * inserted and then deleted, which the script should leave out.
     */
    private static final String[] TABLES = {"SYS_MODULE", "SYS_MODULE_SORT", "SYS_GROUP", "SYS_MENU_MENUSTANDARD"};
    private static final String[] BEFORE = {
            "INSERT INTO SYS_MODULE_SORT (ID, NAME) VALUES ('s1', 'sort')",
            "INSERT INTO SYS_GROUP (ID, NAME, MENU) VALUES ('g1', 'old', 'm'), ('g2', 'gone', NULL)",
            "INSERT INTO SYS_MODULE (ID, NAME, SORTNO, PRICE, CREATED, CHANGED, ENABLED) VALUES ('m0', 'kept', 1, 1.50, '2020-01-02', '2020-01-02 03:04:05', 1)"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Project project;

    @Before
    public void setUp() throws Exception {
        // The Project is rooted in the temporary folder, which is where the script written by
        // doOKAction is looked for.
        TestDb.resetTables();
        TestDb.exec(BEFORE);
        project = new Project(folder.getRoot());
    }

    /**
     * The table sits in the scroll pane that is the first child of the frame's root. It is polled
     * up to 100 times at 100 ms, about ten seconds, until its model has columns, and it is
     * returned even if it never gets any.
     */
    private static JTable table(SQLHelperFrame frame) throws InterruptedException {
        JTable table = (JTable) ((JScrollPane) frame.$$$getRootComponent$$$().getComponent(0)).getViewport().getView();
        for (int i = 0; i < 100 && table.getModel().getColumnCount() == 0; i++) {
            Thread.sleep(100);
        }
        return table;
    }

    private SQLHelperFrame frame(ProjectConfig projectConfig) throws Exception {
        return new SQLHelperFrame(project, SQLHelperManager.makeSQLHelper(projectConfig));
    }

    private static List<String> dump() throws Exception {
        List<String> rows = new ArrayList<>();
        for (String table : TABLES) {
            // ORDER BY ID makes each dump independent of row order, so two dumps can be compared
            // as plain strings.
            rows.add(table + TestDb.query("SELECT * FROM " + table + " ORDER BY ID"));
        }
        return rows;
    }

    @Test
    public void exportsChosenGroupsAsScriptThatRedoesTheChanges() throws Exception {
        SQLHelperManager.makeDataBaseHelper(TestDb.projectConfig()).initSQLHelper((content, type) -> {
        }, (description, percent) -> {
        });
        // The text is 350 digits followed by O'Neil, 356 characters in all. In 160-character
        // pieces it splits at 0-159, 160-319 and 320-355; the last piece is the final 30 digits
        // plus O'Neil, whose quote is doubled in the script.
        String content = StringUtils.repeat("0123456789", 35) + "O'Neil";
        // Module m1 is inserted and then updated, a MENUSTANDARD row is inserted and then deleted,
        // g1 is updated, g2 is deleted, and m0 is updated in its decimal and date columns.
        TestDb.exec("INSERT INTO SYS_MODULE (ID, NAME, MODULESORT, CONTENT) VALUES ('m1', 'O''Neil', 's1', '" + content.replace("'", "''") + "')",
                "UPDATE SYS_MODULE SET SORTNO = 2, CHANGED = '2021-05-06 07:08:09', ENABLED = 0 WHERE ID = 'm1'",
                "UPDATE SYS_GROUP SET NAME = 'new' WHERE ID = 'g1'",
                "DELETE FROM SYS_GROUP WHERE ID = 'g2'",
                "INSERT INTO SYS_MENU_MENUSTANDARD (ID, MENU) VALUES ('x', 'y')",
                "DELETE FROM SYS_MENU_MENUSTANDARD WHERE ID = 'x'",
                "UPDATE SYS_MODULE SET PRICE = 2.25, CREATED = '2022-02-03' WHERE ID = 'm0'");
        List<String> changed = dump();

        SQLHelperFrame frame = frame(TestDb.projectConfig());
        JTable table = table(frame);
        assertEquals("[#, 日期, 主机名, 应用程序, IP地址, 是否已导出]", Arrays.toString(titles(table)));
        // All the changes form one group, not yet marked as exported.
        assertEquals(1, table.getRowCount());
        assertEquals("否", table.getValueAt(0, 5));
        // With nothing selected, no script is written.
        frame.doOKAction();
        assertEquals(0, folder.getRoot().listFiles((dir, name) -> name.endsWith("_update.sql")).length);

        table.selectAll();
        frame.doOKAction();
        // The script is named by 14 digits plus _update.sql and is written to the project root.
        File[] scripts = folder.getRoot().listFiles((dir, name) -> name.matches("\\d{14}_update\\.sql"));
        assertEquals(1, scripts.length);
        List<String> script = Files.readAllLines(scripts[0].toPath(), StandardCharsets.UTF_8);
        // The first line is a header comment, which is skipped when the script is replayed.
        assertTrue(script.get(0), script.get(0).startsWith("-- ") && script.get(0).endsWith("导出 by SQLHelper"));
        String text = String.join("\n", script);
        // The module sort row comes before the module row that names s1 in MODULESORT.
        assertTrue(text, text.indexOf("INSERT INTO SYS_MODULE_SORT(") < text.indexOf("INSERT INTO SYS_MODULE("));
        assertTrue(text, text.contains("UPDATE SYS_GROUP SET NAME='new' WHERE ID = 'g1';"));
        // The delete keeps its own spacing, ID= 'g2', unlike the update's ID = 'g1'.
        assertTrue(text, text.contains("DELETE FROM SYS_GROUP WHERE ID= 'g2';"));
        assertTrue(text, text.contains("'O''Neil'"));
        // The row that was inserted and then deleted leaves no statement, and m1's update is
        // folded into its insert.
        assertTrue(text, !text.contains("SYS_MENU_MENUSTANDARD") && !text.contains("UPDATE SYS_MODULE SET SORTNO"));
        // Only m0's changed columns PRICE and CREATED are expected; the text goes on past the
        // comma, and the test does not check that part.
        assertTrue(text, text.contains("UPDATE SYS_MODULE SET PRICE=2.25,CREATED='2022-02-03',"));
        assertTrue(text, text.contains("UPDATE SYS_MODULE SET CONTENT = '" + content.substring(0, 160) + "' WHERE ID = 'm1';"));
        // The middle piece is not checked; the last piece is appended with CONCAT.
        assertTrue(text, text.contains("UPDATE SYS_MODULE SET CONTENT = CONCAT(CONTENT,'" + content.substring(320).replace("'", "''") + "') WHERE ID = 'm1';"));

        // the script applied to the tables as they were before (but for the module sort, that the script brings) gives the changed tables
        TestDb.resetTables();
        // This relies on the module sort row being the first statement of BEFORE.
        TestDb.exec(Arrays.copyOfRange(BEFORE, 1, BEFORE.length));
        // Every line after the header is run as its own statement.
        TestDb.exec(script.subList(1, script.size()).toArray(new String[0]));
        assertEquals(changed, dump());
    }

    @Test
    public void exportedGroupIsShownSoAndListingErrorIsShownInTable() throws Exception {
        SQLHelperManager.makeDataBaseHelper(TestDb.projectConfig()).initSQLHelper((content, type) -> {
        }, (description, percent) -> {
        });
        TestDb.exec("UPDATE SYS_GROUP SET NAME = 'new' WHERE ID = 'g1'");
        SQLHelperFrame frame = frame(TestDb.projectConfig());
        table(frame).selectAll();
        frame.doOKAction();
        // A frame built after the export shows the group as exported in its last column.
        assertEquals("是", table(frame(TestDb.projectConfig())).getValueAt(0, 5));

        ProjectConfig wrongPassword = TestDb.projectConfig();
        JdbcConfig jdbcConfig = wrongPassword.getJdbcConfig();
        jdbcConfig.setPassword("wrong");
        JTable table = table(frame(wrongPassword));
        // With a wrong password the listing fails, and the table shows a single error column whose
        // first cell holds the driver's message, expected to contain denied.
        assertEquals("异常信息", table.getColumnName(0));
        assertTrue(String.valueOf(table.getValueAt(0, 0)), String.valueOf(table.getValueAt(0, 0)).contains("denied"));
    }

    @Test
    public void exportActionIsEnabledOnlyWhenTheHistoryTableIsThere() throws Exception {
        File config = new File(folder.getRoot(), "sourcecode/src/resource/config/app.properties");
        config.getParentFile().mkdirs();
        // The password is left off so that either the right one or a wrong one can be appended.
        String properties = "jdbc.driverClassName=com.mysql.cj.jdbc.Driver\njdbc.url=" + TestDb.URL + "\njdbc.username=" + TestDb.USER + "\njdbc.password=";
        Files.write(config.toPath(), (properties + TestDb.PASSWORD).getBytes(StandardCharsets.UTF_8));
        ProjectConfigManager.init(project, LocalFileSystem.getInstance().findFileByPath(config.getPath()));
        // Before initSQLHelper the history table is not there, so the action is disabled.
        assertFalse(exportEnabled());

        SQLHelperManager.makeDataBaseHelper(TestDb.projectConfig()).initSQLHelper((content, type) -> {
        }, (description, percent) -> {
        });
        // The action stays disabled after the table is created, because the earlier check is kept
        // until resetDatabaseStatus clears it.
        assertFalse("checked once only", exportEnabled());
        ProjectConfigManager.resetDatabaseStatus(project);
        assertTrue(exportEnabled());
        assertTrue(exportEnabled());

        // A wrong password, reloaded through init and with the status reset, leaves the action
        // disabled.
        Files.write(config.toPath(), (properties + "wrong").getBytes(StandardCharsets.UTF_8));
        ProjectConfigManager.init(project, LocalFileSystem.getInstance().findFileByPath(config.getPath()));
        ProjectConfigManager.resetDatabaseStatus(project);
        assertFalse(exportEnabled());
    }

    /**
     * Runs SQLHelperAction.update on an event with no data; the stub Presentation starts out
     * enabled, so false means update disabled it.
     */
    private boolean exportEnabled() {
        AnActionEvent event = new AnActionEvent(project, new HashMap<>());
        new SQLHelperAction().update(event);
        return event.getPresentation().isEnabled();
    }

    private static String[] titles(JTable table) {
        String[] titles = new String[table.getColumnCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = table.getColumnName(i);
        }
        return titles;
    }
}
