/*
 * Holds app-wide constants: the two registration-mode strings, a list of package names, and lookup
 * maps from display labels to the codes the app stores for language, stream quality, view mode and
 * refresh interval. The quality and view-mode maps come in three label sets that all point at the
 * same values, so a choice made in any label set stores the same code.
 */
package app.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AppConstants {
    /**
     * RegistrationState compares its fixed mode against these two strings to pick a state, so
     * their exact text matters only in that comparison.
     */
    public static String registrationRequired = "REGISTIRATION_REQUIRED";
    public static String registrationOptional = "REGISTIRATION_OPTIONAL";
    public static final String[] packageNames = {"com.example.lana",
            "com.example.dramalive2",
            "com.example.dramalive3",
            "com.sample.telnetia",
            "com.demo.dramaiptvplayer"};

    /**
     * Keys are language names written in their own script and values are two-letter codes; a
     * HashMap keeps no insertion order, so any list built from its keys comes out in hash order.
     */
    public static final HashMap<String, String> languageCodes = new HashMap<String, String>() {{
        put("English", "en");
        put("عربي", "ar");
        put("Deutsch", "de");
        put("Español", "es");
        put("Français", "fr");
        put("हिन्दी", "hi");
        put("Italiano", "it");
        put("Русский", "ru");
    }};

    public static String qualityMin = "min";
    public static String qualityAuto = "auto";
    public static String qualityMax = "max";

    /**
     * Values reuse the quality fields above, so every label set stays tied to the same min, auto
     * and max codes.
     */
    public static final HashMap<String, String> qualityLabels = new HashMap<String, String>() {{
        put("Lowest", qualityMin);
        put("Auto", qualityAuto);
        put("Best", qualityMax);
    }};

    public static final HashMap<String, String> qualityLabelsArabic = new HashMap<String, String>() {{
        put("الأدنى", qualityMin);
        put("تلقائي", qualityAuto);
        put("الأفضل", qualityMax);
    }};

    public static final HashMap<String, String> qualityLabelsFrench = new HashMap<String, String>() {{
        put("le plus bas", qualityMin);
        put("Auto", qualityAuto);
        put("meilleur", qualityMax);
    }};

    public static final HashMap<String, String> viewModes = new HashMap<String, String>() {{
        put("List", "list");
        put("Grid", "grid");
    }};

    public static final HashMap<String, String> viewModesArabic = new HashMap<String, String>() {{
        put("قائمة", "list");
        put("شبكة", "grid");
    }};

    public static final HashMap<String, String> viewModesFrench = new HashMap<String, String>() {{
        put("liste", "list");
        put("la grille", "grid");
    }};

    /**
     * LinkedHashMap keeps insertion order, so iterating yields 5 up to 60 ascending; key and value
     * are the same number as text.
     */
    public static final LinkedHashMap<String, String> refreshIntervals = new LinkedHashMap<String, String>() {{
        put("5", "5");
        put("10", "10");
        put("15", "15");
        put("30", "30");
        put("45", "45");
        put("60", "60");
    }};
}
