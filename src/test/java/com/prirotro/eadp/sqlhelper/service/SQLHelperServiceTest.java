/*
 * Checks that SQLHelperService, once its project is opened, finds the project's database
 * configuration file, and that ProjectConfigManager keeps the ProjectConfig it derives in step as
 * that file is edited, deleted and written again. It also checks that a file outside the project
 * is taken only when it is passed in as chosen. Every file is written under the TemporaryFolder
 * that is also the project root, and it has to be written before open(), which builds the Project
 * and calls projectOpened; close() then calls projectClosed after each test.
 */
package com.prirotro.eadp.sqlhelper.service;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 1 and 2: the configuration found on project open and kept up to date, or chosen by hand.
 */
public class SQLHelperServiceTest {
    /**
     * A V8 properties file; the tests expect the product mysql and the schema eadp to come out of
     * its URL, and after the edit below the URL ending in eadp2 to give schema eadp2.
     */
    private static final String V8 = "jdbc.driverClassName=com.mysql.cj.jdbc.Driver\njdbc.url=jdbc:mysql://db:3306/eadp?useSSL=false\n"
            + "jdbc.username=dev\njdbc.password=secret\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SQLHelperService service;

    /**
     * Resolves the path against the folder root and creates any missing parent folders, so a
     * nested path such as sourcecode/src/resource/config works; an existing file is overwritten,
     * which is how the edit below is made.
     */
    private File write(String path, String content) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private Project open() throws Exception {
        Project project = new Project(folder.getRoot());
        service = new SQLHelperService(project);
        service.projectOpened();
        return project;
    }

    @After
    public void close() {
        // service is still null when a test fails before open() assigns it.
        if (service != null) {
            service.projectClosed();
        }
    }

    @Test
    public void v8ConfigIsReadThenFollowedThroughEditAndDelete() throws Exception {
        File config = write("sourcecode/src/resource/config/app.properties", V8);
        Project project = open();
        ProjectConfig projectConfig = ProjectConfigManager.getConfig(project);
        assertEquals(Constants.PRODUCT_V8, projectConfig.getProductName());
        assertEquals("dev secret com.mysql.cj.jdbc.Driver", projectConfig.getJdbcConfig().getUsername() + " "
                + projectConfig.getJdbcConfig().getPassword() + " " + projectConfig.getJdbcConfig().getDriverClassName());
        assertEquals("mysql eadp", projectConfig.getDbProductName() + " " + projectConfig.getSchemaName());
        assertTrue(projectConfig.isCanExport());

        // Both flags are set to true first, so the check after the edit shows that the reload
        // cleared them, not that they were false from the start.
        ProjectConfigManager.changeTableInitStatus(project, true);
        ProjectConfigManager.setCheckedDB(project, true);
        write("sourcecode/src/resource/config/app.properties", V8.replace("db:3306/eadp", "other:3306/eadp2"));
        // Each change on disk is followed by a refresh of the virtual file system before the
        // config is read again; the delete and the rewrite below follow the same pattern.
        VirtualFileManager.getInstance().syncRefresh();
        projectConfig = ProjectConfigManager.getConfig(project);
        assertEquals("jdbc:mysql://other:3306/eadp2?useSSL=false", projectConfig.getJdbcConfig().getUrl());
        assertEquals("eadp2", projectConfig.getSchemaName());
        assertFalse(projectConfig.getTableIsInit() || projectConfig.getIsCheckedDB());

        // Checks that the delete succeeded, so the next assertions really run against a missing
        // file.
        assertTrue(config.delete());
        VirtualFileManager.getInstance().syncRefresh();
        projectConfig = ProjectConfigManager.getConfig(project);
        assertNull(projectConfig.getConfigFile());
        assertTrue(projectConfig.isNeedChooseFile());

        // Writing the file again at the same path is expected to be picked up, giving schema eadp
        // once more.
        write("sourcecode/src/resource/config/app.properties", V8);
        VirtualFileManager.getInstance().syncRefresh();
        assertEquals("eadp", ProjectConfigManager.getConfig(project).getSchemaName());
    }

    @Test
    public void v7HibernateConfigIsRead() throws Exception {
        // A V7 Hibernate file whose URL is padded with spaces inside its element; the assertions
        // expect the spaces trimmed, and expect the schema EADP, here the same text as the
        // connection username.
        write("sourcecode/src/hibernate.cfg.xml", "<?xml version=\"1.0\"?>\n<hibernate-configuration><session-factory>"
                + "<property name=\"connection.driver_class\">oracle.jdbc.OracleDriver</property>"
                + "<property name=\"connection.url\"> jdbc:oracle:thin:@db:1521:orcl </property>"
                + "<property name=\"connection.username\">EADP</property><property name=\"connection.password\">pw</property>"
                + "<property name=\"dialect\">org.hibernate.dialect.OracleDialect</property></session-factory></hibernate-configuration>");
        ProjectConfig projectConfig = ProjectConfigManager.getConfig(open());
        assertEquals(Constants.PRODUCT_V7, projectConfig.getProductName());
        assertEquals("jdbc:oracle:thin:@db:1521:orcl", projectConfig.getJdbcConfig().getUrl());
        assertEquals("oracle EADP", projectConfig.getDbProductName() + " " + projectConfig.getSchemaName());
        assertTrue(projectConfig.isCanExport());
    }

    @Test
    public void chosenFileOutsideTheProjectIsReadWhenChosenOnly() throws Exception {
        Project project = open();
        assertTrue(ProjectConfigManager.getConfig(project).isNeedChooseFile());
        File outside = new File(folder.newFolder("elsewhere"), "app.properties");
        Files.write(outside.toPath(), V8.replace("jdbc.password=secret\n", "").getBytes(StandardCharsets.UTF_8));
        // A second project on its own empty folder, so the file under elsewhere lies outside it.
        Project other = new Project(folder.newFolder("project"));
        // The two-argument init and the three-argument init with false are given the same outside
        // file; only the second one is expected to read it.
        ProjectConfigManager.init(other, LocalFileSystem.getInstance().findFileByPath(outside.getPath()));
        assertTrue("found, not chosen: only a file in the project is taken", ProjectConfigManager.getConfig(other).isNeedChooseFile());

        ProjectConfigManager.init(other, LocalFileSystem.getInstance().findFileByPath(outside.getPath()), false);
        ProjectConfig projectConfig = ProjectConfigManager.getConfig(other);
        assertFalse(projectConfig.isNeedChooseFile());
        assertEquals("dev", projectConfig.getJdbcConfig().getUsername());
        assertFalse("the password is missing", projectConfig.isCanExport());
    }
}
