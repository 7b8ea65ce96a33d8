/*
 * Formats a Date from a list of tokens by turning each token into SimpleDateFormat pattern syntax.
 * formatDate calls buildPattern, which quotes escaped literal entries and sends every other entry
 * through convertFormat. Tokens are case-sensitive and differ from SimpleDateFormat's own letters:
 * "m" becomes month "M", and "n" becomes minute "m".
 */
package me.carda.awesome_notifications.core.utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期处理工具。
 */

public class DateUtils {

    /**
     * The constant values serve as convertFormat's switch labels, so two constants with the same
     * value would not compile.
     */
    public static final String D = "D";
    public static final String DD = "DD";
    public static final String H = "H";
    public static final String HH = "HH";
    public static final String M = "M";
    public static final String MM = "MM";
    public static final String S = "S";
    public static final String SSS = "SSS";
    public static final String W = "W";
    public static final String WW = "WW";
    public static final String Z = "Z";
    public static final String am = "am";
    public static final String d = "d";
    public static final String dd = "dd";
    public static final String escape = "\\";
    public static final String h = "h";
    public static final String hh = "hh";
    public static final String m = "m";
    public static final String mm = "mm";
    public static final String n = "n";
    public static final String nn = "nn";
    public static final String s = "s";
    public static final String ss = "ss";
    public static final String u = "u";
    public static final String uuu = "uuu";
    public static final String w = "w";
    public static final String yy = "yy";
    public static final String yyyy = "yyyy";
    public static final String z = "z";

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter is shared between calls. Month,
     * weekday and am/pm names come from the given locale. For example, ["hh", "\\:", "nn", " ",
     * "am"] becomes "hh':'mm a", and 14:07 in an English locale prints "02:07 PM".
     */
    public static String formatDate(Date date, List<String> formatList, Locale locale){
        SimpleDateFormat sdf = new SimpleDateFormat();
        String formatString = buildPattern(formatList);
        sdf.applyPattern(formatString);
        sdf.setDateFormatSymbols(new DateFormatSymbols(locale));
        return sdf.format(date);
    }

    /**
     * Example: ["yyyy", "\\-", "m", "\\-", "dd"] becomes "yyyy'-'M'-'dd". Escaped text goes into the
     * pattern quoted, so letters in it stay text.
     */
    private static String buildPattern(List<String> formatList){
        StringBuilder sb = new StringBuilder();
        for (String f : formatList) {
            // A lone backslash adds nothing. Single quotes inside the literal are doubled because
            // SimpleDateFormat reads '' as one quote inside quoted text.
            if (f.startsWith(escape)) sb.append(f.length() > 1 ? "'" + f.substring(1).replace("'", "''") + "'" : "");
            else sb.append(convertFormat(f));
        }
        return sb.toString();
    }

    private static String convertFormat(String format){
        switch (format){
            case h: return "h";
            case hh: return "hh";
            case H: return "H";
            case HH: return "HH";
            case nn: return "mm";
            case n: return "m";
            case ss: return "ss";
            case s: return "s";
            case yy: return "yy";
            case yyyy: return "yyyy";
            case M: return "MMM";
            case MM: return "MMMM";
            case W: return "W";
            case WW: return "ww";
            case D: return "EEE";
            case DD: return "EEEE";
            case d: return "d";
            case dd: return "dd";
            case w: return "w";
            // All four fraction tokens map to three-digit milliseconds, so S and u print the same
            // as SSS.
            case S: case u: case uuu: case SSS: return "SSS";
            case m: return "M";
            case mm: return "MM";
            case am: return "a";
            case Z: return "zzz";
            case z: return "XXX";
            // Unknown tokens such as " " pass through unchanged and are read as pattern text, so
            // an unlisted letter still acts as a SimpleDateFormat letter or makes applyPattern
            // throw IllegalArgumentException.
            default: return format;
        }
    }
}
