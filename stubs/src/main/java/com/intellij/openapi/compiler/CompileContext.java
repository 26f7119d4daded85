/* Stand-in for the IntelliJ Platform: the output folder of a module, null for a module without one. */
package com.intellij.openapi.compiler;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

public class CompileContext {

    public VirtualFile getModuleOutputDirectory(Module module) {
        if (module.getOutput() == null) {
            return null;
        }
        module.getOutput().mkdirs();
        return VfsUtil.findFileByIoFile(module.getOutput(), true);
    }
}
