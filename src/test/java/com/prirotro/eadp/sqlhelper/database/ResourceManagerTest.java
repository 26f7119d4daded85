/*
 * Checks, without a database, the SQL read from each dialect's resource file and the trigger text
 * each dialect helper builds from it. triggers() loads a ResourceManager, requires every statement
 * to be filled, and builds the create-trigger statements for SYS_GROUP keyed by ID, recording NAME
 * and MENU. It returns those statements joined by newlines. The helpers are constructed with null,
 * since only their SQL builders are called.
 */
package com.prirotro.eadp.sqlhelper.database;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The SQL of each database's resource file, and the trigger text that each dialect makes of it (no server needed).
 */
public class ResourceManagerTest {

    /** the trigger statements for SYS_GROUP (ID; NAME, MENU), every statement checked for placeholders left */
    private static String triggers(String dbProductName, AbsDataBaseHelper helper) throws Exception {
        // The arguments are the database type, the schema and the product. "eadp" is expected to
        // appear quoted in tableIsInit.
        ResourceManager resourceManager = new ResourceManager(dbProductName, "eadp", "V8");
        String[] statements = {resourceManager.createTable(), resourceManager.tableIsInit(), resourceManager.selectTrigger(),
                resourceManager.triggerState(), resourceManager.tableColumns()};
        for (String statement : statements) {
            // No statement may be empty or still hold a "${" placeholder.
            assertFalse(statement, statement.isEmpty() || statement.contains("${"));
        }
        // tableColumns must take two bind parameters.
        assertEquals(2, StringUtils.countMatches(resourceManager.tableColumns(), "?"));
        assertTrue(resourceManager.tableIsInit().contains("'eadp'") && resourceManager.tableIsInit().contains("PLUGIN_CFG_HISTORY"));
        StringBuilder triggers = new StringBuilder();
        for (String trigger : helper.makeCreateTriggerSql(resourceManager.makeTriggers(), "SYS_GROUP", "ID")) {
            // The <XML> placeholder is filled with the dialect's SQL for the old values of NAME
            // and MENU.
            trigger = trigger.replace("<XML>", helper.updateTriggerSql(Arrays.asList("NAME", "MENU")));
            // (?s) lets "." cross newlines, so a <UPPER_CASE> tag or "${" left anywhere in the
            // trigger fails the test.
            assertFalse(trigger, trigger.matches("(?s).*(<[A-Z_]+>|\\$\\{).*"));
            triggers.append(trigger).append('\n');
        }
        return triggers.toString();
    }

    @Test
    public void mysqlHasThreeTriggersWithTheOldValuesConcatenated() throws Exception {
        String triggers = triggers("mysql", new MySQLDataBaseHelper(null));
        // MySQL is expected to create three triggers per table, each prefixed PLUGIN_SYS_GROUP_.
        assertEquals(3, StringUtils.countMatches(triggers, "CREATE TRIGGER PLUGIN_SYS_GROUP_"));
        // The nested replace calls escape the characters XML treats as special, and ifnull turns a
        // NULL into empty text.
        assertTrue(triggers, triggers.contains("CONCAT('<deleted NAME=\"',replace(replace(replace(replace(replace(ifnull(OLD.NAME,''),'&','&amp;')"));
        assertTrue(triggers, triggers.contains("OLD.ID, 'delete'") && triggers.contains("NEW.ID, 'insert'"));
    }

    @Test
    public void oracleHasOneTriggerWithTheOldValuesAsAString() throws Exception {
        String triggers = triggers("oracle", new OracleDataBaseHelper(null));
        // Oracle is expected to create a single trigger named PLUGIN_SYS_GROUP.
        assertTrue(triggers, triggers.startsWith("CREATE OR REPLACE TRIGGER PLUGIN_SYS_GROUP\n"));
        assertTrue(triggers, triggers.contains("'update', '<deleted NAME=\"'|| replace(replace(replace(replace(replace(:OLD.NAME,"));
    }

    @Test
    public void sqlServerMakesTheClientIpFunctionAndSelectsTheOldValuesForXml() throws Exception {
        // The history table's default IP comes from a function that SQL Server needs created and
        // dropped.
        String triggers = triggers("sqlserver", new SQLServerDataBaseHelper(null));
        ResourceManager resourceManager = new ResourceManager("sqlserver", "eadp", "V8");
        assertTrue(resourceManager.clientIp().contains("CREATE FUNCTION dbo.GET_CLIENT_IP()"));
        assertTrue(resourceManager.dropFunction().contains("DROP FUNCTION dbo.GET_CLIENT_IP"));
        assertTrue(resourceManager.createTable().contains("DEFAULT dbo.GET_CLIENT_IP()"));
        assertTrue(triggers, triggers.contains("(SELECT NAME,MENU FROM deleted WHERE deleted.ID = i.ID FOR XML AUTO)"));
        // An empty column list gives "*".
        assertEquals("*", new SQLServerDataBaseHelper(null).updateTriggerSql(Arrays.asList()));
    }

    @Test
    public void oracleTriggerNamesStayUnder30() {
        OracleDataBaseHelper helper = new OracleDataBaseHelper(null);
        // PLUGIN_ plus this 21-character name is 28 characters, so it is kept whole.
        assertEquals("PLUGIN_SYS_MENU_MENUSTANDARD", helper.generateTriggerName("SYS_MENU_MENUSTANDARD"));
        // PLUGIN_ plus the 35-character name would be 42 characters. Cutting the middle words to
        // one letter gives 27.
        assertEquals("PLUGIN_SYS_V_C_T_MANAGEMENT", helper.generateTriggerName("SYS_VERSION_CONFIG_TABLE_MANAGEMENT"));
    }

    @Test
    public void bothProductsListTheConfigurationTables() throws Exception {
        for (String product : new String[]{"V8", "V7"}) {
            // Products V8 and V7 must list the same five tables, all keyed by ID. The TreeMap
            // sorts them so the string is stable.
            Map<String, String> tables = new ResourceManager("mysql", "eadp", product).buildTables();
            assertEquals("{SYS_GROUP=ID, SYS_MENU_MENUSTANDARD=ID, SYS_MODULE=ID, SYS_MODULE_SORT=ID, SYS_VERSION_MANAGEMENT=ID}",
                    new java.util.TreeMap<>(tables).toString());
        }
    }
}
