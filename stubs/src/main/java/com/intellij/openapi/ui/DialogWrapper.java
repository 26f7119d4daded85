/* Stand-in for the IntelliJ Platform: nothing is built on screen until show(), then a modal dialog with the center panel and OK / Cancel. */
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class DialogWrapper {
    private String title = "";
    private boolean resizable = true;
    private JDialog dialog;

    protected DialogWrapper(Project project) {
    }

    /**
     * init() does nothing here, and the window is built anew on each show(), whereas IntelliJ
     * builds it in init() and calls createCenterPanel() once.
     */
    protected void init() {
    }

    protected abstract JComponent createCenterPanel();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public void show() {
        dialog = new JDialog((Frame) null, title, true);
        dialog.setResizable(resizable);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> doOKAction());
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> doCancelAction());
        buttons.add(ok);
        buttons.add(cancel);
        dialog.add(createCenterPanel(), BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    protected void doOKAction() {
        close();
    }

    public void doCancelAction() {
        close();
    }

    private void close() {
        if (dialog != null) {
            dialog.dispose();
        }
    }
}
