/*
 * Holds no members and cannot be instantiated outside the class.
 */
package com.braroRia.dialog;

public final class StaticHelpers {
    private StaticHelpers() {
    }
}
