/*
 * A project component that finds the project's config file when the project opens, hands it to
 * ProjectConfigManager, and listens to file-system events. Edits or creation of that one file
 * re-read it, and deletion drops the stored config. The listener is registered on open and removed
 * on close.
 */
package com.prirotro.eadp.sqlhelper.service;

import com.prirotro.eadp.sqlhelper.utils.URLUtil;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLHelperService extends AbstractProjectComponent implements VirtualFileListener {
    private static Logger LOGGER = LoggerFactory.getLogger(SQLHelperService.class);

    protected SQLHelperService(Project project) {
        super(project);
    }

    @Override
    public void projectOpened() {
        VirtualFile virtualFile = findWatchFile();
        if (virtualFile != null) {
            LOGGER.info("找到配置文件:{}", virtualFile.getPresentableUrl());
            ProjectConfigManager.init(myProject, virtualFile);
        }
        VirtualFileManager.getInstance().addVirtualFileListener(this);
    }

    private VirtualFile findWatchFile() {
        // A file already recorded in the project config wins. Otherwise the V8 candidate
        // (app.properties with sourcecode, src, resource, config) is tried before the V7 candidate
        // (hibernate.cfg.xml with sourcecode, src), and the first existing file is used.
        ProjectConfig projectConfig = ProjectConfigManager.getConfig(myProject);
        if(projectConfig.getConfigFile() != null){
            return projectConfig.getConfigFile();
        }
        String projectBasePath = myProject.getBasePath();
        String v8configPath = URLUtil.appendFile(projectBasePath,
                Constants.WATCH_FILENAME_V8, "sourcecode", "src", "resource", "config");

        String v7configPath = URLUtil.appendFile(projectBasePath,
                Constants.WATCH_FILENAME_V7, "sourcecode", "src");

        String[] filePathArray = {v8configPath, v7configPath};

        for (String configPath : filePathArray) {
            VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(configPath);
            if (virtualFile != null && virtualFile.exists()) {
                return virtualFile;
            }
        }
        return null;
    }

    @Override
    public void projectClosed() {
        // With a blank base path, neither the config removal nor the listener removal happens.
        if (myProject != null && StringUtils.isNotBlank(myProject.getBasePath())) {
            ProjectConfigManager.removeConfig(myProject.getBasePath());
            VirtualFileManager.getInstance().removeVirtualFileListener(this);
        }
    }

    /**
     * 文件变更
     *
     * @param event
     */
    @Override
    public void contentsChanged(@NotNull VirtualFileEvent event) {
        if (isWatchFile(event.getFile())) {
            // The status reset runs right after init returns and does not wait for the background
            // read to finish.
            ProjectConfigManager.init(myProject, event.getFile());
            ProjectConfigManager.resetDatabaseStatus(myProject);
        }
    }

    @Override
    public void fileCreated(@NotNull VirtualFileEvent event) {
        // Creating the file is handled exactly like editing it. findWatchFile finds a newly
        // created file by its path, so the match succeeds.
        contentsChanged(event);
    }

    @Override
    public void fileDeleted(@NotNull VirtualFileEvent event) {
        if (isWatchFile(event.getFile())) {
            // Deleting the watched file drops the whole config entry, including the database
            // status flags.
            ProjectConfigManager.removeConfig(myProject.getBasePath());
        }
    }

    private boolean isWatchFile(VirtualFile virtualFile) {
        // Matching is by full path against the single resolved config file, not against any file
        // with a watched name.
        VirtualFile srcFile = findWatchFile();
        if (srcFile != null && virtualFile != null) {
            return StringUtils.equals(srcFile.getPath(), virtualFile.getPath());
        }
        return false;
    }
}
