package com.evdazo.util;

import com.evdazo.android.MclAndroidApplication;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Each lookup reads the first entry of the configuration's locale list at call time, so results
 * follow locale changes without a restart.
 */
public class LocaleHelper {

    /***
     * Uses the application context at call time
     * @return String representing current locale decimal separator
     */
    public static String getDecimalSeparator() {

        // Get DecimalFormatSymbols for the current locale
        DecimalFormatSymbols decimalFormatSymbols =
                DecimalFormatSymbols.getInstance(
                        MclAndroidApplication.getAppContext().getResources().getConfiguration()
                                .getLocales().get(0));

        // A one-character string, e.g. "," for a German locale or "." for US English.
        return String.valueOf(decimalFormatSymbols.getDecimalSeparator());


    }


    /***
     * Uses the application context at call time
     * @return char representing current locale decimal separator
     */
    public static char getDecimalSeparatorChar() {

        // Get DecimalFormatSymbols for the current locale
        DecimalFormatSymbols decimalFormatSymbols =
                DecimalFormatSymbols.getInstance(
                        MclAndroidApplication.getAppContext().getResources().getConfiguration()
                                .getLocales().get(0));

        return decimalFormatSymbols.getDecimalSeparator();


    }

    /***
     * Uses the application context at call time
     * @return the current (first configured) locale
     */
    public static Locale getCurrentLocale() {

        // getLocales() needs API 24. Entry 0 is the user's top preferred locale.
        return MclAndroidApplication.getAppContext().getResources().getConfiguration()
                .getLocales().get(0);

    }


    /***
     * Uses the application context at call time
     * @return String representing current locale Minus sign
     */
    public static String getMinusSign() {

        // Get DecimalFormatSymbols for the current locale
        DecimalFormatSymbols decimalFormatSymbols =
                DecimalFormatSymbols.getInstance(
                        MclAndroidApplication.getAppContext().getResources().getConfiguration()
                                .getLocales().get(0));

        // The locale's own minus sign, which is not always the ASCII '-'.
        return String.valueOf(decimalFormatSymbols.getMinusSign());


    }

}
