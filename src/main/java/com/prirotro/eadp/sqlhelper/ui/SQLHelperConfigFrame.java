/*
 * Shows the project's database settings in a dialog, reports whether the history table exists and
 * how many triggers there are, and lets the user initialise or reset them. The constructor reads
 * the project config, builds a DataBaseHelper from it, lays out label rows and connects the two
 * buttons to background tasks that run through ProgressManager. The state is read off the event
 * thread, first by StateLoader and again at the end of each task. Label changes are posted back
 * with invokeLater. If no helper can be made, both buttons are disabled and no state is loaded, so
 * the labels keep their "正在检测..." text.
 */
package com.prirotro.eadp.sqlhelper.ui;

import com.prirotro.eadp.sqlhelper.database.DataBaseHelper;
import com.prirotro.eadp.sqlhelper.database.ResourceManager;
import com.prirotro.eadp.sqlhelper.service.ProjectConfig;
import com.prirotro.eadp.sqlhelper.service.ProjectConfigManager;
import com.prirotro.eadp.sqlhelper.sqlhelper.SQLHelperManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.concurrency.SwingWorker;

import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库配置：显示连接与初始化状态，初始化或重置历史表和触发器
 */
public class SQLHelperConfigFrame extends DialogWrapper {
  private static final Logger LOGGER = LoggerFactory.getLogger(SQLHelperConfigFrame.class);
  private JPanel mainPane;
  private JLabel tableStateLabel = new JLabel("正在检测...");
  private JLabel triggerCountLabel = new JLabel("正在检测...");
  private JButton initButton = new JButton("初始化");
  private JButton resetButton = new JButton("重置");
  private Project project;
  private DataBaseHelper dataBaseHelper;

  public SQLHelperConfigFrame(Project project) {
    super(project);
    setTitle("SQLHelper配置");
    this.project = project;
    ProjectConfig projectConfig = ProjectConfigManager.getConfig(project);
    try {
      // If this throws, dataBaseHelper stays null. The error is logged and notified, and the
      // dialog still opens.
      this.dataBaseHelper = SQLHelperManager.makeDataBaseHelper(projectConfig);
    } catch (Exception e) {
      LOGGER.error("初始化数据库配置错误:{}", e.getMessage());
      Console.makeNotifyError(project, "初始化数据库配置错误:" + e.getMessage());
    }
    // When there is no config file, the row shows empty text.
    String configFile = projectConfig.getConfigFile() == null ? "" : projectConfig.getConfigFile().getPresentableUrl();
    String[][] rows = {{"配置文件", configFile}, {"产品版本", projectConfig.getProductName()},
        {"数据库类型", projectConfig.getDbProductName()}, {"数据库连接", projectConfig.getJdbcConfig().getUrl()},
        {"用户名", projectConfig.getJdbcConfig().getUsername()}};
    // There are rows.length + 3 grid rows: with five info rows that makes eight, because the
    // history table, the trigger count and the button pair each add one row.
    mainPane = new JPanel(new GridLayoutManager(rows.length + 3, 2, new Insets(10, 10, 10, 10), 10, 5));
    for (int i = 0; i < rows.length; i++) {
      mainPane.add(new JLabel(rows[i][0]), cell(i, 0));
      mainPane.add(new JLabel(rows[i][1]), cell(i, 1));
    }
    // These rows are indexed after the info rows. With five info rows, the history table is at row
    // 5, the trigger count at row 6 and the buttons at row 7.
    mainPane.add(new JLabel("历史表" + ResourceManager.PLUGIN_CFG_HISTORY), cell(rows.length, 0));
    mainPane.add(tableStateLabel, cell(rows.length, 1));
    mainPane.add(new JLabel("触发器数量"), cell(rows.length + 1, 0));
    mainPane.add(triggerCountLabel, cell(rows.length + 1, 1));
    mainPane.add(initButton, cell(rows.length + 2, 0));
    mainPane.add(resetButton, cell(rows.length + 2, 1));
    initButton.addActionListener(e -> ProgressManager.getInstance().run(new InitRunner(project, "初始化SQLHelper")));
    resetButton.addActionListener(e -> ProgressManager.getInstance().run(new ResetRunner(project, "重置SQLHelper")));
    // Both tasks call dataBaseHelper, so the buttons are only usable when the helper was built.
    initButton.setEnabled(dataBaseHelper != null);
    resetButton.setEnabled(dataBaseHelper != null);
    // DialogWrapper.init() builds the dialog and asks createCenterPanel for its content, so
    // mainPane must be complete before this call.
    init();
    if (dataBaseHelper != null) {
      // The state is started only when a helper exists, and it runs on a worker thread so the
      // database queries do not hold up the UI.
      new StateLoader().start();
    }
  }

  /**
   * Each component takes one cell, anchored left and filling horizontally. It may grow in width,
   * but its height is fixed.
   */
  private static GridConstraints cell(int row, int column) {
    return new GridConstraints(row, column, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
        GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null);
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    return this.mainPane;
  }

  /**
   * 读取历史表和触发器状态
   */
  private void loadState() {
    // This runs on worker or task threads, never directly on the event thread. Any exception shows
    // "数据库连接错误" with an empty trigger count.
    try {
      Boolean tableIsInit = dataBaseHelper.tableIsInit();
      // Messages raised while counting triggers are passed on as project notifications.
      Integer triggerCount = dataBaseHelper.triggerState((content, type) -> Console.makeNotify(project, content, type));
      showState(tableIsInit ? "已创建" : "未创建", String.valueOf(triggerCount));
    } catch (Exception e) {
      LOGGER.error("数据库连接错误:{}", e.getMessage());
      showState("数据库连接错误", "");
      Console.makeNotifyError(project, "数据库连接错误:" + e.getMessage());
    }
  }

  private void showState(String tableState, String triggerCount) {
    // Swing labels must be changed on the event dispatch thread, and loadState runs elsewhere, so
    // the update is queued.
    SwingUtilities.invokeLater(() -> {
      tableStateLabel.setText(tableState);
      triggerCountLabel.setText(triggerCount);
    });
  }

  /**
   * construct() runs on the worker thread. Its return value is not used.
   */
  class StateLoader extends SwingWorker {
    public Object construct() {
      loadState();
      return null;
    }
  }

  class InitRunner extends NotCancelledTask {
    public InitRunner(@Nullable Project project, @Nls @NotNull String title) {
      super(project, title);
    }

    public void run(@NotNull ProgressIndicator progressIndicator) {
      try {
        // The helper gets two callbacks: one turns its messages into notifications, the other
        // copies each step's message and fraction onto the progress indicator.
        Integer tableCount = dataBaseHelper.initSQLHelper((content, type) -> Console.makeNotify(project, content, type),
            (message, fraction) -> {
              progressIndicator.setText(message);
              progressIndicator.setFraction(fraction);
            });
        // The project's init status is set only after initSQLHelper returned without throwing.
        ProjectConfigManager.changeTableInitStatus(project, true);
        Console.makeNotifyInfo(project, String.format("初始化成功，已为%d张表创建触发器", tableCount));
      } catch (Exception e) {
        LOGGER.error("初始化失败:{}", e.getMessage());
        Console.makeNotifyError(project, "初始化失败:" + e.getMessage());
      }
      // The state is reloaded after success and after failure, so the labels match the database
      // either way.
      loadState();
    }
  }

  class ResetRunner extends NotCancelledTask {
    public ResetRunner(@Nullable Project project, @Nls @NotNull String title) {
      super(project, title);
    }

    public void run(@NotNull ProgressIndicator progressIndicator) {
      try {
        // Reset reports only a text and no fraction.
        progressIndicator.setText("正在删除触发器和历史表");
        dataBaseHelper.dropTable();
        // The project's database status is cleared only once dropTable has succeeded.
        ProjectConfigManager.resetDatabaseStatus(project);
        Console.makeNotifyInfo(project, "重置成功，已删除触发器和历史表");
      } catch (Exception e) {
        LOGGER.error("重置失败:{}", e.getMessage());
        Console.makeNotifyError(project, "重置失败:" + e.getMessage());
      }
      loadState();
    }
  }
}
