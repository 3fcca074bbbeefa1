/*
 * Holds a named target with a time and an elevation, parsed from attribute strings through
 * Utilities, plus a flag that GpxParser sets for targetleave elements. It exposes the time in
 * milliseconds and the minute gap to another target for time comparisons.
 */
import java.util.Date;

public class Target {

    private String m_pName;
    private double m_dElevation;
    private Date m_pTime;
    private boolean m_bIsTargetLeave;


    public Target(String name, String time, String elevation) {
        this(name, time, elevation, false);
    }

    public Target(String name, String time, String elevation, boolean isTargetLeave) {
        m_pName = Utilities.replaceSpecialCharacters(name);
        m_pTime = Utilities.getTimeFromXml(time);
        m_dElevation = Utilities.getDouble(elevation);
        m_bIsTargetLeave = isTargetLeave;
    }

    public String getName() {
        return m_pName;
    }

    public String getTimeForHtml() {
        return Utilities.getTimeForHtml(m_pTime);
    }

    public double getElevation() {
        return m_dElevation;
    }

    public String getElevationForHtml() {
        // The cast truncates toward zero, e.g. 812.9 gives "812 m".
        int elevation = (int) m_dElevation;
        return elevation + " m";
    }

    public long getTimeInMilliseconds() {
        return Utilities.getTimeInMilliseconds(m_pTime);
    }


    /**
     * Gap in whole minutes, truncated, whichever target is earlier; a null target gives 0.
     * Example: 150,000 ms apart gives 2.
     */
    public int getAbsoluteMinuteDifference(Target target) {
        if (target == null) {
            return 0;
        }

        return (int) (Math.abs(getTimeInMilliseconds() - target.getTimeInMilliseconds()) / 1000 / 60);
    }

    public boolean isTargetLeave() {
        return m_bIsTargetLeave;
    }

    /**
     * Returns the constant -1.
     */
    public double getKilometers() {
        return -1;
    }
}
