/* Stand-in for the IntelliJ Platform: a module read from its .iml file (content root, source folders, output, facets). */
package com.intellij.openapi.module;

import com.intellij.facet.Facet;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Module {
    private final String name;
    private final File moduleFile;
    private final File contentRoot;
    /** source folder -> is a test source folder */
    private final Map<File, Boolean> sourceRoots = new LinkedHashMap<>();
    private final Map<String, Facet> facets = new HashMap<>();
    private File output;

    public Module(String name, File moduleFile, File contentRoot) {
        this.name = name;
        this.moduleFile = moduleFile;
        this.contentRoot = contentRoot;
    }

    public static Module read(File imlFile) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(imlFile).getDocumentElement();
        String moduleDir = imlFile.getAbsoluteFile().getParent();
        NodeList contents = root.getElementsByTagName("content");
        // Only the first content element is read, so a module with several content roots keeps
        // just one, unlike IntelliJ, which keeps them all.
        File content = contents.getLength() > 0 ? toFile(((Element) contents.item(0)).getAttribute("url"), moduleDir) : new File(moduleDir);
        Module module = new Module(imlFile.getName().replaceAll("\\.iml$", ""), imlFile.getAbsoluteFile(), content);
        NodeList sourceFolders = root.getElementsByTagName("sourceFolder");
        for (int i = 0; i < sourceFolders.getLength(); i++) {
            Element sourceFolder = (Element) sourceFolders.item(i);
            module.sourceRoots.put(toFile(sourceFolder.getAttribute("url"), moduleDir), "true".equals(sourceFolder.getAttribute("isTestSource")));
        }
        NodeList outputs = root.getElementsByTagName("output");
        if (outputs.getLength() > 0) {
            module.output = toFile(((Element) outputs.item(0)).getAttribute("url"), moduleDir);
        }
        NodeList facetElements = root.getElementsByTagName("facet");
        for (int i = 0; i < facetElements.getLength(); i++) {
            Element facet = (Element) facetElements.item(i);
            List<String> webRootUrls = new ArrayList<>();
            NodeList webRoots = facet.getElementsByTagName("webroots");
            if (webRoots.getLength() > 0) {
                NodeList roots = ((Element) webRoots.item(0)).getElementsByTagName("root");
                for (int j = 0; j < roots.getLength(); j++) {
                    webRootUrls.add("file://" + toFile(((Element) roots.item(j)).getAttribute("url"), moduleDir).getPath());
                }
            }
            // Facets are keyed by type, so a second facet of the same type replaces the first,
            // where IntelliJ keeps both.
            module.facets.put(facet.getAttribute("type"), new Facet(webRootUrls));
        }
        return module;
    }

    private static File toFile(String url, String moduleDir) {
        // Only the $MODULE_DIR$ macro is expanded; others such as $PROJECT_DIR$ stay as text,
        // unlike IntelliJ.
        return new File(url.replace("$MODULE_DIR$", moduleDir).replaceFirst("^file://", "")).getAbsoluteFile().toPath().normalize().toFile();
    }

    public String getName() {
        return name;
    }

    public VirtualFile getModuleFile() {
        return moduleFile == null ? null : new VirtualFile(moduleFile);
    }

    public File getContentRoot() {
        return contentRoot;
    }

    public Map<File, Boolean> getSourceRoots() {
        return sourceRoots;
    }

    public File getOutput() {
        return output;
    }

    public Map<String, Facet> getFacets() {
        return facets;
    }
}
