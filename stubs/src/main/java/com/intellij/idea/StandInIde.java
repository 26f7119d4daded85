/*
 * Stand-in for IntelliJ IDEA itself: opens a project folder, loads META-INF/plugin.xml from the classpath,
 * creates the project components and the actions, then runs the actions named on standard input,
 * one line each: <action-id> [changed file ...].
 */
package com.intellij.idea;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInIde {

    public static void main(String[] args) throws Exception {
        File projectDir = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
        Project project = new Project(projectDir);
        Document plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(StandInIde.class.getResourceAsStream("/META-INF/plugin.xml"));
        System.out.println("IDE project " + project.getName() + " (" + project.getBasePath() + ")");

        List<AbstractProjectComponent> components = new ArrayList<>();
        NodeList componentClasses = plugin.getElementsByTagName("implementation-class");
        for (int i = 0; i < componentClasses.getLength(); i++) {
            Constructor<?> constructor = Class.forName(componentClasses.item(i).getTextContent().trim()).getDeclaredConstructor(Project.class);
            constructor.setAccessible(true);
            AbstractProjectComponent component = (AbstractProjectComponent) constructor.newInstance(project);
            components.add(component);
            component.projectOpened();
        }

        Map<String, AnAction> actions = new LinkedHashMap<>();
        NodeList actionElements = plugin.getElementsByTagName("action");
        for (int i = 0; i < actionElements.getLength(); i++) {
            Element action = (Element) actionElements.item(i);
            actions.put(action.getAttribute("id"), (AnAction) Class.forName(action.getAttribute("class")).getDeclaredConstructor().newInstance());
            System.out.println("IDE action " + action.getAttribute("id") + ": " + action.getAttribute("text"));
        }

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            VirtualFileManager.getInstance().syncRefresh();
            AnAction action = actions.get(words[0]);
            if (action == null) {
                System.out.println("IDE no action " + words[0]);
                continue;
            }
            Map<DataKey<?>, Object> data = new HashMap<>();
            if (words.length > 1) {
                Change[] changes = new Change[words.length - 1];
                for (int i = 1; i < words.length; i++) {
                    File file = new File(words[i]).isAbsolute() ? new File(words[i]) : new File(projectDir, words[i]);
                    // Every named file becomes a Change with status MODIFIED, even a new or
                    // removed file, whereas the IDE's VCS gives each change its real status.
                    changes[i - 1] = new Change(LocalFileSystem.getInstance().findFileByPath(file.getPath()), FileStatus.MODIFIED);
                }
                data.put(VcsDataKeys.CHANGES, changes);
            }
            AnActionEvent event = new AnActionEvent(project, data);
            try {
                SwingUtilities.invokeAndWait(() -> {
                    action.update(event);
                    if (event.getPresentation().isEnabled()) {
                        action.actionPerformed(event);
                    } else {
                        System.out.println("IDE " + words[0] + " is disabled");
                    }
                });
            } catch (Exception e) {
                System.out.println("IDE " + words[0] + " failed: " + e.getCause());
            }
            System.out.println("IDE done " + words[0]);
        }
        for (AbstractProjectComponent component : components) {
            component.projectClosed();
        }
        System.exit(0);
    }
}
