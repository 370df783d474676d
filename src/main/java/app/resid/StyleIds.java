/*
 * Holds one public static final int constant and nothing else.
 */
package app.resid;

public final class StyleIds {
  public static final int styleFirst = 2131820546;
}
