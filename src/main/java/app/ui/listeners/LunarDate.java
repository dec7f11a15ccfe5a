/*
 * Converts a date to the Chinese lunar calendar. The constructor counts whole days from the first
 * day of lunar 1900, subtracts year lengths to find the year, then subtracts month lengths, with
 * the leap month placed after its ordinary month, to find the month and day. Every length comes
 * from the YEAR_INFO bit table through monthDays, leapMonthDays and yearDays.
 */
package app.ui.listeners;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 农历日期：公历日期换算成农历的年、月、日及是否闰月（1900-2100）
 */
public class LunarDate {
    /**
     * One entry a lunar year from 1900: bits 15 to 4 are months 1 to 12 (set: 30 days, else 29),
     * bits 3 to 0 the leap month (0: none), bit 16 set when the leap month has 30 days.
     */
    private static final int[] YEAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
            0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520
    };
    /** 1900-01-31 00:00 UTC, the first day of lunar year 1900 */
    private static final long FIRST_DAY = -2206396800000L;

    /**
     * Set once by the constructor; month runs from 1 to 12, and isLeap marks the leap copy of that
     * month.
     */
    public int year;
    public int month;
    public int day;
    public boolean isLeap;

    public LunarDate(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        // The local calendar day is set again at UTC midnight, so the day count is a whole number
        // whatever the time of day or the device's time zone.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        // For example, 1900-02-01 gives 1, one day after FIRST_DAY, which ends as lunar month 1,
        // day 2.
        int days = (int) ((utc.getTimeInMillis() - FIRST_DAY) / 86400000L);
        int y = 1900;
        // The search stops at 2100, whose entry is index 200, the last in the table.
        while (y < 2100 && days >= yearDays(y)) {
            days -= yearDays(y);
            y++;
        }
        int leapMonth = YEAR_INFO[y - 1900] & 0xf;
        int m = 1;
        boolean leap = false;
        while (true) {
            // On the leap pass, the length is the leap month's length rather than that of ordinary
            // month m.
            int length = leap ? leapMonthDays(y) : monthDays(y, m);
            if (days < length) {
                break;
            }
            days -= length;
            // After the ordinary month that equals leapMonth, the next pass is its leap copy, and
            // after that m advances; with leapMonth 4 the order is 1, 2, 3, 4, leap 4, 5.
            if (!leap && m == leapMonth) {
                leap = true;
            } else {
                leap = false;
                m++;
            }
        }
        this.year = y;
        this.month = m;
        // days counts from zero within the month, so a remainder of 0 is day 1.
        this.day = days + 1;
        this.isLeap = leap;
    }

    private static int monthDays(int y, int m) {
        // 0x10000 >> m selects bit 16 - m: bit 15 for month 1 down to bit 4 for month 12.
        return (YEAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int leapMonthDays(int y) {
        if ((YEAR_INFO[y - 1900] & 0xf) == 0) {
            return 0;
        }
        return (YEAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    private static int yearDays(int y) {
        // A year is 12 ordinary months plus the leap month if there is one; for example, 7 months
        // of 30 days and 5 of 29 with no leap month give 355.
        int days = leapMonthDays(y);
        for (int m = 1; m <= 12; m++) {
            days += monthDays(y, m);
        }
        return days;
    }
}
