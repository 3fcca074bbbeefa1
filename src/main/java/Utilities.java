/*
 * Static helpers for parsing and formatting used by the track and timing classes. Number parsing
 * returns sentinel values instead of throwing, timestamps of the form yyyy-MM-ddTHH:mm:ssZ are
 * parsed after the T and Z are removed, and clock times are reduced to milliseconds since local
 * midnight so minute differences can be taken. The date formats are shared static SimpleDateFormat
 * instances, which are not thread-safe, so concurrent callers need outside synchronisation.
 */
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Utilities
{
    /**
     * At least one and at most two decimals, with the default locale's separator: 3 gives "3.0"
     * and 3.456 gives "3.46" in an English locale.
     */
    public static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#0.0#");

    public static final SimpleDateFormat XML_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
    public static final SimpleDateFormat KML_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMANY);

    public static final SimpleDateFormat XML_TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.GERMANY);
    public static final SimpleDateFormat HTML_TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.GERMANY);

    public static String prepareString(String s)
    {
        if (s == null)
            return "";
        else
            return s.trim();
    }

    /**
     * Null becomes an empty string; German umlauts and ß become HTML entities, and the [br] marker
     * becomes a line break tag.
     */
    public static String replaceSpecialCharacters(String s)
    {
        return prepareString(s)
                .replace("ü", "&uuml;")
                .replace("Ü", "&Uuml;")
                .replace("ä", "&auml;")
                .replace("Ä", "&Auml;")
                .replace("ö", "&ouml;")
                .replace("Ö", "&Ouml;")
                .replace("ß", "&szlig;")
                .replace("[br]", "<br/>");
    }

    public static String formatDouble(double value)
    {
        return NUMBER_FORMAT.format(value);
    }

    /**
     * @return decimal value with dot as delimiter
     */
    public static String formatDoubleEnglish(double value)
    {
        // Double.toString already uses a dot, and very small values come out in exponent form,
        // such as "1.0E-4".
        return (""+value).replace(",", ".");
    }

    /**
     * Null or malformed input returns NaN instead of throwing, so callers must test with
     * Double.isNaN.
     */
    public static double getDouble(String sValue)
    {
        try
        {
            return Double.parseDouble(sValue);
        }
        catch (Exception e)
        {
            return Double.NaN;
        }
    }

    /**
     * Integer.MIN_VALUE is the sentinel for null or malformed input.
     */
    public static int getInt(String sValue)
    {
        try
        {
            return Integer.parseInt(sValue);
        }
        catch (Exception e)
        {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Only the text "1", after trimming, counts as true; "true" returns false.
     */
    public static boolean getBoolean(String sValue)
    {
        if(sValue == null)
        {
            return false;
        }

        if(sValue.trim().equals("1"))
        {
            return true;
        }

        return false;
    }

    /**
     * With the UTC marker removed, the wall-clock digits are read in the JVM's default time zone,
     * and applyHoursOffset can shift them afterwards. Trailing fractional seconds are ignored by
     * parse, and null or malformed input returns null.
     */
    public static Date getDateFromXml(String sTimestamp)
    {
        try
        {
            // remove UTC information and remove "T" so the date can be parsed
            sTimestamp = sTimestamp.replace("Z", "");
            sTimestamp = sTimestamp.replace("T", " ");

            return XML_DATE_FORMAT.parse(sTimestamp);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * This pattern requires milliseconds, so a timestamp without a fractional part fails to parse
     * and returns null.
     */
    public static Date getDateFromKml(String sTimestamp)
    {
        try
        {
            // remove UTC information and remove "T" so the date can be parsed
            sTimestamp = sTimestamp.replace("Z", "");
            sTimestamp = sTimestamp.replace("T", " ");

            return KML_DATE_FORMAT.parse(sTimestamp);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static Date getTimeFromXml(String sTime)
    {
        try
        {
            return XML_TIME_FORMAT.parse(sTime);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getDateAsString(Date date)
    {
        if (date == null)
        {
            return "null";
        }
        else
        {
            return XML_DATE_FORMAT.format(date);
        }
    }

    /**
     * Adds the hours in the default time zone; negative values subtract and can cross midnight,
     * and null stays null.
     */
    public static Date addHours(Date pDate, int hours)
    {
        if(pDate == null)
            return null;

        GregorianCalendar calendar;
        calendar = new GregorianCalendar();
        calendar.setTime(pDate);

        calendar.add(Calendar.HOUR_OF_DAY, hours);

        return calendar.getTime();
    }

    /**
     * Returns the milliseconds since midnight.
     * @return milliseconds since midnight
     */
    public static long getTimeInMilliseconds(Date pDate)
    {
        if (pDate == null)
            return 0;

        long d = pDate.getTime();

        // Midnight is taken in the default time zone on the same day, so 08:15:30 gives
        // 29,730,000.
        GregorianCalendar c = new GregorianCalendar(Locale.GERMANY);
        c.setTime(pDate);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long d0 = c.getTimeInMillis();

        return d - d0;
    }

    /**
     * Parses both values as HH:mm and truncates the difference to whole minutes: "11:40" and
     * "08:15" give 205. An unparseable value counts as 0 ms, so it is measured from midnight.
     */
    public static int getAbsoluteMinuteDifference(String timeA, String timeB)
    {
        Date dateA = getTimeFromXml(timeA);
        Date dateB = getTimeFromXml(timeB);

        return (int) (Math.abs(getTimeInMilliseconds(dateA) - getTimeInMilliseconds(dateB)) / 1000 / 60);
    }

    /**
     * A null date gives the literal text "null", which then fails to parse as a time in
     * getAbsoluteMinuteDifference.
     */
    public static String getTimeForHtml(Date date)
    {
        if (date == null)
        {
            return "null";
        }
        else
        {
            return HTML_TIME_FORMAT.format(date);
        }
    }
}
