/*
 * Copies a project's changed files into the patch folders given by DescPathInfo.
 * savePatchByVirtualFile sorts the files by PatchFileType and turns Java sources into their
 * compiled class files under outputDirectory. Each group goes to a destination made by rebasing
 * its path: classes and source resources under the classes folder, web root files under ROOT, and
 * other files under the project folder. The one-argument constructor leaves outputDirectory and
 * moduleWebRootPath null, so of the copy methods only saveJavasFileByVirtualFile works with it.
 */
package com.prirotro.eadp.sqlhelper.exppatch;

import com.prirotro.eadp.sqlhelper.utils.FileUtil;
import com.prirotro.eadp.sqlhelper.utils.URLUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportPatch {

    private static Logger LOGGER = LoggerFactory.getLogger(ExportPatch.class);

    private Project project;
    /**
     * 输出class路径
     */
    private VirtualFile outputDirectory;
    /**
     * web根目录
     */
    private VirtualFile moduleWebRootPath;

    public ExportPatch(Project project) {
        this.project = project;
    }

    public ExportPatch(Project project, VirtualFile outputDirectory, VirtualFile moduleWebRootPath) {
        this.project = project;
        this.outputDirectory = outputDirectory;
        this.moduleWebRootPath = moduleWebRootPath;
    }

    /**
     * Keys the result by each source file's presentable URL. Each list holds the main class file
     * first, then the paths PatchUtils.handleInnerClass and handleInternal derive from that class
     * file and from the source text.
     */
    public Map<String, List<String>> outputClassFileMap(List<VirtualFile> javaFiles) {
        Map<String, List<String>> outputClassFileMap = new HashMap<>();
        for (VirtualFile javaFile : javaFiles) {
            PsiJavaFile psiFile = (PsiJavaFile) PsiManager.getInstance(project).findFile(javaFile);
            String outputClassFilePath = findClassFilePathByJavaFile(psiFile);
            List<String> classFiles = outputClassFileMap.get(javaFile);
            if (classFiles == null) {
                classFiles = new ArrayList<>();
                outputClassFileMap.put(javaFile.getPresentableUrl(), classFiles);
            }
            classFiles.add(outputClassFilePath);
            File outputMainClassFile = new File(outputClassFilePath);
            classFiles.addAll(PatchUtils.handleInnerClass(outputMainClassFile));
            classFiles.addAll(PatchUtils.handleInternal(psiFile.getText(), outputMainClassFile));
        }
        return outputClassFileMap;
    }

    private String findClassFilePathByJavaFile(PsiJavaFile psiFile) {
        String packageName = psiFile.getPackageName();
        // Keeps the name before the first dot, so Foo.java becomes Foo.class, and package a.b is
        // passed as folders a and b under the output directory.
        String classFileName = psiFile.getName().split("\\.")[0] + ".class";
        String[] packageFolders = packageName.split("\\.");
        return URLUtil.appendFile(this.outputDirectory.getPresentableUrl(), classFileName, packageFolders);
    }

    /**
     * Groups files by the type PatchUtils.assertFileType assigns, keeping input order within each
     * group.
     */
    public Map<PatchFileType, List<VirtualFile>> splitFileType(List<VirtualFile> virtualFileList) {
        Map<PatchFileType, List<VirtualFile>> srcMap = new HashMap<>();
        for (VirtualFile changeFile : virtualFileList) {
            PatchFileType patchFileType = PatchUtils.assertFileType(changeFile, this.moduleWebRootPath, this.project);
            List<VirtualFile> fileList = srcMap.get(patchFileType);
            if (fileList == null) {
                fileList = new ArrayList<>();
                srcMap.put(patchFileType, fileList);
            }
            fileList.add(changeFile);
        }
        return srcMap;
    }

    public void savePatchByVirtualFile(List<VirtualFile> virtualFileList) throws IOException {
        Map<PatchFileType, List<VirtualFile>> stringListMap = splitFileType(virtualFileList);
        DescPathInfo descPathInfo = DescPathInfo.getInstance(this.project.getName());
        for (PatchFileType patchFileType : stringListMap.keySet()) {
            List<VirtualFile> changeFilesByType = stringListMap.get(patchFileType);
            // Java sources are shipped as compiled classes, rebased from outputDirectory onto the
            // classes folder.
            if (patchFileType.equals(PatchFileType.JAVA_FILE)) {
                copyClassFile(outputClassFileMap(changeFilesByType), virtualFile ->
                        URLUtil.convertBase(virtualFile, outputDirectory, descPathInfo.getClassesPath())
                );
            } else if (patchFileType.equals(PatchFileType.WEB_ROOT_FILE)) {
                copyFile(changeFilesByType, virtualFile ->
                        URLUtil.convertBase(virtualFile, moduleWebRootPath, descPathInfo.getRootPath())
                );
            } else if (patchFileType.equals(PatchFileType.SRC_RESOURCE_FILE)) {
                // Resources are rebased from their own source root, so a file x.xml sitting
                // directly in a source root lands at classes/x.xml.
                ProjectFileIndex fileIndex = ProjectRootManager.getInstance(this.project).getFileIndex();
                copyFile(changeFilesByType, virtualFile -> {
                    VirtualFile sourceRootForFile = fileIndex.getSourceRootForFile(virtualFile);
                    return URLUtil.convertBase(virtualFile, sourceRootForFile, descPathInfo.getClassesPath());
                });
            } else if (patchFileType.equals(PatchFileType.OTHER_FILE)) {
                copyFile(changeFilesByType, virtualFile -> {
                    return URLUtil.convertBase(virtualFile, this.project.getBasePath(), descPathInfo.getBasePath());
                });
            }
        }
    }


    /**
     * 复制文件
     */
    public static void copyFile(List<VirtualFile> changeFilesByType, DescPath descPath) throws IOException {
        // Copies in list order; an IOException stops the loop and leaves files already copied in
        // place.
        for (VirtualFile virtualFile : changeFilesByType) {
            String descStr = descPath.getDescPath(virtualFile);
            LOGGER.info("复制文件:{}->{}", virtualFile.getPresentableUrl(), descStr);
            FileUtil.copyFile(virtualFile.getInputStream(), descStr);
        }
    }


    /**
     * 复制class文件
     */
    public void copyClassFile(Map<String, List<String>> outputClassFileMap, ClassFilePath descPath) throws IOException {
        for (Map.Entry<String, List<String>> entry : outputClassFileMap.entrySet()) {
            List<String> outputClassFileList = entry.getValue();
            for (String outputClass : outputClassFileList) {
                // The caller's lambda rebases each class path, for example
                // outputDirectory/a/b/Foo.class to classes/a/b/Foo.class.
                String descFilePath = descPath.getDescPath(outputClass);
                LOGGER.info("复制文件:{}->{}", outputClass, descFilePath);
                FileUtil.copyFile(outputClass, descFilePath);
            }
        }
    }

    /**
     * 保存java文件补丁
     */
    public void saveJavasFileByVirtualFile(VirtualFile[] virtualFileList) throws IOException {
        // Copies the given files themselves rather than compiled classes, rebased from the project
        // base path onto the patch base folder, so only the project is needed.
        DescPathInfo descPathInfo = DescPathInfo.getInstance(this.project.getName());
        List<VirtualFile> changeFiles = Arrays.asList(virtualFileList);
        copyFile(changeFiles, virtualFile -> URLUtil.convertBase(virtualFile, project.getBasePath(), descPathInfo.getBasePath()));
    }

    @FunctionalInterface
    public interface DescPath {
        String getDescPath(VirtualFile virtualFile);
    }

    @FunctionalInterface
    interface ClassFilePath {
        String getDescPath(String path);
    }

}
