/*
 * Opens the SQL helper window for a project. update keeps the action enabled only when the project
 * config reports both an initialized table and export permission. The first time the table is not
 * yet initialized but export is allowed, update starts a background database check. That check
 * stores the table status in the config and enables the action when the table is ready.
 */
package com.prirotro.eadp.sqlhelper;

import com.prirotro.eadp.sqlhelper.database.DataBaseHelper;
import com.prirotro.eadp.sqlhelper.service.ProjectConfig;
import com.prirotro.eadp.sqlhelper.service.ProjectConfigManager;
import com.prirotro.eadp.sqlhelper.sqlhelper.SQLHelper;
import com.prirotro.eadp.sqlhelper.sqlhelper.SQLHelperManager;
import com.prirotro.eadp.sqlhelper.ui.Console;
import com.prirotro.eadp.sqlhelper.ui.NotCancelledTask;
import com.prirotro.eadp.sqlhelper.ui.SQLHelperFrame;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLHelperAction extends AnAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SQLHelperAction.class);
    /**
     * An empty array that serves only as this instance's monitor for starting the check.
     */
    private final byte[] lock=new byte[0];

    @Override
    public void actionPerformed(AnActionEvent e) {
        final Project project = e.getProject();
        try {
            // Any failure while reading the config, building the helper or showing the frame ends
            // in a log entry and a console message, not an exception.
            ProjectConfig  projectConfig=ProjectConfigManager.getConfig(project);
            SQLHelper sqlHelper = SQLHelperManager.makeSQLHelper(projectConfig);
            SQLHelperFrame sqlHelperFrame = new SQLHelperFrame(project, sqlHelper);
            sqlHelperFrame.setResizable(false);
            sqlHelperFrame.show();
        } catch (Exception ex) {
            LOGGER.error("初始化插件错误:{}", ex.getMessage());
            Console.makeInfo(project, ex.getMessage());
        }

    }

    @Override
    public void update(AnActionEvent e)  {
        Project project=e.getProject();
        Presentation presentation=e.getPresentation();
        // Starts disabled, so a null project leaves the action off.
        presentation.setEnabled(false);
        if(project!=null){
            ProjectConfig projectConfig=ProjectConfigManager.getConfig(project);
            Boolean isCanEnable=projectConfig.getTableIsInit();
            Boolean isCanExport=projectConfig.isCanExport();
            Boolean isExecutedDBCheck=projectConfig.getIsCheckedDB();

            presentation.setEnabled(isCanEnable&&isCanExport);
            // check the database connection only once, in the background
            if(!isCanEnable&&isCanExport&&!isExecutedDBCheck){
                synchronized (lock){
                    ProjectConfigManager.setCheckedDB(project, true);
                    NotCancelledTask runner=new CheckDbStates(project,"检测数据库连接正确性",presentation);
                    ProgressManager.getInstance().run(runner);
                }
            }


        }
    }

    /**
     * Runs the database check under a progress indicator and holds the presentation it should
     * enable.
     */
    class CheckDbStates extends NotCancelledTask{

        private Presentation presentation;

        public CheckDbStates(@Nullable Project project, @Nls @NotNull String title) {
            super(project, title);
        }

        public CheckDbStates(@Nullable Project project, @Nls @NotNull String title,Presentation presentation) {
            super(project, title);
            this.presentation=presentation;
        }
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
            try{
                ProjectConfig projectConfig=ProjectConfigManager.getConfig(myProject);
                DataBaseHelper dataBaseHelper=SQLHelperManager.makeDataBaseHelper(projectConfig);
                // The result is saved to the config first, so later update calls enable the action
                // from the stored status without checking the database again.
                Boolean isCanEnable=dataBaseHelper.tableIsInit();
                ProjectConfigManager.changeTableInitStatus(myProject,isCanEnable);
                presentation.setEnabled(isCanEnable);
            }catch (Exception ex){
                LOGGER.error("数据库连接错误:{}", ex.getMessage());
                Console.makeInfo(myProject, "数据库连接错误:" + ex.getMessage());
            }
        }
    }
}
