/* Stand-in for the IntelliJ Platform: a plain scroll pane. */
package com.intellij.ui.components;

import javax.swing.JScrollPane;

public class JBScrollPane extends JScrollPane {
}
