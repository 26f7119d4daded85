/*
 * Caches, per project name, the three destination folders of an exported patch. These are a folder
 * named after the project on the user's Desktop, its ROOT subfolder, and ROOT/WEB-INF/classes.
 * getInstance builds the entry on first request and returns the cached one afterwards.
 */
package com.prirotro.eadp.sqlhelper.exppatch;

import com.prirotro.eadp.sqlhelper.utils.URLUtil;

import java.util.HashMap;
import java.util.Map;

public class DescPathInfo {

    /**
     * Both maps are plain HashMaps; they are read and written only through the synchronized
     * getInstance, which runs initPath under the same lock.
     */
    private static Map<String, DescPathInfo> PATH_INFO_MAP = new HashMap<>();

    private static Map<String, Boolean> INIT_FLAG_MAP = new HashMap<>();

    private String basePath;

    private String rootPath;

    private String classesPath;

    private DescPathInfo() {
    }

    private DescPathInfo(String basePath, String rootPath, String classesPath) {
        this.basePath = basePath;
        this.rootPath = rootPath;
        this.classesPath = classesPath;
    }

    public synchronized static DescPathInfo getInstance(String projectName) {
        if (INIT_FLAG_MAP.get(projectName) == null) {
            initPath(projectName);
        }
        return PATH_INFO_MAP.get(projectName);
    }

    private static void initPath(String projectName) {
        String userHome = System.getProperty("user.home");
        // For a project named demo, URLUtil.appendFolder joins user.home with Desktop and demo,
        // then adds ROOT, then WEB-INF and classes.
        String basePath = URLUtil.appendFolder(userHome, "Desktop", projectName);
        String rootPath = URLUtil.appendFolder(basePath, "ROOT");
        String classesPath = URLUtil.appendFolder(rootPath, "WEB-INF", "classes");
        DescPathInfo descPathInfo = new DescPathInfo(basePath, rootPath, classesPath);
        PATH_INFO_MAP.put(projectName, descPathInfo);
        INIT_FLAG_MAP.put(projectName, true);
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getClassesPath() {
        return classesPath;
    }

    public void setClassesPath(String classesPath) {
        this.classesPath = classesPath;
    }
}
