/*
 * Holds four int constants with consecutive values, each one above the last.
 */
package app.resid;

public final class DrawableIds {
  public static final int drawableFirst = 2130837534;

  public static final int drawableSecond = 2130837535;

  public static final int drawableThird = 2130837536;

  public static final int drawableFourth = 2130837537;
}
