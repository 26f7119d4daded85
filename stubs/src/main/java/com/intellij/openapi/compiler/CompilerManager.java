/* Stand-in for the IntelliJ Platform: compiles the given .java files with the JDK's compiler into their module's output folder. */
package com.intellij.openapi.compiler;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class CompilerManager {
    private final Project project;

    private CompilerManager(Project project) {
        this.project = project;
    }

    public static CompilerManager getInstance(Project project) {
        return new CompilerManager(project);
    }

    public void compile(VirtualFile[] files, CompileStatusNotification callback) {
        Map<Module, List<File>> moduleFiles = new LinkedHashMap<>();
        for (VirtualFile file : files) {
            Module module = ModuleUtilCore.findModuleForFile(file, project);
            if (file.getName().endsWith(".java") && module != null && module.getOutput() != null) {
                moduleFiles.computeIfAbsent(module, m -> new ArrayList<>()).add(new File(file.getPath()));
            }
        }
        int errors = 0;
        int warnings = 0;
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        for (Map.Entry<Module, List<File>> entry : moduleFiles.entrySet()) {
            File output = entry.getKey().getOutput();
            output.mkdirs();
            List<String> sourcePath = new ArrayList<>();
            for (File root : entry.getKey().getSourceRoots().keySet()) {
                sourcePath.add(root.getPath());
            }
            DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
            StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null);
            List<String> options = Arrays.asList("-d", output.getPath(), "-classpath", output.getPath(),
                    "-sourcepath", String.join(File.pathSeparator, sourcePath), "-encoding", "UTF-8");
            // The build runs at once on the calling thread with only the module's output folder as
            // classpath, so no libraries or other modules are seen, unlike IntelliJ, which builds
            // in the background with the module's full dependencies.
            compiler.getTask(null, fileManager, diagnostics, options, null, fileManager.getJavaFileObjectsFromFiles(entry.getValue())).call();
            for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
                System.out.println("COMPILE " + diagnostic.getKind() + ": " + diagnostic);
                if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                    errors++;
                } else {
                    warnings++;
                }
            }
        }
        // aborted is always false here, even when errors were counted.
        callback.finished(false, errors, warnings, new CompileContext());
    }
}
