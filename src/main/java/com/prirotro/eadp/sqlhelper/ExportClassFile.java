/*
 * Exports the files changed in the selected version-control changes as a patch. actionPerformed
 * gathers the added or modified files that exist on disk and starts an asynchronous compile of
 * them. Only on an error-free compile does onFinished regroup the files by module and export each
 * group. A module with a compile output directory goes through an ExportPatch built from that
 * directory and the module's web root; one without has its files copied to paths computed by
 * URLUtil. saveSourceFile is a separate path that exports the changed files without compiling.
 */
package com.prirotro.eadp.sqlhelper;

import com.prirotro.eadp.sqlhelper.exppatch.DescPathInfo;
import com.prirotro.eadp.sqlhelper.exppatch.ExportPatch;
import com.prirotro.eadp.sqlhelper.exppatch.PatchUtils;
import com.prirotro.eadp.sqlhelper.ui.Console;
import com.prirotro.eadp.sqlhelper.utils.URLUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.compiler.CompileContext;
import com.intellij.openapi.compiler.CompilerManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportClassFile extends  AnAction{
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportClassFile.class);

    // files that are never written into the exported patch
    private static final Set<String> NOT_EXPORT_FILE_NAME = new HashSet<>(Arrays.asList("app.properties", "pom.xml"));
    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {

        Project project =anActionEvent.getProject();
        Change[] changes=anActionEvent.getData(VcsDataKeys.CHANGES);


        // The accept-all filter still drops null, directory and missing files, because
        // findOneHistoryFiles always applies validation before the filter.
        VirtualFile[] javaFiles=findChangeFiles(changes,virtualFile -> true);
        saveClassFile(project, changes, javaFiles);

    }

    private void  saveClassFile(Project project,Change[] changes,VirtualFile[] javaFiles){
        // The callback runs after compilation ends, and an error count of zero is what lets the
        // export go ahead; otherwise only an error notice is shown.
        CompilerManager.getInstance(project).compile(javaFiles, (aborted, errors, warnings, compileContext) ->  {
            if(errors==0){
                onFinished(changes,compileContext, project);
            }else {
                Console.makeNotifyError(project,"编译错误，请整体编译一次项目，再导出更新包");

            }
        });
    }
    /**
     * Exports the changed files through ExportPatch without compiling first, and reports any
     * exception as an error notice instead of throwing.
     */
    protected void saveSourceFile(Project project,Change[] changes){
        try{
            ExportPatch exportPatch=new ExportPatch(project);
            exportPatch.saveJavasFileByVirtualFile( findChangeFiles(changes));
            Console.makeNotifyInfo(project,"导出成功,导出文件在桌面-->"+project.getName()+"文件夹");
        }catch (Exception e){
            LOGGER.error("导出失败:{},{}",e.getClass(),e.getMessage());
            Console.makeNotifyError(project,"导出失败:"+e.getMessage());
        }
    }

    private void onFinished(Change[] changes, CompileContext compileContext, Project project) {
        try{

            // Gives the same files that were compiled, since both lists pass the same validation
            // and the accept-all filter adds no condition.
            VirtualFile[] virtualFiles=findChangeFiles(changes);
            Map<Module, List<VirtualFile>>  moduleChangeFiles=PatchUtils.groupChangeFileByModule(virtualFiles, project);
            List<String> filterFileNames = new ArrayList<>();
            for(Module module:moduleChangeFiles.keySet()){
                // A null output directory means the compile context has nothing for this module,
                // so its files are copied as they are instead.
                VirtualFile outputDirectory=compileContext.getModuleOutputDirectory(module);
                if(outputDirectory!=null){
                    VirtualFile moduleWebRootPath=PatchUtils.findModuleWebRootPath(module,project);
                    ExportPatch exportPatch=new ExportPatch(project,outputDirectory,moduleWebRootPath);
                    List<VirtualFile> moduleVirtualFiles = moduleChangeFiles.get(module);
                    // Filtering removes the excluded files from this module's list in place, so
                    // the save on the next line never sees them; it must run before saving.
                    filterFileNames.addAll(this.filterModuleVirtualFiles(moduleVirtualFiles));

                    exportPatch.savePatchByVirtualFile(moduleChangeFiles.get(module));
                }else {
                    // Destinations come from the project's DescPathInfo base path, replacing the
                    // project base path in each file's location.
                    DescPathInfo descPathInfo=DescPathInfo.getInstance(project.getName());
                    List<VirtualFile> moduleVirtualFiles = moduleChangeFiles.get(module);
                    filterFileNames.addAll(this.filterModuleVirtualFiles(moduleVirtualFiles));
                    for(VirtualFile moduleVirtualFile:moduleVirtualFiles){
                        ExportPatch.copyFile(moduleVirtualFiles, new ExportPatch.DescPath() {
                            @Override
                            public String getDescPath(VirtualFile virtualFile) {
                                return  URLUtil.convertBase(virtualFile,project.getBasePath(),descPathInfo.getBasePath());
                            }
                        });
                    }
                }
            }


            // The success notice adds a warning only when app.properties was filtered out; a
            // filtered pom.xml is dropped silently.
            Console.makeNotifyInfo(project,"导出成功,导出文件在桌面-->"+project.getName()+"文件夹"+(filterFileNames.contains("app.properties")?",★已扫描到app.properties文件有变更,此插件默认不导出此文件,如有必要请自行处理★":""))  ;

        }catch (Exception e){
            LOGGER.error("导出失败:{},{}",e.getClass(),e.getMessage());
            Console.makeNotifyError(project,e.getMessage());
        }

    }

    /**
     * Removes the excluded files from the given list, which must be mutable, and returns their
     * names. A name appears once per removed file, so two app.properties in one module give two
     * entries.
     */
    private List<String> filterModuleVirtualFiles(List<VirtualFile> moduleVirtualFiles){
        List<String> removeFileName = new ArrayList<>();
        List<VirtualFile> removeFile = new ArrayList<>();
        for (VirtualFile moduleVirtualFile:moduleVirtualFiles){
            String name = moduleVirtualFile.getName();
            if (NOT_EXPORT_FILE_NAME.contains(name)){
                removeFileName.add(name);
                removeFile.add(moduleVirtualFile);
            }

        }
        moduleVirtualFiles.removeAll(removeFile);
        return removeFileName;
    }

    @Override
    public void update(AnActionEvent e) {
        super.update(e);
        Change[] changes=e.getData(VcsDataKeys.CHANGES);
        // Keeps both actions disabled when no changes are selected, so actionPerformed never gets
        // a null or empty array.
        e.getPresentation().setEnabled(changes!=null&&changes.length>0);
    }

    @FunctionalInterface
    interface FileFilter{
        /**
         * Shared base check: true only for an existing, non-directory file.
         */
        default  boolean validation(VirtualFile virtualFile){
            return virtualFile!=null&&!virtualFile.isDirectory()&&virtualFile.exists();
        }
        /**
         * The only abstract method, so a lambda can serve as a filter.
         */
        boolean isExpectFile(VirtualFile virtualFile);
    }

    protected VirtualFile[] findChangeFiles(Change[] changes,FileFilter fileFilter){
        List<VirtualFile> changeFiles=new ArrayList<>();
        changeFiles.addAll(findOneHistoryFiles(Arrays.asList(changes), fileFilter));
        VirtualFile[] virtualFiles=new VirtualFile[changeFiles.size()];
        changeFiles.toArray(virtualFiles);
        return virtualFiles;
    }
    protected VirtualFile[] findChangeFiles(Change[] changes){
        return findChangeFiles(changes, new FileFilter() {
            @Override
            public boolean isExpectFile(VirtualFile virtualFile) {
                return validation(virtualFile);
            }
        });
    }

    private  List<VirtualFile> findOneHistoryFiles(Collection<Change> onceChangeFiles,FileFilter fileFilter){
        List<VirtualFile> changeFiles=new ArrayList<>();
        for (Change oneChange:onceChangeFiles){
            FileStatus fileStatus=oneChange.getFileStatus();
            // Only added or modified changes count; for example a deleted file is skipped, because
            // there is nothing left to compile or copy.
            if(fileStatus.equals(FileStatus.ADDED)||fileStatus.equals(FileStatus.MODIFIED)){
                VirtualFile oneChangeFile=oneChange.getVirtualFile();
                if(fileFilter.validation(oneChangeFile)&&fileFilter.isExpectFile(oneChangeFile)){
                    changeFiles.add(oneChangeFile);
                }
            }
        }
        return changeFiles;
    }
}
