/*
 * Categories ExportPatch uses to choose each changed file's destination.
 */
package com.prirotro.eadp.sqlhelper.exppatch;

/**
 * 补丁文件类型
 **/
public enum PatchFileType {
    JAVA_FILE,
    SRC_RESOURCE_FILE,
    WEB_ROOT_FILE,
    OTHER_FILE,
    OTHER
}
