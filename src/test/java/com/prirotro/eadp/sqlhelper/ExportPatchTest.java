/*
 * Tests the class-patch and source-patch export actions, together with the PatchUtils and FileUtil
 * helpers they rely on. setUp points user.home at a temporary folder, sends System.out into a
 * buffer and writes a small project: a module with a web facet, a plain module, sources, a test,
 * web files and loose files. run() wraps the given paths as modified VCS changes in an
 * AnActionEvent, calls update, and calls actionPerformed only when the action is enabled.
 * exported() lists the files under the desktop folder named after the project. tearDown puts back
 * the System.out and user.home that setUp replaced.
 */
package com.prirotro.eadp.sqlhelper;

import com.prirotro.eadp.sqlhelper.exppatch.PatchUtils;
import com.prirotro.eadp.sqlhelper.utils.FileUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 5 and 6: the class patch and the source patch of the changed files, on the desktop of a temporary home.
 */
public class ExportPatchTest {
    /**
     * A module whose web facet maps web/ to "/", with output in out/, source root src and test
     * root test. The expected paths place compiled classes under ROOT/WEB-INF/classes and web
     * files under ROOT.
     */
    private static final String IML = "<module type=\"JAVA_MODULE\" version=\"4\"><component name=\"FacetManager\"><facet type=\"web\" name=\"Web\">"
            + "<configuration><webroots><root url=\"file://$MODULE_DIR$/web\" relative=\"/\"/></webroots></configuration></facet></component>"
            + "<component name=\"NewModuleRootManager\"><output url=\"file://$MODULE_DIR$/out\"/><content url=\"file://$MODULE_DIR$\">"
            + "<sourceFolder url=\"file://$MODULE_DIR$/src\" isTestSource=\"false\"/><sourceFolder url=\"file://$MODULE_DIR$/test\" isTestSource=\"true\"/>"
            + "</content></component></module>";
    /**
     * A second module with content root plain and source root plain/src but no web facet. Its
     * files are expected back under their project paths.
     */
    private static final String PLAIN_IML = "<module><component name=\"NewModuleRootManager\"><content url=\"file://$MODULE_DIR$/plain\">"
            + "<sourceFolder url=\"file://$MODULE_DIR$/plain/src\" isTestSource=\"false\"/></content></component></module>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Collects everything printed to System.out. The tests search it for messages such as
     * "INFORMATION: 导出成功".
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private String userHome;
    private File projectDir;
    private File desktop;

    @Before
    public void setUp() throws Exception {
        userHome = System.getProperty("user.home");
        // The exported files are looked for under home/Desktop in this folder, so the export stays
        // inside the temporary folder.
        System.setProperty("user.home", folder.newFolder("home").getPath());
        stdout = System.out;
        // Autoflush and UTF-8 let out.toString("UTF-8") show the Chinese messages as soon as they
        // are printed.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        // the desktop folder is kept by project name: a name for each test
        projectDir = folder.newFolder("my shop" + System.nanoTime());
        desktop = new File(folder.getRoot(), "home/Desktop/" + projectDir.getName());
        write("shop.iml", IML);
        write("plain.iml", PLAIN_IML);
        // Compiling Foo.java yields Foo, Foo$Inner, Foo$1 (the anonymous Runnable), Helper and
        // Shape, which is exactly the class list the first test expects. FooBar is compiled as a
        // dependency but is not expected in the output.
        write("src/com/acme/Foo.java", "package com.acme;\n\npublic class Foo {\n    class Inner {\n    }\n"
                + "    Runnable r = new Runnable() { public void run() { } };\n    Object other = new FooBar();\n}\n\nclass Helper {\n}\n\ninterface Shape {\n}\n");
        // FooBar$1 starts with "Foo", but it must not be counted among Foo's class files.
        write("src/com/acme/FooBar.java", "package com.acme;\n\npublic class FooBar {\n    Runnable r = new Runnable() { public void run() { } };\n}\n");
        write("src/com/acme/messages.properties", "a=1");
        write("test/com/acme/FooTest.java", "package com.acme;\n\npublic class FooTest {\n}\n");
        write("web/js/app.js", "x");
        write("pom.xml", "<project/>");
        write("notes.txt", "notes");
        // This file is missing from the expected class patch, yet its name must appear in the
        // printed output.
        write("sourcecode/src/resource/config/app.properties", "jdbc.url=x");
        write("plain/src/Plain.java", "class Plain {}");
        write("plain/readme.txt", "plain");
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        System.setProperty("user.home", userHome);
    }

    /**
     * Paths are relative to projectDir. Parent folders are created first, so nested paths need no
     * setup.
     */
    private void write(String path, String content) throws Exception {
        File file = new File(projectDir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** update, then actionPerformed when enabled; returns whether it was enabled */
    private boolean run(AnAction action, String... changedFiles) throws Exception {
        // The event's data context carries only VcsDataKeys.CHANGES.
        Map<DataKey<?>, Object> data = new HashMap<>();
        Change[] changes = new Change[changedFiles.length];
        for (int i = 0; i < changedFiles.length; i++) {
            // Each path becomes a MODIFIED change of the file as found on the local file system.
            changes[i] = new Change(LocalFileSystem.getInstance().findFileByPath(new File(projectDir, changedFiles[i]).getPath()), FileStatus.MODIFIED);
        }
        data.put(VcsDataKeys.CHANGES, changes);
        AnActionEvent event = new AnActionEvent(new Project(projectDir), data);
        action.update(event);
        if (event.getPresentation().isEnabled()) {
            action.actionPerformed(event);
        }
        // The return value is the enabled state set by update, so a caller can check that an
        // action with no changes does nothing.
        return event.getPresentation().isEnabled();
    }

    private List<String> exported() throws Exception {
        // No desktop folder means nothing was exported, so an empty list is returned instead of
        // walking a missing path.
        if (!desktop.exists()) {
            return Arrays.asList();
        }
        try (Stream<Path> files = Files.walk(desktop.toPath())) {
            // Paths are relative to the desktop folder and sorted, so the comparison does not
            // depend on the walk order.
            return files.filter(Files::isRegularFile).map(path -> desktop.toPath().relativize(path).toString()).sorted().collect(Collectors.toList());
        }
    }

    @Test
    public void classPatchPutsEachFileWhereTheWebApplicationTakesIt() throws Exception {
        // The nine changed files cover Java, resource, web, build, test, loose and plain-module
        // files.
        assertTrue(run(new ExportClassFile(), "src/com/acme/Foo.java", "src/com/acme/messages.properties", "web/js/app.js", "pom.xml",
                "notes.txt", "test/com/acme/FooTest.java", "sourcecode/src/resource/config/app.properties", "plain/readme.txt", "plain/src/Plain.java"));
        // Foo.java gives five class files, and messages.properties lands beside the classes.
        // app.js goes under ROOT/js, while notes.txt and the plain module's files keep their
        // project paths. pom.xml, FooTest.java and app.properties are not expected.
        assertEquals(Arrays.asList("ROOT/WEB-INF/classes/com/acme/Foo$1.class", "ROOT/WEB-INF/classes/com/acme/Foo$Inner.class",
                "ROOT/WEB-INF/classes/com/acme/Foo.class", "ROOT/WEB-INF/classes/com/acme/Helper.class", "ROOT/WEB-INF/classes/com/acme/Shape.class",
                "ROOT/WEB-INF/classes/com/acme/messages.properties", "ROOT/js/app.js", "notes.txt", "plain/readme.txt", "plain/src/Plain.java"), exported());
        // The captured output doubles as the failure message. It must report success and name
        // app.properties.
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("INFORMATION: 导出成功") && out.toString("UTF-8").contains("app.properties"));
    }

    @Test
    public void classPatchOfCodeThatDoesNotCompileCopiesNothing() throws Exception {
        // Foo.java is overwritten with a syntax error. No file is then expected on the desktop,
        // not even notes.txt, and the output must contain "ERROR: 编译错误".
        write("src/com/acme/Foo.java", "package com.acme;\n\npublic class Foo { int x = ; }\n");
        assertTrue(run(new ExportClassFile(), "src/com/acme/Foo.java", "notes.txt"));
        assertEquals(Arrays.asList(), exported());
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("ERROR: 编译错误"));
    }

    @Test
    public void sourcePatchCopiesTheChangedFilesAndNeedsOne() throws Exception {
        // With no changes, both actions are disabled and nothing is performed.
        assertFalse(run(new ExportSourceFile()));
        assertFalse(run(new ExportClassFile()));
        assertTrue(run(new ExportSourceFile(), "src/com/acme/Foo.java", "notes.txt"));
        // The source patch copies files by their project paths without compiling, and the text of
        // notes.txt is checked unchanged.
        assertEquals(Arrays.asList("notes.txt", "src/com/acme/Foo.java"), exported());
        assertEquals("notes", new String(Files.readAllBytes(new File(desktop, "notes.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void copyToABareFileName() throws Exception {
        // The target is a bare file name with no folder. The copy must hold the streamed bytes and
        // must be deletable afterwards.
        File copy = FileUtil.copyFile(new ByteArrayInputStream("x".getBytes(StandardCharsets.UTF_8)), "sqlhelper-copy" + System.nanoTime());
        try {
            assertEquals("x", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        } finally {
            assertTrue(copy.delete());
        }
    }

    @Test
    public void classFilesOfAJavaFile() throws Exception {
        // Empty files are enough here: the expected results depend only on which class file names
        // exist.
        File classes = folder.newFolder("classes");
        for (String name : new String[]{"Foo.class", "Foo$Inner.class", "Foo$1.class", "FooBar.class", "FooBar$1.class", "Helper.class", "Shape.class"}) {
            assertTrue(new File(classes, name).createNewFile());
        }
        File foo = new File(classes, "Foo.class");
        // For Foo.class only Foo$1 and Foo$Inner are expected, as absolute paths, although
        // FooBar.class and FooBar$1.class also begin with "Foo".
        List<String> inner = PatchUtils.handleInnerClass(foo);
        // The list is sorted before comparison so the result does not depend on its order.
        inner.sort(null);
        assertEquals(Arrays.asList(new File(classes, "Foo$1.class").getAbsolutePath(), new File(classes, "Foo$Inner.class").getAbsolutePath()), inner);
        // Given this text, Helper and Shape are expected. Foo, Inner, and Missing, which has no
        // class file, are not.
        String text = "public class Foo {\n    class Inner {}\n}\nclass Helper {\n}\n  interface Shape {}\nclass Missing {}\n";
        assertEquals(Arrays.asList(new File(classes, "Helper.class").getAbsolutePath(), new File(classes, "Shape.class").getAbsolutePath()),
                PatchUtils.handleInternal(text, foo));
    }
}
