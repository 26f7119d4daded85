/*
 * Sorts changed project files into patch categories and finds the compiled class files that belong
 * to a main class. assertFileType checks in a fixed priority: web root first, then non-test source
 * roots (split into Java and other resources by PSI type), then general project membership.
 * groupChangeFileByModule buckets files by owning module, and findModuleWebRootPath supplies the
 * web root that assertFileType compares against. handleInnerClass and handleInternal both search
 * only the directory that holds the main class file. All methods are static and share no state.
 */
package com.prirotro.eadp.sqlhelper.exppatch;

import com.prirotro.eadp.sqlhelper.utils.PropertyUtils;
import com.prirotro.eadp.sqlhelper.utils.URLUtil;
import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.facet.FacetTypeRegistry;
import com.intellij.facet.ProjectFacetManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class PatchUtils {
    /**
     * 处理内部类
     * @param mainClassFile
     * @return
     */
    public static List<String> handleInnerClass(File mainClassFile){
        List<String> searchResult = new ArrayList<>();
        File parentFolder = mainClassFile.getParentFile();

        // The prefix is the main class file name up to its first dot, so "Order.class" gives
        // "Order". That matches "Order$Item.class" and "Order$1.class" but not "OrderItem.class".
        File[] innerClassFiles = parentFolder.listFiles(pathname -> {
            String fileName = pathname.getName();
            String mainClassPrefix = mainClassFile.getName().substring(0,mainClassFile.getName().indexOf("."));
            return fileName.contains("$") && fileName.startsWith(mainClassPrefix + "$") && fileName.endsWith(".class");
        });
        // listFiles returns null when the parent is not a readable directory, which gives an empty
        // result instead of an exception.
        if(innerClassFiles == null){
            return searchResult;
        }
        // Entries are absolute paths in the order listFiles returns them, which the platform does
        // not guarantee.
        for (File innerClass : innerClassFiles){
            searchResult.add(innerClass.getAbsolutePath());
        }
        return searchResult;
    }


    /**
     * 处理内部类
     * @param javaContent
     * @param mainClassFile
     * @return
     */
    public static List<String> handleInternal(String javaContent, File mainClassFile) {
        List<String> classNames = new ArrayList<>();
        // With (?m), ^ matches at every line start, and only whitespace may come before "class".
        // So "class Helper {" yields "Helper.class", while "public class Foo" is skipped.
        String classNameRegex = "(?m)^\\s*class\\s+(\\w+)\\b";
        Pattern c = Pattern.compile(classNameRegex);
        Matcher m = c.matcher(javaContent);
        while (m.find()){
            classNames.add(m.group(1).trim() + ".class");
        }

        // Interfaces use the same rule. Declarations of any other kind are not collected.
        String interfaceRegex = "(?m)^\\s*interface\\s+(\\w+)\\b";
        Pattern i = Pattern.compile(interfaceRegex);
        Matcher interfaceMatcher = i.matcher(javaContent);
        while (interfaceMatcher.find()){
            classNames.add(interfaceMatcher.group(1).trim() + ".class");
        }

        List<String> searchResult = new ArrayList<>();
        String parentFilePath = mainClassFile.getParentFile().getAbsolutePath();
        // Each candidate name is resolved in the main class file's directory, and only files that
        // exist there are returned.
        for (String className : classNames){
            String classFullPath = URLUtil.appendFile(parentFilePath,className);
            File classFile = new File(classFullPath);
            //class文件不存在，跳过
            if(!classFile.exists()){
                continue;
            }
            searchResult.add(classFullPath);
        }
        return searchResult;
    }


    /**
     * virtualFile是否在root下
     * @param virtualFile
     * @param root
     * @return
     */
    private static boolean isUnder(VirtualFile virtualFile, VirtualFile root) {
        // VfsUtilCore.isUnder expects a set of ancestors, so the single root is wrapped in a
        // one-element set.
        Set<VirtualFile> virtualFileSet = new HashSet<>(1);
        virtualFileSet.add(root);
        return VfsUtilCore.isUnder(virtualFile, virtualFileSet);
    }

    /**
     * 是否src目录下的文件，不包含test目录
     * @param changeFile
     * @param project
     * @return
     */
    private static boolean isSource(VirtualFile changeFile, Project project) {
        ProjectFileIndex projectFileIndex = ProjectRootManager.getInstance(project).getFileIndex();
        return projectFileIndex.isInSourceContent(changeFile) && !projectFileIndex.isInTestSourceContent(changeFile);
    }

    /**
     * 是否是web目录下的文件
     * @param virtualFile 要检查的文件
     * @param projectWebRoot web目录
     * @return
     */
    private static boolean isWebRootFile(VirtualFile virtualFile, VirtualFile projectWebRoot) {
        // A null web root, as returned by findModuleWebRootPath when no web facet is found, means
        // no file counts as a web-root file.
        if (projectWebRoot == null) {
            return false;
        }
        return isUnder(virtualFile, projectWebRoot);
    }

    /**
     * 是否在项目中
     * @param changeFile
     * @param project
     * @return
     */
    private static boolean isInProject(VirtualFile changeFile, Project project) {
        // The FALSE flag leaves library files out, so only project content counts.
        Boolean isInProject = ModuleUtilCore.projectContainsFile(project, changeFile, Boolean.FALSE);
        Module module = ModuleUtilCore.findModuleForFile(changeFile, project);
        // A file is kept only if it is in the project, is not pom.xml, is not the module file
        // itself, and is not in test sources.
        boolean inProjectFlag = isInProject && !StringUtils.equals(changeFile.getName(), "pom.xml");
        if (inProjectFlag && module.getModuleFile() != null && StringUtils.equals(changeFile.getPresentableUrl(), module.getModuleFile().getPresentableUrl())) {
            inProjectFlag = false;
        }
        ProjectFileIndex projectFileIndex = ProjectRootManager.getInstance(project).getFileIndex();
        if (projectFileIndex.isInTestSourceContent(changeFile)) {
            inProjectFlag = false;
        }
        return inProjectFlag;
    }

    /**
     * 判断文件类型
     * @param changeFile
     * @param moduleWebRootPath
     * @param project
     * @return
     */
    public static PatchFileType assertFileType(VirtualFile changeFile, VirtualFile moduleWebRootPath, Project project) {
        // Order matters: a file under the web root that also lies in a source root is reported as
        // WEB_ROOT_FILE. A source file whose PSI is a PsiJavaFile is JAVA_FILE, and anything else
        // in source is SRC_RESOURCE_FILE.
        if (isWebRootFile(changeFile, moduleWebRootPath)) {
            return PatchFileType.WEB_ROOT_FILE;
        } else if (isSource(changeFile, project)) {
            final PsiFile psiFile = PsiManager.getInstance(project).findFile(changeFile);
            if (psiFile instanceof PsiJavaFile) {
                return PatchFileType.JAVA_FILE;
            }
            return PatchFileType.SRC_RESOURCE_FILE;
        } else if (isInProject(changeFile, project)) {
            return PatchFileType.OTHER_FILE;
        }
        return PatchFileType.OTHER;
    }


    /**
     * 按照模块将文件归类
     * @param virtualFiles
     * @param project
     * @return
     */
    public static Map<Module, List<VirtualFile>> groupChangeFileByModule(VirtualFile[] virtualFiles, Project project) {
        Map<Module, List<VirtualFile>> moduleFileMap = new HashMap<>();
        for (VirtualFile changeFile : virtualFiles) {
            // Files with no owning module are dropped. Within each list, files keep their input
            // order, but module order in the HashMap is unspecified.
            Module module = ModuleUtilCore.findModuleForFile(changeFile, project);
            if (module != null) {
                List<VirtualFile> moduleFileList = moduleFileMap.get(module);
                if (moduleFileList == null) {
                    moduleFileList = new ArrayList<>();
                    moduleFileMap.put(module, moduleFileList);
                }
                moduleFileList.add(changeFile);
            }
        }
        return moduleFileMap;
    }

    /**
     * Returns null when no "web" facet type is registered, when no module in the project has one,
     * when the first root list is missing or empty, or when any exception occurs during the
     * lookup.
     */
    public static VirtualFile findModuleWebRootPath(Module module, Project project) {
        FacetType webFacetType = FacetTypeRegistry.getInstance().findFacetType("web");
        if (webFacetType == null) {
            return null;
        }
        FacetTypeId webFacetTypeId = webFacetType.getId();
        // This check is project-wide, so a module without its own web facet still reaches the
        // facet lookup below.
        boolean hasWebFacet = ProjectFacetManager.getInstance(project).hasFacets(webFacetTypeId);
        if (hasWebFacet) {
            try {
                Facet facetByType = FacetManager.getInstance(module).getFacetByType(webFacetTypeId);
                List myWebRoots = (List) PropertyUtils.getPropertyVal(facetByType, "myWebRoots");
                if (myWebRoots != null && myWebRoots.size() > 0) {
                    String webRootPath = PropertyUtils.getPropertyVal(myWebRoots.get(0), "myVirtualFilePointer").toString();
                    // With refresh set to false, only files already known to the virtual file
                    // system are found.
                    return VfsUtil.findFileByIoFile(new File(webRootPath.replaceAll("file://", "")), false);
                }
            } catch (Exception e) {
                //获取web目录失败时返回null
            }
        }
        return null;
    }
}
