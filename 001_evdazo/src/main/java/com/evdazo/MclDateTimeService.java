package com.evdazo;

import com.evdazo.util.DateUtil;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * Reads dates written with mcl date patterns (see DateUtil).
 */
public class MclDateTimeService {

    /** Reads the text with the default date pattern. */
    public Calendar toCalendar(String dateStr) {
        return toCalendar(dateStr, "");
    }

    /**
     * @return null when the whole text does not parse with the pattern
     */
    public Calendar toCalendar(String dateStr, String mclFormat) {
        if (dateStr == null) {
            return null;
        }
        DateFormat format = DateUtil.buildDateFormatFromMclMDFPattern(mclFormat);
        Date date;
        ParsePosition position = new ParsePosition(0);
        synchronized (format) {
            format.setLenient(false);
            date = format.parse(dateStr, position);
        }
        if (date == null || position.getIndex() != dateStr.length()) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
