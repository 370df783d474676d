/*
 * Holds four int constants with consecutive values, each one above the last.
 */
package app.resid;

public final class AttrIds {
  public static final int attrFirst = 2130772007;

  public static final int attrSecond = 2130772008;

  public static final int attrThird = 2130772009;

  public static final int attrFourth = 2130772010;
}
