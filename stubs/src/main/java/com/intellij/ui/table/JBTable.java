/* Stand-in for the IntelliJ Platform: a plain table. */
package com.intellij.ui.table;

import javax.swing.JTable;

public class JBTable extends JTable {

    public void setStriped(boolean striped) {
    }
}
