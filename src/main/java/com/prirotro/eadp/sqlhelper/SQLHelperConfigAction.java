/*
 * Opens the database configuration frame when the project config needs no file choice. Otherwise
 * it asks the user for a properties or XML file and initializes the config from it. The action is
 * enabled whenever a project is open.
 */
package com.prirotro.eadp.sqlhelper;

import com.prirotro.eadp.sqlhelper.service.ProjectConfig;
import com.prirotro.eadp.sqlhelper.service.ProjectConfigManager;
import com.prirotro.eadp.sqlhelper.ui.SQLHelperConfigFrame;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileTypeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.apache.commons.lang.StringUtils;

public class SQLHelperConfigAction extends AnAction {

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        ProjectConfig projectConfig=ProjectConfigManager.getConfig(project);
        if(!projectConfig.isNeedChooseFile()){
            SQLHelperConfigFrame configFrame=new SQLHelperConfigFrame(project);
            configFrame.setResizable(false);
            configFrame.show();
        }else{

            FileTypeDescriptor descriptor=new FileTypeDescriptor("请选择数据库配置文件",new String[]{"properties","xml"});
            // The chooser opens in the directory that holds the project file, and cancelling
            // returns null, which leaves the config unchanged.
            final VirtualFile selectedFile = FileChooser.chooseFile(descriptor,project,project.getProjectFile().getParent());
            if (selectedFile != null) {
                String fileTypeName=selectedFile.getFileType().getName();
                // The chooser descriptor filters by extension, and the file type name is checked
                // again so only files the platform reports as Properties or XML reach init.
                if (StringUtils.equals("Properties",fileTypeName)||StringUtils.equals("XML",fileTypeName)) {
                    ProjectConfigManager.init(project,selectedFile,Boolean.FALSE);
                }
            }
        }
    }

    @Override
    public void update(AnActionEvent e)  {
        Project project=e.getProject();
        e.getPresentation().setEnabled(project!=null);
    }
}
