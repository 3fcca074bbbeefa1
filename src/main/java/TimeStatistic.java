/*
 * Builds two HTML timing tables for a list of targets: each section's duration comes from the
 * target clock times, and its distance from the cumulative kilometers of the track point whose
 * time matches each target. getHtml renders the table twice, first from GPS kilometers and then
 * from direct distances that include elevation, switching a shared flag that
 * getKilometersFromTrackPoint reads. getTableHtml resets the running totals before each pass and
 * getRowHtml adds to them row by row. The distance, speed and pace getters read the GPS total
 * saved between the two passes, so they see zero until getHtml has run.
 */
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

public class TimeStatistic
{
    /**
     * Two fixed decimals with German symbols, so 3.5 is printed as "3,50" with a comma separator.
     */
    private static final DecimalFormat KM_FORMAT = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.GERMAN));

    /**
     * The vectors are stored as passed in, so later changes the caller makes to them show up in
     * every later calculation.
     */
    private Vector<Target> m_pTargets;
    private Vector<TrackPoint> m_pTrackPoints;

    /**
     * Running totals of the table pass being built; getTableHtml resets them at the start of each
     * pass.
     */
    private int m_iTotalMinutes;
    private double m_dTotalKilometers;
    /**
     * GPS kilometer total kept from the first pass of getHtml, because the second pass overwrites
     * m_dTotalKilometers.
     */
    private double m_dTotalKilometersGpsDist;
    /**
     * Chooses whether getKilometersFromTrackPoint returns the horizontal GPS distance or the
     * direct distance including elevation.
     */
    private boolean m_bDirectDistances;

    public TimeStatistic(Vector<Target> targets, Vector<TrackPoint> trackPoints)
    {
        // An empty list is accepted here, but the methods that read the first or last element then
        // throw on it.
        if (targets == null)
            throw new NullPointerException("No targets have been defined!");
        if (trackPoints == null)
            throw new NullPointerException("No track points have been defined!");

        m_pTargets = targets;
        m_pTrackPoints = trackPoints;

        m_iTotalMinutes = 0;
        m_dTotalKilometers = 0.0;
        m_dTotalKilometersGpsDist = 0.0;

        m_bDirectDistances = false;
    }

    public Vector<String> getHtml()
    {
        Vector<String> lines = new Vector<String>();

        lines.add("<html>");

        //####### GPS distances
        m_bDirectDistances = false;

        lines.add("  <h3 id=\"GpsDistances\">GPS Distanzen</h3>");
        lines.add("  <div class=\"table-responsive\">");
        // First pass: the flag is false, so section distances come from TrackPoint.getKilometers.
        lines.addAll(getTableHtml());
        lines.add("  </div>");

        //####### Direct distances

        m_dTotalKilometersGpsDist = m_dTotalKilometers;
        // The GPS total must be copied before this flag flips and before the second getTableHtml
        // resets m_dTotalKilometers to zero.
        m_bDirectDistances = true;

        lines.add("  <h3 id=\"directDistances\">Direkte Distanzen (H&ouml;henmeter inkludiert)</h3>");
        lines.add("  <div class=\"table-responsive\">");
        lines.addAll(getTableHtml());
        lines.add("  </div>");

        lines.add("</html>");

        return lines;
    }

    /**
     * Works on HH:mm clock times only, so first point 08:15 and last point 11:40 give 205 minutes,
     * rendered as "3 h 25 m"; the values are also printed to standard output.
     */
    public String getFirstToLastTrackDuration()
    {
        String sFirstTime = m_pTrackPoints.get(0).getTimeForHtml();
        System.out.println("firstTime: " + sFirstTime);
        String sLastTime = m_pTrackPoints.get(m_pTrackPoints.size() - 1).getTimeForHtml();
        System.out.println("lastTime: " + sLastTime);

        int iMinutes = Utilities.getAbsoluteMinuteDifference(sLastTime, sFirstTime);
        System.out.println("minutes: " + iMinutes);

        return getDurationText(iMinutes);
    }

    /**
     * Same calculation as getFirstToLastTrackDuration, but between the first and last target in
     * list order.
     */
    public String getFirstToLastTargetDuration()
    {
        String sFirstTime = m_pTargets.get(0).getTimeForHtml();
        System.out.println("firstTime: " + sFirstTime);
        String sLastTime = m_pTargets.get(m_pTargets.size() - 1).getTimeForHtml();
        System.out.println("lastTime: " + sLastTime);

        int iMinutes = Utilities.getAbsoluteMinuteDifference(sLastTime, sFirstTime);
        System.out.println("minutes: " + iMinutes);

        return getDurationText(iMinutes);
    }

    /**
     * After getHtml this holds the minutes from the second pass, which equal the first pass
     * because minutes depend only on target times.
     */
    public String getTotalDuration()
    {
        return getDurationText(m_iTotalMinutes);
    }

    public String getTotalDistance()
    {
        return getKilometerText(m_dTotalKilometersGpsDist);
    }

    public String getSpeed()
    {
        return getSpeedText(m_dTotalKilometersGpsDist, m_iTotalMinutes);
    }

    public String getMinutesPerKilometer()
    {
        return getMinutesPerKilometerText(m_dTotalKilometersGpsDist, m_iTotalMinutes);
    }

    /**
     * Exact double comparison, so elevations that differ only by rounding count as different.
     */
    public boolean hasSameStartAndEndElevation()
    {
        return m_pTargets.get(0).getElevation() == m_pTargets.get(m_pTargets.size() - 1).getElevation();
    }

    /**
     * Targets are walked in list order and each row gets its predecessor, so the list order
     * defines the sections.
     */
    private Vector<String> getTableHtml()
    {
        Vector<String> lines = new Vector<String>();

        m_iTotalMinutes = 0;
        m_dTotalKilometers = 0.0;

        lines.add("    <table class='table table-striped table-sm'>");
        lines.addAll(getHeaderHtml());

        Target oTarget;
        Target oLastTarget = null;
        int count = m_pTargets.size();
        for (int i = 0; i < count; i++)
        {
            oTarget = m_pTargets.get(i);
            lines.addAll(getRowHtml(oTarget, oLastTarget));
            oLastTarget = oTarget;
        }

        lines.add("    </table>");

        return lines;
    }

    private Vector<String> getHeaderHtml()
    {
        Vector<String> lines = new Vector<String>();

        lines.add(getRowStart());
        lines.add(getColumn("Ort", true, true));
        lines.add(getColumn("Zeit", false, true));
        lines.add(getColumn("Dauer<br/>Abschnitt", false, true));
        lines.add(getColumn("km<br/>Abschnitt", false, true));
        lines.add(getColumn("km/h<br/>Abschnitt", false, true));
        lines.add(getColumn("Dauer<br/>Gesamt", false, true));
        lines.add(getColumn("km<br/>Gesamt", false, true));
        lines.add(getColumn("km/h<br/>Gesamt", false, true));
        lines.add(getRowEnd());

        return lines;
    }

    /**
     * On a target leave we do not want to add the last section time.
     */
    private Vector<String> getRowHtml(Target thisTarget, Target lastTarget)
    {
        Vector<String> lines = new Vector<String>();

        if (thisTarget == null)
        {
            return lines;
        }

        int iSectionMinutes = 0;
        double dSectionKilometers = 0.0;

        // The first row and target-leave rows keep a zero section and leave the totals unchanged,
        // so a leave's stay is not counted as travel time.
        if ((lastTarget != null) && !thisTarget.isTargetLeave())
        {
            iSectionMinutes = thisTarget.getAbsoluteMinuteDifference(lastTarget);
            m_iTotalMinutes += iSectionMinutes;

            // The track lookup returns a cumulative distance, so the section is its difference
            // from the previous total: a running total of 4.2 and a target at 7.0 give a section
            // of 2.8 km.
            double kilometers = getAbsoluteKilometersOfTarget(thisTarget);
            dSectionKilometers = kilometers - m_dTotalKilometers;
            m_dTotalKilometers = kilometers;
        }

        lines.add(getRowStart());
        lines.add(getColumn(thisTarget.getName() + "<br/>" + thisTarget.getElevationForHtml(), true, false));
        lines.add(getColumn(thisTarget.getTimeForHtml(), false, false));
        // Rows before any minutes have accumulated show dashes in all six columns; later leave
        // rows still show dashes in their section columns because the formatters return "-" for
        // zero.
        if (m_iTotalMinutes == 0)
        {
            lines.add(getColumn("-", false, false));
            lines.add(getColumn("-", false, false));
            lines.add(getColumn("-", false, false));
            lines.add(getColumn("-", false, false));
            lines.add(getColumn("-", false, false));
            lines.add(getColumn("-", false, false));
        }
        else
        {
            lines.add(getColumn(getDurationText(iSectionMinutes), false, false));
            lines.add(getColumn(getKilometerText(dSectionKilometers), false, false));
            lines.add(getColumn(getSpeedText(dSectionKilometers, iSectionMinutes), false, false));
            lines.add(getColumn(getDurationText(m_iTotalMinutes), false, false));
            lines.add(getColumn(getKilometerText(m_dTotalKilometers), false, false));
            lines.add(getColumn(getSpeedText(m_dTotalKilometers, m_iTotalMinutes), false, false));
        }
        lines.add(getRowEnd());

        return lines;
    }

    private String getRowStart()
    {
        return "      <tr>";
    }

    private String getRowEnd()
    {
        return "      </tr>";
    }

    /**
     * Values are trimmed before wrapping; header cells stay td elements and are only bolded, while
     * the location column gets its own CSS class.
     */
    private String getColumn(String value, boolean isLocation, boolean isHeader)
    {
        value = Utilities.prepareString(value);

        if (isHeader)
        {
            value = "<b>" + value + "</b>";
        }

        String className = "timing";
        if (isLocation)
        {
            className = "timingLocation";
        }

        String columnString = "        <td class='" + className + "'>";
        columnString += value;
        columnString += "</td>";

        return columnString;
    }

    /**
     * Splits minutes into hours and zero-padded minutes once hours are shown: 125 gives "2 h 05
     * m", 45 gives "45 m", and zero or negative gives "-".
     */
    private String getDurationText(int minutes)
    {
        if (minutes <= 0)
            return "-";

        int iHours = minutes / 60;
        int iMinutes = minutes - iHours * 60;

        String s = "";

        if (iHours > 0)
        {
            s += iHours + " h ";
            if (iMinutes < 10)
            {
                s += "0";
            }
        }

        return s + iMinutes + " m";
    }

    private String getKilometerText(double kilometers)
    {
        if (kilometers <= 0.0)
            return "-";

        return KM_FORMAT.format(kilometers);
    }

    /**
     * Converts to km/h as 60 × km / minutes: 10 km in 75 minutes gives 8.0, printed as "8,00".
     */
    private String getSpeedText(double dKilometers, int minutes)
    {
        if (minutes <= 0)
            return "-";
        else
            return KM_FORMAT.format(60.0 * dKilometers / minutes);
    }

    /**
     * Pace is minutes per kilometer, split into whole minutes and rounded seconds: 50 minutes over
     * 8 km gives 6.25, so 6 minutes and 15 seconds, "6:15".
     */
    private String getMinutesPerKilometerText(double dKilometers, int minutes)
    {
        if (minutes <= 0 || dKilometers <= 0.0)
            return "-";
        else
        {
            double v = minutes / dKilometers;
            int iCompleteMinutes = (int) Math.floor(v);
            int iSeconds = (int) Math.round(60.0 * (v - iCompleteMinutes));
            // Rounding can reach a full minute: 5.999 gives round(59.94) = 60 seconds, which is
            // carried to "6:00".
            if (iSeconds >= 60)
            {
                iCompleteMinutes++;
                iSeconds -= 60;
            }

            if (iSeconds < 10)
            {
                return iCompleteMinutes + ":0" + iSeconds;
            }
            return iCompleteMinutes + ":" + iSeconds;
        }
    }

    /**
     * Three strategies apply in order: the first track point with the same HH:mm text, otherwise
     * the nearer of two consecutive points that bracket the target time, otherwise the last track
     * point.
     */
    private double getAbsoluteKilometersOfTarget(Target pTarget)
    {
        if (pTarget == null)
            return 0.0;

        // identical time makes it easy
        TrackPoint pPoint;
        String sTargetTime = pTarget.getTimeForHtml();
        int t, count = m_pTrackPoints.size();
        for (t = 0; t < count; t++)
        {
            pPoint = m_pTrackPoints.get(t);
            if (pPoint.getTimeForHtml().equals(sTargetTime))
                return getKilometersFromTrackPoint(pPoint);
        }

        // take one nearer than the other, when no identical time found
        long lTargetTime = pTarget.getTimeInMilliseconds();
        // The bracket test only matches when consecutive points ascend in time; times are
        // milliseconds since midnight, and on a tie the later point is taken.
        for (t = 0; t < count - 1; t++)
        {
            TrackPoint pPoint1 = m_pTrackPoints.get(t);
            TrackPoint pPoint2 = m_pTrackPoints.get(t + 1);
            long longDate1 = pPoint1.getTimeInMilliseconds();
            long longDate2 = pPoint2.getTimeInMilliseconds();

            if ((lTargetTime >= longDate1) && (lTargetTime < longDate2))
            {
                if (Math.abs(longDate1 - lTargetTime) < Math.abs(longDate2 - lTargetTime))
                    return getKilometersFromTrackPoint(pPoint1);
                else
                    return getKilometersFromTrackPoint(pPoint2);
            }
        }

        // target time outside of the track: use the last track point
        return getKilometersFromTrackPoint(m_pTrackPoints.get(count - 1));
    }

    /**
     * The flag set by getHtml decides which cumulative value a table pass uses.
     */
    private double getKilometersFromTrackPoint(TrackPoint pPoint)
    {
        if (m_bDirectDistances)
        {
            return pPoint.getDirectDistance();
        }

        return pPoint.getKilometers();
    }
}
