/*
 * Holds one GPS sample with position, elevation, timestamp and two cumulative distances along the
 * track. calculateValues must be called in track order with the previous point, because each point
 * adds its segment to that point's totals: a haversine horizontal distance, and a direct distance
 * that also counts the elevation change. The timestamp is kept both as a Date and as milliseconds
 * since midnight, and each method that changes the Date recomputes the milliseconds. The point can
 * also render itself as a GPX trkpt element or as a semicolon-separated height-map row.
 */
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackPoint
{
    /**
     * Used only for the height-map CSV time column, in the JVM's default time zone.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * Mean Earth radius in kilometers, so haversine results come out in kilometers.
     */
    private static final double EARTH_RADIUS = 6371.0;

    private double m_dLatitude;
    private double m_dLongitude;
    private double m_dElevation;

    /**
     * Both distances are cumulative from the first point of the track, not per segment.
     */
    private double m_dKilometers;
    private double m_dDirectDistance;

    private Date m_pTimestamp;
    /**
     * Milliseconds since local midnight, not since the epoch; 0 when there is no timestamp.
     */
    private long m_lTimeInMilliseconds;

    /**
     * Unparseable coordinates become NaN, and the point has no timestamp until one is set.
     */
    public TrackPoint(String latitude, String longitude)
    {
        m_dLatitude = Utilities.getDouble(latitude);
        m_dLongitude = Utilities.getDouble(longitude);
        m_dElevation = 0.0;
        m_pTimestamp = null;
        m_lTimeInMilliseconds = 0;
        m_dKilometers = 0.0;
        m_dDirectDistance = 0.0;
    }

    /**
     * A timestamp that cannot be parsed leaves the Date null and the milliseconds at 0.
     */
    public TrackPoint(String kmlTimeStamp)
    {
        m_dLatitude = 0.0;
        m_dLongitude = 0.0;
        m_dElevation = 0.0;
        m_pTimestamp = Utilities.getDateFromKml(kmlTimeStamp);
        m_lTimeInMilliseconds = Utilities.getTimeInMilliseconds(m_pTimestamp);
        m_dKilometers = 0.0;
        m_dDirectDistance = 0.0;
    }

    /**
     * A null timestamp stays null; the milliseconds are recomputed so time comparisons follow the
     * shift.
     */
    public void applyHoursOffset(int hours)
    {
        m_pTimestamp = Utilities.addHours(m_pTimestamp, hours);
        m_lTimeInMilliseconds = Utilities.getTimeInMilliseconds(m_pTimestamp);
    }

    /**
     * Unlike the coordinate setters, bad input keeps the previous elevation instead of storing
     * NaN.
     */
    public void setElevation(String sElevation)
    {
        double dElevation = Utilities.getDouble(sElevation);
        if (!Double.isNaN(dElevation))
            m_dElevation = dElevation;
    }

    public void setTimestamp(String sTimestamp)
    {
        m_pTimestamp = Utilities.getDateFromXml(sTimestamp);
        m_lTimeInMilliseconds = Utilities.getTimeInMilliseconds(m_pTimestamp);
    }

    public void setLatitude(String latitude)
    {
        m_dLatitude = Utilities.getDouble(latitude);
    }

    public void setLongitude(String longitude)
    {
        m_dLongitude = Utilities.getDouble(longitude);
    }

    /**
     * With no previous point, both distances restart at zero, which marks the start of a track.
     */
    public void calculateValues(TrackPoint lastTrackPoint)
    {
        if (lastTrackPoint == null)
        {
            m_dKilometers = 0.0;
            m_dDirectDistance = 0.0;
        }
        else
        {
            double dLatitude2 = lastTrackPoint.getLatitude();
            double dLongitude2 = lastTrackPoint.getLongitude();
            double pi180 = Math.PI / 180;

            double dLatitudeDiff = m_dLatitude * pi180 - dLatitude2 * pi180;
            double dLongitudeDiff = m_dLongitude * pi180 - dLongitude2 * pi180;

            // a is the haversine term and c the central angle in radians: two points 0.01° apart
            // in latitude give c ≈ 0.0001745, about 1.11 km.
            double a = Math.sin(dLatitudeDiff / 2) * Math.sin(dLatitudeDiff / 2) +
                    Math.cos(m_dLatitude * pi180) * Math.cos(dLatitude2 * pi180) *
                            Math.sin(dLongitudeDiff / 2) * Math.sin(dLongitudeDiff / 2);
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

            // simple calculation of horizontal distance
            double horizontalKilometers = EARTH_RADIUS * c;
            m_dKilometers = horizontalKilometers + lastTrackPoint.getKilometers();

            // Elevation values are treated as meters. For 0.3 km horizontal and a 40 m climb, the
            // segment is sqrt(0.09 + 0.0016) ≈ 0.303 km, and the sign of the climb does not
            // matter.
            double elevationDifference = getElevationDifference(lastTrackPoint);
            elevationDifference /= 1000.0; // convert to kilometers

            m_dDirectDistance = lastTrackPoint.getDirectDistance() +
                    Math.sqrt((horizontalKilometers * horizontalKilometers) +
                            (elevationDifference * elevationDifference));
        }
    }

    /**
     * Coordinates are written with a dot separator, and a missing timestamp is written as the text
     * "null".
     */
    public String getGpx()
    {
        String gpx = "      <trkpt lat=\"" + Utilities.formatDoubleEnglish(m_dLatitude) + "\"" +
                " lon=\"" + Utilities.formatDoubleEnglish(m_dLongitude) + "\">";

        gpx += "<ele>" + Utilities.formatDoubleEnglish(m_dElevation) + "</ele>";
        gpx += "<time>" + Utilities.getDateAsString(m_pTimestamp) + "</time>";

        gpx += "</trkpt>";

        return gpx;
    }

    @Override
    public String toString()
    {
        return "Lat: " + m_dLatitude + ", Lon: " + m_dLongitude + ", Ele: " + m_dElevation + ", Time: " + getTimestampAsString();
    }

    public String getTimestampAsString()
    {
        return Utilities.getDateAsString(m_pTimestamp);
    }

    public String getTimeForHtml()
    {
        return Utilities.getTimeForHtml(m_pTimestamp);
    }

    public long getTimeInMilliseconds()
    {
        return m_lTimeInMilliseconds;
    }


    public double getLatitude()
    {
        return m_dLatitude;
    }

    public double getLongitude()
    {
        return m_dLongitude;
    }

    public double getKilometers()
    {
        return m_dKilometers;
    }

    public double getDirectDistance()
    {
        return m_dDirectDistance;
    }

    public double getElevation()
    {
        return m_dElevation;
    }

    public double getElevationDifference(TrackPoint lastTrackPoint)
    {
        if (lastTrackPoint == null)
        {
            return 0.0;
        }

        return lastTrackPoint.getElevation() - m_dElevation;
    }

    /**
     * Emits nine fields, each ending in ";", so the row has a trailing semicolon. Differences are
     * measured against the neighbouring targets' kilometers, clock minutes and elevation; a
     * missing neighbour leaves its fields at 0. elevationToNext is positive when the next target
     * is lower.
     */
    public String getHeightMapData(Target before, Target after)
    {
        double kilometersToNext = 0;
        double kilometersFromPrevious = 0;
        double elevationToNext = 0;
        double elevationFromPrevious = 0;
        int minutesToNext = 0;
        int minutesFromPrevious = 0;

        if (before != null)
        {
            kilometersFromPrevious = m_dKilometers - before.getKilometers();
            minutesFromPrevious = Utilities.getAbsoluteMinuteDifference(getTimeForHtml(), before.getTimeForHtml());
            elevationFromPrevious = m_dElevation - before.getElevation();
        }

        if (after != null)
        {
            kilometersToNext = after.getKilometers() - m_dKilometers;
            minutesToNext = Utilities.getAbsoluteMinuteDifference(getTimeForHtml(), after.getTimeForHtml());
            elevationToNext = m_dElevation - after.getElevation();
        }

        String s = "";
        s += m_dElevation + ";";
        s += getTimeForCsv() + ";";
        s += m_dKilometers + ";";
        s += kilometersToNext + ";";
        s += kilometersFromPrevious + ";";
        s += minutesToNext + ";";
        s += minutesFromPrevious + ";";
        s += elevationToNext + ";";
        s += elevationFromPrevious + ";";

        return s;
    }

    private String getTimeForCsv()
    {
        if (m_pTimestamp == null)
            return "null";
        return TIME_FORMAT.format(m_pTimestamp);
    }
}
