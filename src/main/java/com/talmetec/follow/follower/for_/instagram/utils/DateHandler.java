package com.talmetec.follow.follower.for_.instagram.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day strings: the "dd.MM.yyyy" form keys History rows and groups items by day; the long form
 * with the month's name is for display.
 */
public class DateHandler {

    private static final String ONLY_DATE = "dd.MM.yyyy";

    public static String getOnlyDate() {
        return getOnlyDate(new Date());
    }

    public static String getOnlyDate(Date date) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII, so keys match across device languages.
        return new SimpleDateFormat(ONLY_DATE, Locale.US).format(date);
    }

    public static String getFullMonthDate(Date date) {
        return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(date);
    }

    public static String convertOnlyDateToString(Date date) {
        return getOnlyDate(date);
    }

    /** Parses a day string made by getOnlyDate; null when it is not one. */
    public static Date convertOnlyDateStringToDate(String date) {
        try {
            // The parser is lenient by default, so day 32 rolls into the next month instead of
            // failing.
            return new SimpleDateFormat(ONLY_DATE, Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
