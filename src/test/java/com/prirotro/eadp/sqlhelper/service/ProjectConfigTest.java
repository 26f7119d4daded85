/*
 * Checks that ProjectConfig derives the database type and schema from a JDBC URL and username, and
 * that an unsupported URL gives no type and makes ResourceManager throw.
 */
package com.prirotro.eadp.sqlhelper.service;

import com.prirotro.eadp.sqlhelper.database.ResourceManager;
import com.prirotro.eadp.sqlhelper.dbmapper.JdbcConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The database type and the schema that a JDBC URL gives.
 */
public class ProjectConfigTest {

    /**
     * Returns the type and schema joined by a space, for example "mysql eadp".
     */
    private static String typeAndSchema(String url, String username) {
        JdbcConfig jdbcConfig = new JdbcConfig();
        jdbcConfig.setUrl(url);
        jdbcConfig.setUsername(username);
        ProjectConfig projectConfig = new ProjectConfig();
        projectConfig.setJdbcConfig(jdbcConfig);
        return projectConfig.getDbProductName() + " " + projectConfig.getSchemaName();
    }

    @Test
    public void typeAndSchemaFromTheUrl() {
        // For MySQL, the schema is the path after host:port, without its query string.
        assertEquals("mysql eadp", typeAndSchema("jdbc:mysql://db:3306/eadp?useUnicode=true&characterEncoding=utf8", "root"));
        assertEquals("mysql eadp", typeAndSchema("jdbc:mysql://db:3306/eadp", "root"));
        // For Oracle, the schema is the username EADP, not the SID orcl.
        assertEquals("oracle EADP", typeAndSchema("jdbc:oracle:thin:@db:1521:orcl", "EADP"));
        // For SQL Server, the schema comes from DatabaseName up to the next ";", or else from a
        // path after the port.
        assertEquals("sqlserver eadp", typeAndSchema("jdbc:sqlserver://db:1433;DatabaseName=eadp", "sa"));
        assertEquals("sqlserver eadp", typeAndSchema("jdbc:sqlserver://db:1433;DatabaseName=eadp;encrypt=false", "sa"));
        assertEquals("sqlserver eadp", typeAndSchema("jdbc:sqlserver://db:1433/eadp", "sa"));
    }

    @Test
    public void otherDatabasesAreNotSupported() throws Exception {
        JdbcConfig jdbcConfig = new JdbcConfig();
        jdbcConfig.setUrl("jdbc:postgresql://db/eadp");
        ProjectConfig projectConfig = new ProjectConfig();
        projectConfig.setJdbcConfig(jdbcConfig);
        // A PostgreSQL URL gives no database type.
        assertNull(projectConfig.getDbProductName());
        try {
            new ResourceManager(projectConfig);
            fail();
        } catch (Exception e) {
            // The ResourceManager constructor must throw this exact message.
            assertEquals("未支持您的数据库类型", e.getMessage());
        }
    }
}
