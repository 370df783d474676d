/*
 * Holds three int constants whose values are not consecutive.
 */
package app.resid;

public final class LayoutIds {
  public static final int layoutFirst = 2131427330;

  public static final int layoutSecond = 2131427368;

  public static final int layoutThird = 2131427394;
}
