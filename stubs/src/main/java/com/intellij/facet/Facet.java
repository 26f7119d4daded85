/* Stand-in for the IntelliJ Platform: a facet of a module; a web facet holds its web roots where the plugin reads them. */
package com.intellij.facet;

import java.util.ArrayList;
import java.util.List;

public class Facet {
    private final List<WebRoot> myWebRoots = new ArrayList<>();

    public Facet(List<String> webRootUrls) {
        for (String url : webRootUrls) {
            myWebRoots.add(new WebRoot(url));
        }
    }

    static class WebRoot {
        /** the file:// url of the root */
        private final String myVirtualFilePointer;

        WebRoot(String url) {
            myVirtualFilePointer = url;
        }
    }
}
