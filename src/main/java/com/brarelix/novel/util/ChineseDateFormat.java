/*
 * Formats a date as a relative Chinese label. The base pattern renders year, month-day and
 * hour-minute as three space-separated parts, and format keeps some of them depending on how the
 * date relates to the current day. It always puts a day-period word chosen from the hour before
 * the hour-minute part. The label is then passed through a String.format pattern, "%s" by default.
 */
package com.brarelix.novel.util;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChineseDateFormat extends SimpleDateFormat {

    private static Locale locale = Locale.CHINA;
    private static String[] weekdayNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static String[] dayPeriodNames = new String[]{"中午", "凌晨", "早上", "下午", "晚上"};

    private String pattern = "%s";

    public ChineseDateFormat() {
        this("%s", "yyyy年", "M月d日", "HH:mm");
    }

    public ChineseDateFormat(String pattern) {
        this();
        this.pattern = pattern;
    }

    /**
     * The three parts are joined with single spaces because format later splits on spaces. A part
     * pattern that itself renders a space would shift fields[0..2].
     */
    public ChineseDateFormat(String yearPattern, String monthDayPattern, String hmPattern) {
        super(String.format(locale, "%s %s %s", yearPattern, monthDayPattern, hmPattern), locale);
    }

    public ChineseDateFormat(String pattern, String yearPattern, String monthDayPattern, String hmPattern) {
        this(yearPattern, monthDayPattern, hmPattern);
        this.pattern = pattern;
    }

    @Override
    public StringBuffer format(@androidx.annotation.NonNull Date date, @androidx.annotation.NonNull StringBuffer buffer, @androidx.annotation.NonNull FieldPosition field) {
        StringBuffer sb = super.format(date, buffer, field);
        // Reads the inherited calendar, which super.format has just set to date, so this must come
        // after that call.
        Calendar targetDay = calendar;
        Calendar today = Calendar.getInstance();

        int h = targetDay.get(Calendar.HOUR_OF_DAY);
        // Hour 12 maps to 中午; otherwise h / 6 + 1 picks the word. For example, h = 13 gives 13 / 6
        // + 1 = 3 (下午), h = 5 gives 1 (凌晨), and h = 23 gives 4 (晚上).
        String dayPeriodName = h == 12 ? dayPeriodNames[0] : dayPeriodNames[(h / 6 + 1)];

        String[] fields = sb.toString().split(" ");
        String hourMinute = dayPeriodName + ' ' + fields[2];
        String monthDay = fields[1] + ' ' + hourMinute;
        String yearMonthDay = fields[0] + monthDay;

        sb.delete(0, sb.length());

        boolean isThisYear = today.get(Calendar.YEAR) == targetDay.get(Calendar.YEAR);
        if (isThisYear) {
            if (today.get(Calendar.MONTH) == targetDay.get(Calendar.MONTH)) {
                // Only day-of-month is compared, so a date one day back but in the previous month
                // takes the outer else and gets month-day. A future date gives a negative
                // difference and lands in default.
                int diffOfDays = today.get(Calendar.DATE) - targetDay.get(Calendar.DATE);
                switch (diffOfDays) {
                    case 0://今天
                        sb.append(hourMinute);
                        break;
                    case 1://昨天
                        sb.append("昨天 ").append(hourMinute);
                        break;
                    case 2://前天
                        sb.append("前天 ").append(hourMinute);
                        break;
                    case 3://本周
                    case 4:
                    case 5:
                    case 6:
                        //是否同一周，若不同周，格式为 月日 + 时分
                        if (targetDay.get(Calendar.WEEK_OF_MONTH) == today.get(Calendar.WEEK_OF_MONTH)) {
                            // A Sunday in the same week leaves the case without break and falls
                            // through to default, giving month-day. DAY_OF_WEEK - 1 maps SUNDAY =
                            // 1 to index 0 and MONDAY = 2 to 周一.
                            if (targetDay.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                sb.append(weekdayNames[targetDay.get(Calendar.DAY_OF_WEEK) - 1]).append(' ').append(hourMinute);
                                break;
                            }
                        } else {
                            sb.append(monthDay);
                            break;
                        }
                    default: //历史
                        sb.append(monthDay);
                        break;
                }
            } else {
                sb.append(monthDay);
            }
        } else { // 非今年
            sb.append(yearMonthDay);
        }

        int offset = sb.length();
        // The whole label is formatted onto the end and the first offset characters are removed,
        // so only the wrapped label stays. With pattern "[%s]", 昨天 晚上 20:00 becomes [昨天 晚上 20:00].
        sb.append(String.format(locale, pattern, sb.toString()));
        sb.delete(0, offset);

        return sb;// 最后的格式化，用于包一层自定义格式
    }
}
