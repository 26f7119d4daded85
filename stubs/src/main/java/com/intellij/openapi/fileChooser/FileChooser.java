/* Stand-in for the IntelliJ Platform: a JFileChooser for the descriptor's extensions. */
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileChooser {

    public static VirtualFile chooseFile(FileTypeDescriptor descriptor, Project project, VirtualFile toSelect) {
        JFileChooser chooser = new JFileChooser(toSelect == null ? null : new File(toSelect.getPath()));
        chooser.setDialogTitle(descriptor.title);
        // JFileChooser keeps its all-files filter, so any file can be picked here, unlike the
        // IDE's chooser.
        chooser.setFileFilter(new FileNameExtensionFilter(descriptor.title, descriptor.extensions));
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return LocalFileSystem.getInstance().findFileByPath(chooser.getSelectedFile().getPath());
    }
}
