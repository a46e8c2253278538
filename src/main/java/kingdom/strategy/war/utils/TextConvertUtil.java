/*
 * Formatting helpers for durations, large numbers, relative dates and label templates. The
 * duration methods convert between a count of seconds and a zero-padded HH:MM:SS string. The
 * number shorteners add B/M/K suffixes, and the double version falls back to comma grouping from
 * getThreeDecimalNumber. getSinceDateFromNow turns the gap between two timestamps into a localized
 * "ago" label, loading templates through LanguageUtil and filling them with replaceWithParam.
 */
package kingdom.strategy.war.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kingdom.strategy.war.activities.BaseActivity;

import org.apache.commons.lang3.StringEscapeUtils;

public class TextConvertUtil {

    /**
     * Returns the text after the last dot, so a.b.Foo gives Foo and a string without dots is
     * returned whole. null is returned only when splitting leaves nothing, as with a string made
     * only of dots.
     */
    public static String getClassNameFromFullPackage(String fullPackage){
        String[] split = fullPackage.split("\\.");
        if(split.length == 0)
            return null;
        else
            return split[split.length -1];
    }

    /**
     * Hours are not capped at 24. For example, 3725 gives 01:02:05 and 360000 gives 100:00:00.
     */
    public static String convertSecondsToString(String seconds){
        long sec = Long.parseLong(seconds);
        int hours = (int)(sec/ 3600);
        int mins = (int)((sec % 3600)/60);
        int secs = (int)(sec % 60);

        String str = "";
        str = hours<10?"0" + hours + ":": hours + ":";
        str += mins < 10? "0" + mins + ":" : mins + ":";
        str += secs<10? "0" + secs : secs+"";

        return str;
	}
	
	public static String convertSecondsToString(long seconds){
        int hours = (int)(seconds/ 3600);
        int mins = (int)((seconds % 3600)/60);
        int secs = (int)(seconds % 60);

        String str = "";
        str = hours<10?"0" + hours + ":": hours + ":";
        str += mins < 10? "0" + mins + ":" : mins + ":";
        str += secs<10? "0" + secs : secs+"";

        return str;
	}
	
	/**
	 * Expects exactly the H:M:S form. For example, 01:02:05 gives 3725, and a string with fewer
	 * than three parts throws.
	 */
	public static int convertStringToTotalSeconds(String str){
		int seconds = 0;
		String[] parts = str.split(":");
		seconds+=Integer.parseInt(parts[0]) * 3600;
		seconds+=Integer.parseInt(parts[1]) * 60;
		seconds+=Integer.parseInt(parts[2]);		
		return seconds;
	}
	
	/**
	 * Integer division truncates, so 2500000 gives 2M. Values below 2000 are returned unchanged,
	 * while 2500 gives 2K.
	 */
	public static String shortenInteger(String str) {
        long number = Long.parseLong(str);
        long result = number / 1000000000l;

        if(result>=1) {
            return "" + result + "B";
        }
        result = number / 1000000l;
        if(result>=1) {
            return "" + result + "M";
        }
        result = number / 1000l;
        if(result>1) {
            return "" + result + "K";
        }
        return str;
    }

    /**
     * Keeps one decimal, formatted with the default locale's decimal separator. K is used only
     * from 10,000 up: 12345 gives 12.3K, while 1234.9 is cut to 1234 and grouped as 1,234.
     */
    public static String shortenInteger(double number) {
        DecimalFormat df=new DecimalFormat("0.0");
        int natural = (int) number;
        String decimal = "" + natural;

        if(number==0) {
            return 0 + "";
        }

        double result = number / 1000000000;
        if(result>=1) {
            return df.format(result) + "B";
        }
        result = number / 1000000;
        if(result>=1) {
            return df.format(result) + "M";
        }
        result = number / 1000;
        if(result>=10) {
            return df.format(result) + "K";
        }
        return getThreeDecimalNumber(""+natural);
    }

    /**
     * Both strings must match yyyy-MM-dd HH:mm:ss. If either fails to parse, the difference stays
     * 0 and the result is the zero-second label.
     */
    public static String getSinceDateFromNow(BaseActivity context, String dateTimeNow, String dateTime2){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar now = Calendar.getInstance();
        Calendar previous = Calendar.getInstance();

        long difference = 0;

        try {
            previous.setTime(df.parse(dateTime2));
            now.setTime(df.parse(dateTimeNow));
            difference = (now.getTimeInMillis() - previous.getTimeInMillis()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long remainingTime = difference;
        // Uses fixed 365-day years and 30-day months, so the calendar lengths of the actual dates
        // are ignored.
        int years = (int) (remainingTime / (365 * 24 * 3600));
        remainingTime = remainingTime - (years * 365 * 24 * 3600);
        int months = (int) (remainingTime / (30 * 24 * 3600));
        remainingTime = remainingTime - (months * (30 * 24 * 3600));
        int days = (int) (remainingTime / (24 * 3600));
        remainingTime = remainingTime - (days * (24 * 3600));
        int hours = (int) (remainingTime / (3600));
        remainingTime = remainingTime - (hours * 3600);
        int mins = (int) (remainingTime / (60));
        remainingTime = remainingTime - (mins * 60);
        int secs = (int) (remainingTime );

        // Weeks come from the leftover days, so a 10-day gap reports 1 week before days are
        // checked. For example, 90000 seconds gives 1 day and 1 hour and reports 1 day ago.
        int weeks = days / 7;

        if(years>0){
            if(years>1)
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_years_ago", years + " years ago"), years + "");
            else
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_year_ago", years + " year ago"), years + "");
        }

        if(months>0){
            if(months>1)
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_months_ago", months + " months ago"), months + "");
            else
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_month_ago", months + " month ago"), months + "");
        }

        if(weeks>0){
            if(weeks>1)
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_weeks_ago", weeks + " weeks ago"), weeks + "");
            else
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_week_ago", weeks + " week ago"), weeks + "");
        }

        if(days>0){
            if(days>1)
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_days_ago", days + " days ago"), days + "");
            else
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_day_ago", days + " day ago"), days + "");
        }

        if(hours>0){
            if(hours>1)
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_hours_ago", hours + " hours ago"), hours + "");
            else
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_hour_ago", hours + " hour ago"), hours + "");
        }

        if(mins>0){
            if(mins>1)
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_minutes_ago", mins + " minutes ago"), mins + "");
            else
                return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_minute_ago", mins + " minute ago"), mins + "");
        }

        // Zero or one second both use the singular key.
        if(secs>1)
            return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_seconds_ago", secs + " seconds ago"), secs + "");
        else
            return replaceWithParam(LanguageUtil.getValue(context.database.db, "label.x_second_ago",secs + " second ago"), secs + "");
    }

    // unescapes HTML entities
    public static String decodeUtf8(String s){
        // If unescaping throws, null is returned.
        String retval = null;
        try {
            retval = StringEscapeUtils.unescapeHtml4(s);
            retval = StringEscapeUtils.unescapeHtml4(s);
        } catch (Exception e) {
        }
        return retval;
    }

    public static String capitizeFirstLetter(Context context, String text){ // capitalize the first letter using the device locale
        // text must hold at least one character, and the first is upper-cased with the device
        // configuration's locale.
        return text.substring(0,1).toUpperCase(context.getResources().getConfiguration().locale) + text.substring(1);
    }

    /**
     * Each param fills the next %s in order, and unused %s markers are left in place. replaceFirst
     * treats a $ or backslash in a value as replacement syntax rather than plain text.
     */
    public static String replaceWithParam(String label, String... param) {
        for (int i = 0; i < param.length; i++){
            label = label.replaceFirst("%s", param[i]);
        }
        return label;
    }

    /**
     * Groups a digit string with commas. For example, 1234567 has length 7, so 1 leading digit,
     * then 234 and 567, giving 1,234,567. -1234 gives -1,234, and null or empty input gives null.
     */
    public static String getThreeDecimalNumber(String number) {
        if(number!=null && !number.isEmpty()) {
            int length = number.length();
            String retLabel = "";
            if(number.startsWith("-")) {
                retLabel = retLabel + "-";
                number = number.substring(1, length);
                length--;
            }
            if(length>3) {
                int integer = length % 3;
                if(integer>0) {
                    retLabel = retLabel + number.substring(0, integer) +",";
                }
                for (int i = integer; i < length;) {
                    if(i+3 != length)
                        retLabel = retLabel + number.substring(i, i+3) +",";
                    else
                        retLabel = retLabel + number.substring(i, i+3);
                    i+=3;
                }
                return retLabel;
            }
            else {
                return retLabel + number;
            }
        }
        else {
            return null;
        }
    }
}
