package com.braroRia.dialog;

public class Colors {
    public static int ACCENT_COLOR = 0xFF4DC4EC;
    /**
     * Same value as ACCENT_COLOR, but the fields are separate, so editing one leaves the other
     * unchanged.
     */
    public static int TEXT_COLOR_PRIMARY = 0xFF4DC4EC; // اللون الرئيسي للنص
    public static int TEXT_COLOR_SECONDARY = 0xFF666A78; // اللون الثانوي للنص
    public static int BACKGROUND_COLOR = 0xFFFFFFFF;    // لون الخلفية
    public static int STROKE_COLOR = 0xFFD4D8E1;        // لون الإطار
}
