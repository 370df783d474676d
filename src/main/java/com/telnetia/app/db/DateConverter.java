package com.telnetia.app.db;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Turns the lives table's date column into text; a null date stays null. */
public class DateConverter {

    public static String dateToString(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
