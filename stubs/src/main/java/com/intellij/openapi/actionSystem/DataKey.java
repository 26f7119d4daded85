/* Stand-in for the IntelliJ Platform: the key of a piece of an action's data. */
package com.intellij.openapi.actionSystem;

public class DataKey<T> {

    public static <T> DataKey<T> create(String name) {
        return new DataKey<>();
    }
}
