/*
 * Reads a GPX track through SAX, collecting track points from trkpt elements with their ele and
 * time text, and targets from target and targetleave elements, then writes height, time and
 * overview statistics to files named in the configuration. The constructor runs the whole parse,
 * so the object is fully loaded once built, and endDocument links each track point to its
 * predecessor through calculateValues. writeAllStatistics first shifts all track point times by a
 * whole-hour offset, then builds each statistic once and caches it. The overview statistic takes
 * the time statistic as input, so their order matters.
 */
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 *  Parser to parse a GPX file and write some performance statistics
 */
public class GpxParser extends DefaultHandler {

    /**
     * Track points in document order; endDocument and applyHoursOffset depend on this order.
     */
    private Vector<TrackPoint> m_pTrackPoints;
    private Vector<Target> m_pTargets;
    /**
     * Point being filled between a trkpt start tag and its end tag; null outside one, so ele or
     * time text outside a track point is ignored.
     */
    private TrackPoint m_pTrackPointToCreate;

    /**
     * Each flag is set by an ele or time start tag and cleared at the end tag that follows it; the
     * text in between is collected, as the parser may hand it over in several chunks.
     */
    private boolean m_bElevationStarted;
    private boolean m_bTimeStarted;
    private StringBuilder m_pText;
    /**
     * Guards applyHoursOffset so that repeated writeAllStatistics calls do not shift the times
     * twice.
     */
    private boolean m_bHoursOffsetApplied;

    private Configuration m_pConfiguration;

    /**
     * Built lazily in writeAllStatistics and reused on later calls.
     */
    private TimeStatistic _timeStatistic;
    private HeightAnalysis _heightAnalysis;
    private OverviewStatistic _overviewStatistics;

    /**
     * Constructor
     */
    public GpxParser(Configuration configuration) throws Exception {
        if (configuration == null) {
            throw new NullPointerException("No configuration has been specified!");
        }

        m_pConfiguration = configuration;

        m_bHoursOffsetApplied = false;
        m_pTrackPoints = new Vector<TrackPoint>();
        m_pTargets = new Vector<Target>();
        m_pTrackPointToCreate = null;
        m_bElevationStarted = false;
        m_bTimeStarted = false;
        _timeStatistic = null;
        _heightAnalysis = null;
        _overviewStatistics = null;

        // Parser erzeugen und GPX-File parsen
        SAXParserFactory pSaxParserFactory = SAXParserFactory.newInstance();
        // The handler matches on local names, which the parser reports as empty strings when
        // namespace processing is off.
        pSaxParserFactory.setNamespaceAware(true);
        // Externe Entities nicht auflösen
        pSaxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        pSaxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser pSaxParser = pSaxParserFactory.newSAXParser();
        XMLReader pParser = pSaxParser.getXMLReader();

        pParser.setContentHandler(this);
        String strGpxFile = m_pConfiguration.getProperty("InputFile");
        // Parsing is synchronous: the callbacks below fire during this call, and endDocument has
        // run before the constructor returns.
        pParser.parse(strGpxFile);
    }

    /**
     * Function is called when the parsing process starts
     */
    public void startDocument() throws SAXException {}

    /**
     * Function is called when the parsing process ends
     */
    public void endDocument() throws SAXException {
        int iSize = m_pTrackPoints.size();
        TrackPoint pPreviousTrackPoint = null;
        // The first point receives null as its predecessor and every later one the point before
        // it, e.g. points A, B, C give calls A(null), B(A), C(B).
        for(int i = 0; i < iSize; i++) {
            TrackPoint pCurrentTrackPoint = m_pTrackPoints.get(i);
            pCurrentTrackPoint.calculateValues(pPreviousTrackPoint);
            pPreviousTrackPoint = pCurrentTrackPoint;
        }
    }

    /** Gets be called on opening tags like:
     * <tag>
     * Can provide attribute(s), when specified:
     * <tag attribute="attributeValue">
     *  @param strUri The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     *  @param strLocalName The local name (without prefix), or the empty string if Namespace processing is not being performed.
     *  @param strQName The qualified name (with prefix), or the empty string if qualified names are not available.
     *  @param pAttributes The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
     */
    public void startElement(String strUri, String strLocalName, String strQName, Attributes pAttributes) {
        // A trkpt opens a new point from its lat and lon attributes, replacing any point still
        // held in the slot.
        if (strLocalName.equals("trkpt")) {
            m_pTrackPointToCreate = new TrackPoint(pAttributes.getValue("lat"), pAttributes.getValue("lon"));
        }
        else if (strLocalName.equals("ele")) {
            m_bElevationStarted = true;
            m_pText = new StringBuilder();
        }
        else if (strLocalName.equals("time")) {
            m_bTimeStarted = true;
            m_pText = new StringBuilder();
        }
        else if (strLocalName.equals("target") || strLocalName.equals("targetleave")) {
            String strName = pAttributes.getValue("name");
            String strTime = pAttributes.getValue("time");
            String strElevation = pAttributes.getValue("ele");

            if (strLocalName.equals("target")) {
                m_pTargets.add(new Target(strName, strTime, strElevation));
            }
            else {
                m_pTargets.add(new Target(strName, strTime, strElevation, true));
            }
        }
    }


    /**
     * This method is called to process the characters within an element, e.g.
     * <tag>jalsdjfalsd</tag>
     *
     * The SAX parser may return all contiguous character data in a single chunk, or they may split it into several
     * chunks; however, all of the characters in any single event must come from the same external entity, so that the
     * Locator provides useful information.
     *
     * The application must not attempt to read from the array outside of the specified range.
     *
     *  @param cCharacters The characters from the XML document.
     *  @param iStart The start position in the array.
     *  @param iLength The number of characters to read from the array.
     *  @throws SAXException An exception can be thrown from here
     */
    public void characters(char[] cCharacters, int iStart, int iLength) throws SAXException {
        if (m_bElevationStarted || m_bTimeStarted) {
            m_pText.append(cCharacters, iStart, iLength);
        }
    }

    /**
     * Method is called on closing tags like:
     * </tag>
     * Parameters see method startElement(String, String, String, Attributes)
     */
    public void endElement(String strUri, String strLocalName, String strQName) {
        // The flag is cleared at the end tag, so whitespace after the element cannot overwrite
        // the value; an ele flag is handled before a time flag.
        if (m_bElevationStarted) {
            if (m_pTrackPointToCreate != null) {
                m_pTrackPointToCreate.setElevation(m_pText.toString());
            }
            m_bElevationStarted = false;
        }
        else if (m_bTimeStarted) {
            if (m_pTrackPointToCreate != null) {
                m_pTrackPointToCreate.setTimestamp(m_pText.toString());
            }
            m_bTimeStarted = false;
        }
        // Moves the finished point into the list and empties the slot so text after the element is
        // not attributed to it.
        if (strLocalName.equals("trkpt")) {
            m_pTrackPoints.add(m_pTrackPointToCreate);
            m_pTrackPointToCreate = null;
        }
    }

    /**
     * Methode calls all statistic calculations and writes the results to the defined files.
     */
    public void writeAllStatistics() throws Exception {
        // Runs before any statistic is built, so every statistic sees the shifted track point
        // times.
        applyHoursOffset();

        if (_heightAnalysis == null) {
            _heightAnalysis = new HeightAnalysis(m_pTrackPoints, m_pTargets);
        }
        String heightAnalysisOutput = m_pConfiguration.getProperty("HeightAnalysisOutput");
        writeStatistic(_heightAnalysis.getCsvData(), heightAnalysisOutput);

        if (_timeStatistic == null) {
            _timeStatistic = new TimeStatistic(m_pTargets, m_pTrackPoints);
        }
        String timeStatisticOutput = m_pConfiguration.getProperty("TimeStatisticOutput");
        writeStatistic(_timeStatistic.getHtml(), timeStatisticOutput);

        // Constructed after the time statistic because it takes that object as input.
        if (_overviewStatistics == null) {
            _overviewStatistics = new OverviewStatistic(m_pTrackPoints, _timeStatistic);
        }
        String overviewStatisticOutput = m_pConfiguration.getProperty("OverviewStatisticOutput");
        writeStatistic(_overviewStatistics.getHtml(), overviewStatisticOutput);
    }


    /**
     * Writes each string as one line; Files.newBufferedWriter creates or truncates the file and
     * encodes UTF-8, and try-with-resources closes it even when a write fails.
     */
    private void writeStatistic(Vector<String> statisticLines, String outputFile) throws Exception {
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(outputFile))) {
            for (int i = 0; i < statisticLines.size(); i++) {
                writer.write(statisticLines.get(i));
                writer.newLine();
            }
        }
    }

    /**
     * Main function
     */
    public static void main(String argv[]) throws Exception {
        // Settings come from GpxParser.properties in the working directory, read for the keys
        // InputFile, HeightAnalysisOutput, TimeStatisticOutput and OverviewStatisticOutput.
        Configuration configuration = new Configuration("GpxParser.properties");
        GpxParser gpxParser = new GpxParser(configuration);
        gpxParser.writeAllStatistics();
    }


    /**
     * Shifts every track point by the whole number of hours that lies nearest to the gap between
     * the first target's time and the first track point's time. Returns without change if already
     * applied or if either list is empty.
     */
    private void applyHoursOffset() {
        if (m_bHoursOffsetApplied) {
            return;
        }
        if (m_pTargets.size() == 0) {
            return;
        }
        if (m_pTrackPoints.size() == 0) {
            return;
        }


        // Find hours offset
        Target firstTarget = m_pTargets.get(0);
        TrackPoint firstTrackpoint = m_pTrackPoints.get(0);

        long lTimeDifference = firstTarget.getTimeInMilliseconds() - firstTrackpoint.getTimeInMilliseconds();
        int iHoursToAdd = 0;
        // Direction of the search: counts up for a positive gap and down for a negative one.
        int iPlusOrMinus = 1;
        if (lTimeDifference < 0) {
            iPlusOrMinus = -1;
        }
        // Steps one hour at a time while that brings the offset no farther from the gap. Example:
        // a gap of 7,000,000 ms gives distances 7,000,000 at 0 h, 3,400,000 at 1 h, 200,000 at 2 h
        // and 3,800,000 at 3 h, so the loop stops with 2.
        while (true) {
            long lDifference1 = Math.abs(lTimeDifference - iHoursToAdd * 1000 * 60 * 60);
            long lDifference2 = Math.abs(lTimeDifference - (iHoursToAdd + iPlusOrMinus) * 1000 * 60 * 60);
            if (lDifference2 > lDifference1) {
                break;
            }
            iHoursToAdd += iPlusOrMinus;
        }

        int size = m_pTrackPoints.size();
        for (int i = 0; i < size; i++) {
            // Each track point is shifted by the same hour count; the targets keep their times.
            m_pTrackPoints.get(i).applyHoursOffset(iHoursToAdd);
        }
        System.out.println("[INFO] Hours offset " + iHoursToAdd + " applied!");
        m_bHoursOffsetApplied = true;
    }
}
