/*
 * Converts date patterns written with % codes into SimpleDateFormat patterns, caches the resulting
 * formatters, parses date strings through the engine's date-time service and sets the device
 * clock. transformMclDatePattern does the core work. It resolves a "%#NN" index against the
 * predefined table, which is filled at class load partly by calling transformMclDatePattern
 * itself; any other pattern is walked character by character, turning codes into format letters
 * and quoting everything else. buildDateFormatFromMclMDFPattern wraps that translation with a
 * per-pattern cache. The "%/" code depends on getSystemDateSeparator, which computes the separator
 * once and keeps it in a static field. SetDeviceDateTime either hands a UTC timestamp string to
 * the background engine or asks the app manager to set the time itself.
 */
package com.evdazo.util;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.rpc.IBackgroundEngineProvider;
import com.evdazo.intent.Const;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract public class DateUtil
{
    /**
     * Default Date Format is used when the mcl date format pattern is empty, when a predefined
     * format index cannot be parsed, or when the index has no predefined format.
     */
    private static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";

    /**
     * Must be initialized before the static block below runs, because the block fills it. Keys are
     * 0-16, 21-24, 31-34, 41-44, 51-54 and 61-63; any other index, such as "%#17", falls back to
     * DEFAULT_DATE_FORMAT in transformMclDatePattern.
     */
    private static final SparseArray<String> PREDEFINED_DATE_FORMATS = new SparseArray<>();

    /**
     * Stays null until the first getSystemDateSeparator call, which happens during the static
     * block because entries 21 onward contain "%/"; after that the same value is returned for the
     * life of the process.
     */
    private static String systemDateSeparator;

    /**
     * Initialize static data members to default/predefined Formats
     */
    static
    {
        PREDEFINED_DATE_FORMATS.put(0, "dd/MM/yyyy");

        PREDEFINED_DATE_FORMATS.put(1, "ddMMyy");
        PREDEFINED_DATE_FORMATS.put(2, "ddMMyyyy");

        PREDEFINED_DATE_FORMATS.put(3, "MMddyy");
        PREDEFINED_DATE_FORMATS.put(4, "MMddyyyy");

        PREDEFINED_DATE_FORMATS.put(5, "dd/MM/yy");
        PREDEFINED_DATE_FORMATS.put(6, "dd/MM/yyyy");

        PREDEFINED_DATE_FORMATS.put(7, "MM/dd/yy");
        PREDEFINED_DATE_FORMATS.put(8, "MM/dd/yyyy");

        PREDEFINED_DATE_FORMATS.put(9, "yyMMdd");
        PREDEFINED_DATE_FORMATS.put(10, "yyyyMMdd");

        PREDEFINED_DATE_FORMATS.put(11, "yy/MM/dd");
        PREDEFINED_DATE_FORMATS.put(12, "yyyy/MM/dd");

        PREDEFINED_DATE_FORMATS.put(13, "yyddMM");
        PREDEFINED_DATE_FORMATS.put(14, "yyyyddMM");

        PREDEFINED_DATE_FORMATS.put(15, "yy/dd/MM");
        PREDEFINED_DATE_FORMATS.put(16, "yyyy/dd/MM");

        // Traced with a "/" separator, this gives d'/'M'/'yyyy' 'H':'mm':'ss'.'SSS: the codes
        // become letters and every literal, including the separator, space, colons and dot, is
        // quoted.
        PREDEFINED_DATE_FORMATS.put(21, transformMclDatePattern("%d%/%m%/%Y %h%:%N%:%S.%L"));
        PREDEFINED_DATE_FORMATS.put(22, transformMclDatePattern("%d%/%m%/%Y %h%:%N%:%S"));
        PREDEFINED_DATE_FORMATS.put(23, transformMclDatePattern("%d%/%m%/%Y %h%:%N"));
        PREDEFINED_DATE_FORMATS.put(24, transformMclDatePattern("%d%/%m%/%Y"));

        PREDEFINED_DATE_FORMATS.put(31, transformMclDatePattern("%d%/%m%/%y %h%:%N%:%S.%L"));
        PREDEFINED_DATE_FORMATS.put(32, transformMclDatePattern("%d%/%m%/%y %h%:%N%:%S"));
        PREDEFINED_DATE_FORMATS.put(33, transformMclDatePattern("%d%/%m%/%y %h%:%N"));
        PREDEFINED_DATE_FORMATS.put(34, transformMclDatePattern("%d%/%m%/%y"));

        PREDEFINED_DATE_FORMATS.put(41, transformMclDatePattern("%m%/%d%/%Y %h%:%N%:%S.%L"));
        PREDEFINED_DATE_FORMATS.put(42, transformMclDatePattern("%m%/%d%/%Y %h%:%N%:%S"));
        PREDEFINED_DATE_FORMATS.put(43, transformMclDatePattern("%m%/%d%/%Y %h%:%N"));
        PREDEFINED_DATE_FORMATS.put(44, transformMclDatePattern("%m%/%d%/%Y"));

        PREDEFINED_DATE_FORMATS.put(51, transformMclDatePattern("%m%/%d%/%y %h%:%N%:%S.%L"));
        PREDEFINED_DATE_FORMATS.put(52, transformMclDatePattern("%m%/%d%/%y %h%:%N%:%S"));
        PREDEFINED_DATE_FORMATS.put(53, transformMclDatePattern("%m%/%d%/%y %h%:%N"));
        PREDEFINED_DATE_FORMATS.put(54, transformMclDatePattern("%m%/%d%/%y"));

        PREDEFINED_DATE_FORMATS.put(61, transformMclDatePattern("%h%:%N%:%S.%L"));
        PREDEFINED_DATE_FORMATS.put(62, transformMclDatePattern("%h%:%N%:%S"));
        PREDEFINED_DATE_FORMATS.put(63, transformMclDatePattern("%h%:%N"));
    }

    /**
     * Keyed by the raw mcl pattern string, so two different patterns that translate to the same
     * android pattern still get separate entries.
     */
    private static HashMap<String, DateFormat> dateFormatCache = new HashMap<>();

    /**
     * Build a dateFormat from the mcl mdf pattern. Built formats are cached per pattern.
     *
     * @param mclDateFormatPattern Mcl date pattern, either "%#NN" for a predefined format or a pattern of % codes
     * @return SimpleDateFormat version of input pattern
     */
    public static DateFormat buildDateFormatFromMclMDFPattern(String mclDateFormatPattern)
    {
        DateFormat dateFormat = dateFormatCache.get(mclDateFormatPattern);
        // Only a cache miss pays for translation and SimpleDateFormat construction; later calls
        // with the same string return the same DateFormat instance.
        if (dateFormat == null) {
            //create and store to cache
            String androidDateFormatPattern = transformMclDatePattern(mclDateFormatPattern);
            // Locale.US keeps the names produced by "MMMM", "EEEE", "MMM" and "a" in English
            // whatever the device language is.
            dateFormat = new SimpleDateFormat(androidDateFormatPattern, Locale.US);
            dateFormatCache.put(mclDateFormatPattern, dateFormat);
        }

        return dateFormat;
    }

    /**
     * Translates an mcl date pattern into an android SimpleDateFormat pattern. Literal text is quoted.
     *
     * @param mclDateFormatPattern Mcl date pattern, either "%#NN" for a predefined format or a pattern of % codes
     * @return android pattern
     */
    public static String transformMclDatePattern(String mclDateFormatPattern)
    {
        if (StringUtil.isEmpty(mclDateFormatPattern)) {
            return DEFAULT_DATE_FORMAT;
        }

        // Exactly two characters must follow "%#". "%#05" parses to 5 and gives "dd/MM/yy", while
        // "%#5" has length 3 and goes through the general loop instead, where "%#" is an unknown
        // code, so the result is the literal '%#5'.
        if (mclDateFormatPattern.startsWith("%#") && mclDateFormatPattern.length() == 4) {
            try {
                Integer mclDateFormatPatternId = Integer.parseInt(mclDateFormatPattern.substring(2));
                // The two-argument SparseArray.get returns the default when the key is absent, so
                // in-range but unmapped indexes such as 20, or negatives such as "%#-1", also
                // yield dd/MM/yyyy.
                return PREDEFINED_DATE_FORMATS.get(mclDateFormatPatternId, DEFAULT_DATE_FORMAT);
            } catch (NumberFormatException e) {
                Log.w("MclDroidJava", "Cannot parse Mcl Date Format Pattern: '" + mclDateFormatPattern +
                        "'. Predefined format index cannot be parsed.", e);
                return DEFAULT_DATE_FORMAT;
            }
        }

        // Literal characters are gathered into quoted runs; inQuote records whether a run is open,
        // so consecutive literals share one pair of quotes.
        String androidDateFormat = "";
        boolean inQuote = false;

        for (int i = 0; i < mclDateFormatPattern.length(); i++) {
            char c = mclDateFormatPattern.charAt(i);
            // Defaults to the character itself as literal text; a non-null section marks a
            // format-letter run instead.
            String currentPattern = String.valueOf(c);
            String section = null;

            switch (c) {
                case '%':
                    // Consumes the code letter here so that the loop's own increment moves on to
                    // the character after it.
                    i++;
                    if (i < mclDateFormatPattern.length()) {
                        char nextChar = mclDateFormatPattern.charAt(i);
                        switch (nextChar) {
                            case '%':
                                currentPattern = "%";
                                break;
                            case '/':
                                // The separator is emitted as quoted literal text, not as a format
                                // letter, so a "." or "-" separator appears verbatim.
                                currentPattern = getSystemDateSeparator();
                                break;
                            case ':':
                                currentPattern = ":";
                                break;
                            case 'A':
                                section = "EEEE";
                                break;
                            case 'B':
                                section = "MMMM";
                                break;
                            case 'C':
                                section = "DDD";
                                break;
                            case 'D':
                                section = "dd";
                                break;
                            case 'H':
                                section = "HH";
                                break;
                            case 'L':
                                section = "SSS";
                                break;
                            case 'M':
                                section = "MM";
                                break;
                            case 'N':
                                section = "mm";
                                break;
                            case 'P': //fallthough intended
                            case 'p':
                                section = "a";
                                break;
                            case 'S':
                                section = "ss";
                                break;
                            case 'W':
                                section = "w";
                                break;
                            case 'Y':
                                section = "yyyy";
                                break;
                            case 'b':
                                section = "MMM";
                                break;
                            case 'c':
                                section = "D";
                                break;
                            case 'd':
                                section = "d";
                                break;
                            case 'g':
                                section = "h";
                                break;
                            case 'G':
                                section = "hh";
                                break;
                            case 'h':
                                section = "H";
                                break;
                            case 'l':
                                section = "S";
                                break;
                            case 'm':
                                section = "M";
                                break;
                            case 'n':
                                section = "m";
                                break;
                            case 's':
                                section = "s";
                                break;
                            case 'w':
                                //NOTE: % w (day number 0-6 of week) not in Java
                                currentPattern = "{%w not supported on Android}";
                                break;
                            case 'y':
                                section = "yy";
                                break;
                            default:
                                // An unknown code is kept verbatim with its percent sign, so "%Q"
                                // becomes '%Q' in the output.
                                currentPattern = "%" + mclDateFormatPattern.charAt(i);
                                break;
                        }
                    } else {
                        //char percent '%' is the last char, just append it
                        currentPattern = c + "";
                    }
                    break;
                default:
            }

            // Any open quote must be closed before letters are appended, otherwise
            // SimpleDateFormat would print them as text instead of date fields.
            if (section != null) {
                if (inQuote) {
                    androidDateFormat += "'";
                    inQuote = false;
                }
                androidDateFormat += section;

            } else {
                // Plain characters such as spaces and digits open a quote run here, so letters in
                // the input like "T" cannot be read as format fields.
                if (!inQuote) {
                    androidDateFormat += "'";
                    inQuote = true;
                }
                // An apostrophe in the text is doubled, which a quoted run reads as one.
                androidDateFormat += currentPattern.replace("'", "''");
            }
        }

        // Closes a run left open at the end so the quotes balance; for example "%Y-" becomes
        // yyyy'-'.
        if (inQuote) {
            androidDateFormat += "'";
        }

        return androidDateFormat;
    }

    /**
     * Lazily computed and never recomputed. The separator is taken from the default-locale short
     * format of the current moment, so it reflects the locale in effect at the first call.
     */
    public static String getSystemDateSeparator()
    {
        if (systemDateSeparator == null) {
            // use a system instance of DateFormat to extract the date separator: the first
            // non-word character of a formatted date, '/' if there is none

            String systemTestFormattedDate = DateFormat.getInstance().format(new Date());
            // \w covers letters, digits and underscore, so the first character outside those is
            // taken, whatever it is; this could be a space if that comes before any punctuation.
            // If there is no such character, "/" is kept.
            Matcher m = Pattern.compile("[^\\w]").matcher(systemTestFormattedDate);
            systemDateSeparator = "/";
            if (m.find()) {
                systemDateSeparator = m.group(0);
            }
        }

        return systemDateSeparator;
    }

    /**
     * The string is parsed with the given format by the engine's date-time service; a null
     * calendar from the service is passed through as null.
     */
    public static Date parseDate(String dateStr, String format) {
        Calendar cal = MclEngineProxy.GetDateTimeService().toCalendar(dateStr, format);
        if (cal != null)
        {
            // year 10007 stands for the current date
            if (cal.get(Calendar.YEAR) == 10007)
            {
                // The current moment is returned, so any time of day in the parsed calendar is not
                // used.
                return new Date();
            }
            return cal.getTime();
        }
        return null;
    }
    /**
     * Same handling as the two-argument form, but no format is passed to the service.
     */
    public static Date parseDate(String dateStr)
    {
        Calendar cal = MclEngineProxy.GetDateTimeService().toCalendar(dateStr);
        if (cal != null)
        {
            // year 10007 stands for the current date
            if (cal.get(Calendar.YEAR) == 10007)
            {
                return new Date();
            }
            return cal.getTime();
        }
        return null;
    }

    public static boolean SetDeviceDateTime(Context context, Date newDate)
    {
        // The background engine handles the change only when the code is in neither agent nor
        // client context and the app manager reports that the engine cannot set the time; in every
        // other case the app manager sets it directly.
        if (!Const.isAgentContext() && !Const.isClientContext() && !AbstractAppManager.getManager().engineCanSetTime()){
            // hand the date time (UTC) to the background engine to set it

            try {
                // Fixed-width digits with no separators; a time of 14:05:09 UTC ends in "140509".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                // Formatting in UTC makes the string independent of the sending device's time
                // zone; without it the default zone would be used.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String newDateStr = sdf.format(newDate);

                IBackgroundEngineProvider.getIBackgroundEngine(context).setDeviceDateTime(newDateStr);
                // True means only that the remote call returned without a RemoteException.
                return true;
            } catch (RemoteException e) {
                Log.e("MclDroidJava", "SetDateTime fail due to remote exception", e);
            }


            return false;

        }

        // Returns whatever the app manager reports for its own attempt to set the time.
        return AbstractAppManager.getManager().setDeviceTime(newDate);
    }
}
