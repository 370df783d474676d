/*
 * Public static, non-final fields hold the texts and asset paths in use: a link, three font file
 * paths, two image names, two button labels, a header and a description, all replaceable at run
 * time since none is final.
 */
package com.braroRia.dialog;

public class Strings {
    public static String CHANNEL_LINK = "https://t.me/example_channel"; // رابط القناة الأساسي

    // مسارات الخطوط
    public static String HEADER_FONT_PATH = "fonts/ProductSans-Bold.ttf";
    public static String DESCRIPTION_FONT_PATH = "fonts/ProductSans-Regular.ttf";
    public static String BUTTON_FONT_PATH = "fonts/ProductSans-Medium.ttf";

    // مسارات الصور
    public static String BANNER_IMAGE_PATH = "banner.png";
    public static String LOGO_IMAGE_PATH = "logo.png";

    // نصوص الأزرار والعناوين
    public static String NEUTRAL_BUTTON = "اغلاق";
    public static String POSITIVE_BUTTON = "اشترك الآن";
    public static String HEADER = "❤️ تطبيق المثال ❤️";
    public static String DESCRIPTION = "اشترك الآن في قناة المطور تطبيق المثال على التيليجرام لتلقي التحديثات أول بأول.";
}
