/* Stand-in for the IntelliJ Platform: runs construct() on a new thread. */
package com.intellij.util.concurrency;

public abstract class SwingWorker {

    public abstract Object construct();

    public void start() {
        new Thread(this::construct, "SwingWorker").start();
    }
}
