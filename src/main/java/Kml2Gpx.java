/*
 * Converts a KML track into a GPX file: a SAX pass pairs each when timestamp with the coord triple
 * that follows it to build track points, and the constructor then writes them out as a single GPX
 * track segment. Reading and writing both happen inside the constructor, so main only has to build
 * the object. Input and output paths come from the InputFile and OutputFile configuration keys.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 *  Class to convert a KML file to GPX
 */
public class Kml2Gpx extends DefaultHandler {

    private Vector<TrackPoint> m_pTrackPoints;
    private TrackPoint m_pTrackPointToCreate;
    private Configuration m_pConfiguration;
    /**
     * Set by a when or coord start tag and cleared at the end tag that follows it; the text in
     * between is collected, as the parser may hand it over in several chunks.
     */
    private boolean m_bWhenStarted;
    private boolean m_bCoordStarted;
    private StringBuilder m_pText;

    /**
     * Written into the gpx creator attribute; the name is written into the track's name element
     * and stays empty.
     */
    private String m_pAuthor;
    private String m_pName;

    /**
     * Constructor
     */
    public Kml2Gpx(Configuration pConfiguration) throws Exception {
        if (pConfiguration == null) {
            throw new NullPointerException("No configuration has been specified!");
        }

        m_pConfiguration = pConfiguration;

        m_pTrackPoints = new Vector<TrackPoint>();
        m_pTrackPointToCreate = null;
        m_bWhenStarted = false;
        m_bCoordStarted = false;

        m_pAuthor = "GpxParser - Kml2Gpx";
        m_pName = "";

        // Parser erzeugen und KML-File parsen
        SAXParserFactory pSaxParserFactory = SAXParserFactory.newInstance();
        // startElement compares local names, and only with namespace processing on is a prefixed
        // gx:coord reported with the local name coord.
        pSaxParserFactory.setNamespaceAware(true);
        // Externe Entities nicht auflösen
        pSaxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        pSaxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser pSaxParser = pSaxParserFactory.newSAXParser();
        XMLReader pParser = pSaxParser.getXMLReader();

        pParser.setContentHandler(this);
        String strKmlFile = m_pConfiguration.getProperty("InputFile");
        pParser.parse(strKmlFile);

        writeGpx();
    }

    /**
     * Function is called when the parsing process starts
     */
    public void startDocument() throws SAXException {}

    /**
     * Function is called when the parsing process ends
     */
    public void endDocument() throws SAXException {}

    /**
     * Marks the start of "when" and "coord" elements.
     */
    public void startElement(String strUri, String strLocalName, String strQName, Attributes pAttributes) {
        // Elements are matched by local name alone, so a when or coord in any namespace is taken.
        if (strLocalName.equals("when")) {
            m_bWhenStarted = true;
            m_pText = new StringBuilder();
        }
        else if (strLocalName.equals("coord")) {
            m_bCoordStarted = true;
            m_pText = new StringBuilder();
        }
    }


    /**
     * This method is called to process the characters within an element, e.g.
     * <tag>jalsdjfalsd</tag>
     *
     *  @param cCharacters The characters from the XML document.
     *  @param iStart The start position in the array.
     *  @param iLength The number of characters to read from the array.
     *  @throws SAXException An exception can be thrown from here
     */
    public void characters(char[] cCharacters, int iStart, int iLength) throws SAXException {
        if (m_bWhenStarted || m_bCoordStarted) {
            m_pText.append(cCharacters, iStart, iLength);
        }
    }

    /**
     * Method is called on closing tags like:
     * </tag>
     * Parameters see method startElement(String, String, String, Attributes)
     */
    public void endElement(String strUri, String strLocalName, String strQName) throws SAXException {
        if (m_bWhenStarted) {
            // Each when opens a new point holding only the timestamp; a second when before any
            // coord replaces it, and the first one is dropped.
            String strTimestamp = m_pText.toString();
            m_pTrackPointToCreate = new TrackPoint(strTimestamp);
            m_bWhenStarted = false;
        }
        else if (m_bCoordStarted) {
            if (m_pTrackPointToCreate != null) {
                String strData = m_pText.toString();
                // Expects space-separated longitude, latitude and elevation in that order, e.g.
                // "11.5 47.2 830" gives longitude 11.5, latitude 47.2 and elevation 830; extra
                // fields are ignored and fewer than three abort the parse.
                String strDataArray[] = strData.split(" ");
                if (strDataArray.length < 3) {
                    throw new SAXException("The content of the gx:coord entity is in the wrong format! " + strData);
                }

                m_pTrackPointToCreate.setLongitude(strDataArray[0]);
                m_pTrackPointToCreate.setLatitude(strDataArray[1]);
                m_pTrackPointToCreate.setElevation(strDataArray[2]);

                // The point is stored only once its coordinates are set, then the slot is cleared
                // for the next when.
                m_pTrackPoints.add(m_pTrackPointToCreate);
                m_pTrackPointToCreate = null;
            }
            m_bCoordStarted = false;
        }
    }

    /**
     * Writes one line per entry of the assembled content; FileWriter replaces any existing file at
     * the OutputFile path.
     */
    public void writeGpx() throws Exception {
        Vector<String> gpxFile = getGpxContent();

        int i;
        int lineCount = gpxFile.size();

        // Write real data points
        String outputFile = m_pConfiguration.getProperty("OutputFile");
        BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
        for (i = 0; i<lineCount; i++) {
            String line = gpxFile.get(i);
            writer.write(line);
            writer.newLine();
        }
        writer.close();
    }

    /**
     * Main function
     */
    public static void main(String argv[]) throws Exception {
        Configuration configuration = new Configuration("Kml2Gpx.properties");
        new Kml2Gpx(configuration);
    }

    /**
     * Builds the GPX document line by line: XML declaration, gpx root of version 1.1, one trk with
     * a name and a trkseg holding each point's getGpx text in stored order, then the closing tags.
     */
    private Vector<String> getGpxContent() {
        Vector<String> gpxFile = new Vector<String>();
        gpxFile.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        gpxFile.add("<gpx version=\"1.1\" creator=\"" + m_pAuthor + "\">");
        gpxFile.add("  <trk>");
        gpxFile.add("    <name>" + m_pName + "</name>");
        gpxFile.add("    <trkseg>");

        // "Real" track points
        int trackPointSize = m_pTrackPoints.size();
        // Prints the point count, e.g. "42 found!".
        System.out.println(trackPointSize + " found!");
        for (int i = 0; i < trackPointSize; i++) {
            TrackPoint trackPoint = m_pTrackPoints.get(i);
            String gpxContent = trackPoint.getGpx();
            gpxFile.add(gpxContent);
        }

        gpxFile.add("    </trkseg>");
        gpxFile.add("  </trk>");
        gpxFile.add("</gpx>");
        return gpxFile;
    }
}
