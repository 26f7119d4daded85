package com.prirotro.eadp.sqlhelper.ui;

import com.prirotro.eadp.sqlhelper.dbmapper.DBConfigUtils;
import com.prirotro.eadp.sqlhelper.dbmapper.EntityConfig;
import com.prirotro.eadp.sqlhelper.dbmapper.TableMapException;
import com.prirotro.eadp.sqlhelper.entity.DevOptionLog;
import com.prirotro.eadp.sqlhelper.service.ProjectConfigManager;
import com.prirotro.eadp.sqlhelper.sqlhelper.SQLHelper;
import com.prirotro.eadp.sqlhelper.utils.FileUtil;
import com.prirotro.eadp.sqlhelper.utils.MethodUtil;
import com.prirotro.eadp.sqlhelper.utils.StringUtil;
import com.prirotro.eadp.sqlhelper.utils.URLUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.concurrency.SwingWorker;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SQLHelperFrame extends DialogWrapper {
  private JBTable dataTable;
  private JPanel mainPane;
  private JBScrollPane jbScrollPane;
  private SQLHelper sqlHelper;
  private Project project;
  private String[] properties = new String[]{"optionDate", "hostName", "appName", "ip","isExport"};

  private Integer[] columnWidth = new Integer[]{10, 50, 100, 120, 100, 15};

  private Boolean isError = false;

  public SQLHelperFrame(Project project, SQLHelper sqlHelper) {
    super(project);
    setTitle("请选择需要导出的数据");
    this.project = project;
    this.sqlHelper = sqlHelper;
    init();
    DataListDataLoader dataLoader = new DataListDataLoader();
    dataLoader.start();
  }

  public SQLHelperFrame(Project project) {
    super(project);
    this.project = project;
    init();
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    return this.mainPane;
  }

  private Vector createDataList()
      throws SQLException {
    Vector rowValues = new Vector();
    List<DevOptionLog> sqlHelperList = this.sqlHelper.loadGroupDataList(properties);
    for (int i = 0; i < sqlHelperList.size(); i++) {
      DevOptionLog devOptionLog = sqlHelperList.get(i);
      devOptionLog.setIsExport(devOptionLog.getIsExport().equals("1") ? "是" : "否");
      Vector rowColumn = new Vector();
      rowColumn.add(i + 1);
      for (String fieldName : properties) {
        rowColumn.add(MethodUtil.getProperty(devOptionLog, fieldName));
      }
      rowValues.add(rowColumn);
    }
    return rowValues;
  }

  private Vector createTableTitle()
      throws TableMapException {
    Vector tableHead = new Vector();
    tableHead.add("#");
    EntityConfig entityConfig = DBConfigUtils.getTableConfig(DevOptionLog.class);
    for (String fieldName : properties) {
      tableHead.add(entityConfig.getMeaningByFieldName(fieldName));
    }
    return tableHead;
  }

  class ExportSQLRunner
      extends NotCancelledTask {
    public ExportSQLRunner(@Nullable Project project, @Nls @NotNull String title) {
      super(project, title);
    }

    public void run(@NotNull ProgressIndicator progressIndicator) {
      try {
        List<DevOptionLog> optionLogs = createOption();
        List<String> SQLList = sqlHelper.makeSQLList(optionLogs, properties, (message, fraction) -> {
          progressIndicator.setText(message);
          progressIndicator.setFraction(fraction);
        });
        String fileName = StringUtil.currentTimeString("yyyyMMddHHmmss");
        File file = new File(URLUtil.appendFile(project.getBasePath(), fileName + "_update.sql"));
        FileUtil.writeListToFile(SQLList, file, "UTF-8");
        LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
        Console.makeNotifyInfo(project, String.format("导出成功：%s", file.getName()));
      } catch (IOException e) {
        Console.makeNotifyError(project, String.format("导出失败，创建文件错误：%s", e.getMessage()));
      } catch (SQLException e) {
        Console.makeNotifyError(project, String.format("导出失败，数据库链接错误：%s", e.getMessage()));
      }
    }

    private List<DevOptionLog> createOption() {
      int[] selectedRows = dataTable.getSelectedRows();
      TableModel dataModel = dataTable.getModel();
      List<DevOptionLog> logList = new ArrayList();
      for (int i : selectedRows) {
        DevOptionLog optionLog = new DevOptionLog();
        String fieldName;
        Object fieldValue;
        for(int j = 0; j < properties.length; j++){
          fieldName = properties[j];
          fieldValue = dataModel.getValueAt(i , j + 1);
          if (fieldValue != null) {
            // 注意 JTable 的数据模型第一列是索引，所以需要跳过
            MethodUtil.setProperty(optionLog, fieldName, fieldValue);
          }
        }
        optionLog.setIsExport(optionLog.getIsExport().equals("是") ? "1" : "0");
        logList.add(optionLog);
      }
      return logList;
    }
  }

  class DataListDataLoader
      extends SwingWorker {
    public Object construct() {
      try {
        DefaultTableModel dataModel = new DefaultTableModel() {
          public boolean isCellEditable(int row, int column) {
            return false;
          }
        };
        dataModel.setDataVector(createDataList(), createTableTitle());
        SwingUtilities.invokeLater(() -> {
          dataTable.setModel(dataModel);
          // 设置宽度
          TableColumnModel columnModel = dataTable.getColumnModel();
          for (int i = 0; i < columnWidth.length; i++) {
            TableColumn column = columnModel.getColumn(i);
            column.setPreferredWidth(columnWidth[i]);
          }
        });
        return dataModel;
      } catch (Throwable e) {
        isError = true;
        ProjectConfigManager.resetDatabaseStatus(project);
        return exceptionData(e);
      }
    }
  }

  @Override
  protected void doOKAction() {
    if (!isError && dataTable.getSelectedRows().length != 0) {
      NotCancelledTask task = new ExportSQLRunner(this.project, "导出SQL文件");
      ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, new BackgroundableProcessIndicator(task));
    }
    super.doOKAction();
  }

  private DefaultTableModel exceptionData(Throwable e) {
    Vector dataList = new Vector();
    Vector tableHead = new Vector();
    tableHead.add("异常信息");
    Vector firstRow = new Vector();
    firstRow.add(e.getMessage());
    dataList.add(firstRow);
    for (StackTraceElement traceElement : e.getStackTrace()) {
      Vector vector = new Vector();
      vector.add(traceElement.toString());
      dataList.add(vector);
    }
    DefaultTableModel dataModel = new DefaultTableModel() {
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };
    dataModel.setDataVector(dataList, tableHead);
    SwingUtilities.invokeLater(() -> dataTable.setModel(dataModel));
    return dataModel;
  }

  {
    // GUI initializer generated by IntelliJ IDEA GUI Designer
    // >>> IMPORTANT!! <<<
    // DO NOT EDIT OR ADD ANY CODE HERE!
    $$$setupUI$$$();
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    mainPane = new JPanel();
    mainPane.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    mainPane.setMaximumSize(new Dimension(855, 480));
    mainPane.setMinimumSize(new Dimension(855, 480));
    mainPane.setPreferredSize(new Dimension(855, 480));
    jbScrollPane = new JBScrollPane();
    mainPane.add(jbScrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    jbScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, this.$$$getFont$$$(null, -1, -1, jbScrollPane.getFont()), null));
    dataTable = new JBTable();
    dataTable.setAutoCreateColumnsFromModel(true);
    dataTable.setAutoCreateRowSorter(false);
    dataTable.setFocusCycleRoot(true);
    dataTable.setFocusTraversalPolicyProvider(true);
    dataTable.setFocusable(false);
    dataTable.setRowHeight(25);
    dataTable.setRowMargin(0);
    dataTable.setShowHorizontalLines(false);
    dataTable.setShowVerticalLines(false);
    dataTable.setStriped(true);
    dataTable.setUpdateSelectionOnSort(false);
    jbScrollPane.setViewportView(dataTable);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return mainPane;
  }

  /**
   * @noinspection ALL
   */
  private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
    if (currentFont == null) return null;
    String resultName;
    if (fontName == null) {
      resultName = currentFont.getName();
    } else {
      Font testFont = new Font(fontName, Font.PLAIN, 10);
      if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
        resultName = fontName;
      } else {
        resultName = currentFont.getName();
      }
    }
    return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
  }
}
