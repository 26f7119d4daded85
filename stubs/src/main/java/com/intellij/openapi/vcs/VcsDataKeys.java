/* Stand-in for the IntelliJ Platform: the changes selected in the VCS view. */
package com.intellij.openapi.vcs;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.vcs.changes.Change;

public class VcsDataKeys {
    public static final DataKey<Change[]> CHANGES = DataKey.create("vcs.Change");
}
