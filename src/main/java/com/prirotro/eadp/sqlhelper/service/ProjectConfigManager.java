/*
 * Keeps one ProjectConfig per project base path and fills it from a config file on a background
 * task. getConfig creates and stores an entry on first use. init starts ReadConfigFile, which
 * picks a parser by exact file name: app.properties is read as properties for product V8, and
 * hibernate.cfg.xml as Hibernate XML for product V7. setJdbcConfig then derives the database type
 * and schema. Because the read is asynchronous, callers may see the old JdbcConfig right after
 * init returns.
 */
package com.prirotro.eadp.sqlhelper.service;

import com.prirotro.eadp.sqlhelper.dbmapper.JdbcConfig;
import com.prirotro.eadp.sqlhelper.ui.NotCancelledTask;
import com.prirotro.eadp.sqlhelper.utils.PropertyUtils;
import com.prirotro.eadp.sqlhelper.utils.XmlUtils;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectConfigManager {
    private static Logger LOGGER = LoggerFactory.getLogger(ProjectConfigManager.class);
    /**
     * Keyed by project.getBasePath(). The synchronized wrapper covers writes from the background
     * reader, and LinkedHashMap keeps insertion order for the logged key and value lists.
     */
    private static Map<String, ProjectConfig> PROJECT_CONFIG = Collections.synchronizedMap(new LinkedHashMap<>());

    public static void changeTableInitStatus(Project project, Boolean changeValue) {
        ProjectConfig projectConfig = getConfig(project);
        projectConfig.setTableIsInit(changeValue);
    }

    public static void removeConfig(String projectBasePath) {
        // After removal, the next getConfig for that path creates a fresh default ProjectConfig.
        PROJECT_CONFIG.remove(projectBasePath);
    }


    public static void setCheckedDB(Project project, Boolean value) {
        ProjectConfig projectConfig = getConfig(project);
        projectConfig.setIsCheckedDB(value);
    }


    /**
     * 恢复数据库状态
     * @param project
     */
    public static void resetDatabaseStatus(Project project){
        ProjectConfig projectConfig = getConfig(project);
        projectConfig.setTableIsInit(false);
        projectConfig.setIsCheckedDB(false);
    }



    public static void init(Project project, VirtualFile configFile) {
        init(project, configFile, true);
    }

    public static void init(Project project, VirtualFile configFile, Boolean needCheckInProject) {

        boolean isInProject = ModuleUtilCore.projectContainsFile(project, configFile, Boolean.FALSE);
        // This reduces to "not checking, or the file is project content". Library files are
        // excluded by the FALSE flag.
        if ((needCheckInProject && isInProject) || !needCheckInProject) {
            LOGGER.info("初始化配置信息：项目路径:{},配置文件路径:{}", project.getBasePath(), configFile.getPresentableUrl());

            NotCancelledTask task = new ReadConfigFile(project, "读取配置文件", configFile);
            // Returns at once; the file is read later on a background thread with a progress
            // indicator.
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new BackgroundableProcessIndicator(task));
        }
    }


    public static JdbcConfig getJdbcConfig(@NotNull Project project) {

        ProjectConfig projectConfig = getConfig(project);
        return projectConfig.getJdbcConfig();
    }


    public static ProjectConfig getConfig(Project project) {
        // Without a project or base path, a throwaway ProjectConfig is returned and never stored,
        // so changes made to it are lost.
        if (project == null || project.getBasePath() == null) {
            LOGGER.info("配置内存:{},配置值:{}", PROJECT_CONFIG.keySet(), PROJECT_CONFIG.values());
            return new ProjectConfig();
        }
        ProjectConfig projectConfig = PROJECT_CONFIG.get(project.getBasePath());
        // The entry is created lazily and stored, so later calls return the same instance.
        if (projectConfig == null) {
            projectConfig = new ProjectConfig();
            PROJECT_CONFIG.put(project.getBasePath(), projectConfig);
        }
        return projectConfig;
    }

    /**
     * 读取配置文件
     */
    static class ReadConfigFile extends NotCancelledTask {
        private VirtualFile configFile;


        public ReadConfigFile(@Nullable Project project, @Nls @NotNull String title, VirtualFile configFile) {
            super(project, title);
            this.configFile = configFile;
        }

        @Override
        public void run(@NotNull ProgressIndicator indicator) {
            try {
                ProjectConfig projectConfig = getConfig(myProject);
                projectConfig.setConfigFile(this.configFile);
                PROJECT_CONFIG.put(myProject.getBasePath(), projectConfig);
                // Names are compared exactly. Any other file name still records the config file
                // but leaves the JdbcConfig and product name unchanged.
                if (configFile.getName().equals(Constants.WATCH_FILENAME_V8)) {
                    projectConfig.setProductName(Constants.PRODUCT_V8);
                    /**
                     * 读取eadp配置
                     */
                    Map<String, String> keyValueMap = PropertyUtils.build(configFile.getInputStream());
                    JdbcConfig jdbcConfig = PropertyUtils.getObject(JdbcConfig.class, "jdbc", keyValueMap);
                    projectConfig.setJdbcConfig(jdbcConfig);
                } else if (configFile.getName().equals(Constants.WATCH_FILENAME_V7)) {
                    projectConfig.setProductName(Constants.PRODUCT_V7);
                    /***
                     * 读取hibernate配置
                     */
                    JdbcConfig jdbcConfig = XmlUtils.readHibernateConfig(configFile);
                    projectConfig.setJdbcConfig(jdbcConfig);
                }
                LOGGER.info("加入配置:{},配置信息:{}", myProject.getBasePath(), projectConfig);

            } catch (IOException e) {
                LOGGER.error("解析配置文件错误:{},错误信息:{}", configFile, e.getMessage());
            }
        }
    }
}
