/* Stand-in for the IntelliJ Platform: keeps the listeners and, on a refresh, tells them what became of the files handed out. */
package com.intellij.openapi.vfs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VirtualFileManager {
    private static final VirtualFileManager INSTANCE = new VirtualFileManager();
    private final List<VirtualFileListener> listeners = new ArrayList<>();
    /** path -> "modified:length" when last seen, null when it did not exist */
    private final Map<String, String> seen = new LinkedHashMap<>();

    public static VirtualFileManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addVirtualFileListener(VirtualFileListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeVirtualFileListener(VirtualFileListener listener) {
        listeners.remove(listener);
    }

    synchronized VirtualFile handOut(VirtualFile file) {
        seen.putIfAbsent(file.getPath(), state(file.getPath()));
        return file;
    }

    private static String state(String path) {
        File file = new File(path);
        return file.exists() ? file.lastModified() + ":" + file.length() : null;
    }

    public void syncRefresh() {
        List<VirtualFileListener> currentListeners;
        Map<String, String> before;
        synchronized (this) {
            currentListeners = new ArrayList<>(listeners);
            before = new LinkedHashMap<>(seen);
        }
        for (Map.Entry<String, String> entry : before.entrySet()) {
            String now = state(entry.getKey());
            if (Objects.equals(now, entry.getValue())) {
                continue;
            }
            synchronized (this) {
                seen.put(entry.getKey(), now);
            }
            VirtualFileEvent event = new VirtualFileEvent(new VirtualFile(new File(entry.getKey())));
            for (VirtualFileListener listener : currentListeners) {
                if (now == null) {
                    listener.fileDeleted(event);
                } else if (entry.getValue() == null) {
                    listener.fileCreated(event);
                } else {
                    listener.contentsChanged(event);
                }
            }
        }
    }
}
