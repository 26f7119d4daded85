/* Stand-in for the IntelliJ Platform: a Java file, whose package is read from its package line. */
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PsiJavaFile extends PsiFile {
    private static final Pattern PACKAGE = Pattern.compile("(?m)^\\s*package\\s+([\\w.]+)\\s*;");

    PsiJavaFile(VirtualFile file) {
        super(file);
    }

    public String getPackageName() {
        Matcher matcher = PACKAGE.matcher(getText());
        return matcher.find() ? matcher.group(1) : "";
    }
}
