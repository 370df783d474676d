/*
 * Holds one integer constant that other code can share.
 */
package app.resources;

public final class ResourceIds {
    /**
     * Compile-time constant, so changing it means recompiling classes that use it.
     */
    public static final int resourceId = 2130968852;
}
