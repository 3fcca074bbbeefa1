/*
 * Computes elevation summary figures for a track (lowest and highest smoothed height, total metres
 * of ascent and descent) and renders them, together with timing figures taken from a
 * TimeStatistic, as a three-row HTML table. The constructor runs the calculation, so getHtml only
 * formats stored values. Heights are averaged over neighbouring points and sampled at every 25th
 * point, which limits how much small fluctuations add to ascent and descent.
 */
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

public class OverviewStatistic {

    private Vector<TrackPoint> _trackPoints;

    private double _minHeight;
    private double _maxHeight;
    private double _metersUp;
    private double _metersDown;

    private TimeStatistic _timeStatistic;

    private final static String START_ROW = "    <tr>";
    private final static String END_ROW = "    </tr>";
    private final static String OVERVIEW_FIELD_INDENT = "      ";

    /**
     * German symbols group thousands with a dot, e.g. 1234.6 prints as 1.235.
     */
    private final static DecimalFormat INTEGER_FORMAT = new DecimalFormat("#,##0", new DecimalFormatSymbols(Locale.GERMAN));

    /**
     * Elevation is sampled at every 25th point.
     */
    private final static int TRACK_POINT_STEP_SIZE = 25;
    /**
     * Points on each side that enter a mean, so a full window spans five points.
     */
    private final static int MEAN_SIZE = 2;


    public OverviewStatistic(Vector<TrackPoint> trackPoints, TimeStatistic timeStatistic) throws Exception {
        this._trackPoints = trackPoints;
        this._timeStatistic = timeStatistic;
        calculateStatistics();
    }

    public Vector<String> getHtml() {
        Vector<String> html = new Vector<String>();

        html.add("<div class=\"table-responsive\">");
        html.add("  <table class=\"table table-sm statisticsOverview\">");
        addRow(html, 1);
        addRow(html, 2);
        addRow(html, 3);
        html.add(" </table>");
        html.add("</div>");
        return html;
    }

    /**
     * Min starts at the largest double and max at its negative, so the first sample sets both;
     * with no points every mean is 0.0 / 0.0, which is NaN.
     */
    private void calculateStatistics() {
        _minHeight = Double.MAX_VALUE;
        _maxHeight = -Double.MAX_VALUE;
        _metersUp = 0;
        _metersDown = 0;

        int size = _trackPoints.size();

        // On the first loop pass index 0 is compared with itself, which adds nothing.
        double previousMeanValue = getMeanElevation(0);
        for (int i = 0; i < size; i+=TRACK_POINT_STEP_SIZE) {
            double meanElevation = getMeanElevation(i);

            updateHeightMembers(meanElevation, previousMeanValue);
            previousMeanValue = meanElevation;
        }
        // The last point is added after the loop so the end of the track counts when its index is
        // not a multiple of 25; if it is, this pass adds nothing. Example: 60 points are sampled
        // at 0, 25, 50 and then 59.
        double meanElevation = getMeanElevation(size-1);
        updateHeightMembers(meanElevation, previousMeanValue);
    }

    /**
     * Averages elevations over a window of up to MEAN_SIZE points on each side, clipped at the
     * list ends. Example: index 1 in a 10-point list averages points 0 to 3, four values.
     */
    private double getMeanElevation(int index) {
        int startIndex = index - MEAN_SIZE;
        if (startIndex < 0) {
            startIndex = 0;
        }
        int endIndex = index + MEAN_SIZE;
        int size = _trackPoints.size();
        if (endIndex > size - 1) {
            endIndex = size - 1;
        }
        double div = 0;
        double elevation = 0;
        for (int i = startIndex; i <= endIndex; i++) {
            elevation += _trackPoints.get(i).getElevation();
            div += 1;
        }
        return elevation / div;
    }

    private void updateHeightMembers(double meanElevation, double previousMeanValue) {
        if (_minHeight > meanElevation) {
            _minHeight = meanElevation;
        }
        if (_maxHeight < meanElevation) {
            _maxHeight = meanElevation;
        }

        // A rise adds to ascent; any other change goes to descent, where an unchanged value adds
        // zero.
        if (meanElevation > previousMeanValue) {
            _metersUp += (meanElevation - previousMeanValue);
        } else {
            _metersDown += (previousMeanValue - meanElevation);
        }
    }

    /**
     * Each row holds three cells; a row number other than 1 to 3 yields an empty row.
     */
    private void addRow(Vector<String> html, int row) {
        html.add(START_ROW);

        switch (row) {
            case 1:
                html.addAll(getOverview1());
                break;
            case 2:
                html.addAll(getOverview2());
                break;
            case 3:
                html.addAll(getOverview3());
                break;
        }

        html.add(END_ROW);
    }

    private Vector<String> getOverview1() {
        Vector<String> html = new Vector<String>();
        html.addAll(getOverviewField("Reine Wanderzeit", "walkTime", _timeStatistic.getTotalDuration()));
        html.addAll(getOverviewField("Distanz", "distance", _timeStatistic.getTotalDistance(), "km"));
        html.addAll(getOverviewField("Anstieg", "metersUp", INTEGER_FORMAT.format(_metersUp), "hm"));
        return html;
    }

    private Vector<String> getOverview2() {
        Vector<String> html = new Vector<String>();
        html.addAll(getOverviewField("Gesamte Dauer", "totalTime", _timeStatistic.getFirstToLastTargetDuration()));
        html.addAll(getOverviewField("Geschwindigkeit", "speed", _timeStatistic.getSpeed(), "km/h"));
        html.addAll(getOverviewField("Abstieg", "metersDown", INTEGER_FORMAT.format(_metersDown), "hm"));
        return html;
    }

    private Vector<String> getOverview3() {
        Vector<String> html = new Vector<String>();
        // The blank cell fills the first column so the next two fields line up under the second
        // and third columns of the rows above.
        html.addAll(getEmptyOverviewField());
        html.addAll(getOverviewField("Zeit pro km", "timePerKm", _timeStatistic.getMinutesPerKilometer(), "Minuten"));
        // The non-breaking space keeps the min and max values on one line.
        html.addAll(getOverviewField("Min / Max H\u00f6he", "minMaxHeight", INTEGER_FORMAT.format(_minHeight) + "&nbsp;/ " + INTEGER_FORMAT.format(_maxHeight), "m"));
        return html;
    }

    private Vector<String> getEmptyOverviewField() {
        Vector<String> html = new Vector<String>();
        html.add(OVERVIEW_FIELD_INDENT + "<td></td>");
        return html;
    }


    private Vector<String> getOverviewField(String title, String name, String value) {
        return getOverviewField(title, name, value, null);
    }

    /**
     * Each field is a td holding the title and a value span whose class is the given name; a
     * non-null unit follows after a non-breaking space. Example: title Distanz, name distance,
     * value 12.3 and unit km give a distance span holding 12.3, followed by &nbsp;km.
     */
    private Vector<String> getOverviewField(String title, String name, String value, String unit) {
        Vector<String> html = new Vector<String>();
        html.add(OVERVIEW_FIELD_INDENT + "<td>");
        html.add(OVERVIEW_FIELD_INDENT + "  " + title + ":");
        String valueHtml = OVERVIEW_FIELD_INDENT + "  <div class=\"statisticsValue\"><span class=\"" + name + "\">" + value + "</span>";
        if (unit != null) {
            valueHtml += "&nbsp;" + unit;
        }
        html.add(valueHtml + "</div>");
        html.add(OVERVIEW_FIELD_INDENT + "</td>");
        return html;
    }
}
