package com.braroRia.Follw.z;

/**
 * Settings of the launch promo: an optional fixed gradient (null = taken from the app icon) and
 * when the promo shows again after its first show.
 */
public class Config {

    public enum DisplayMode { SHOW_AFTER_DAYS, SHOW_AFTER_OPENS, SHOW_WHICHEVER_FIRST }

    public static Integer CUSTOM_GRADIENT_START = null;
    public static Integer CUSTOM_GRADIENT_END = null;

    public static DisplayMode DISPLAY_MODE = DisplayMode.SHOW_WHICHEVER_FIRST;
}
