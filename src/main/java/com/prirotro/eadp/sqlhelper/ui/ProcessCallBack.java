/*
 * Callback that reports progress as a description and a completion fraction.
 */
package com.prirotro.eadp.sqlhelper.ui;

@FunctionalInterface
public interface ProcessCallBack {
    void processMessage(String description, double percent);
}
