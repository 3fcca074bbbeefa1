/*
 * Tests of Kml2Gpx as its main joins it: Configuration from Properties, then the converter on a
 * KML that the test writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/**
 * Drives Kml2Gpx end to end. Each test wraps a gx:Track fragment in a KML document and writes it
 * to a temporary folder. Kml2Gpx then converts it to the GPX file named by OutputFile, and the
 * test checks that file's text. Input and output paths reach the converter only through the
 * Properties handed to Configuration.
 */
public class Kml2GpxTest {

    @Rule
    public TemporaryFolder m_pFolder = new TemporaryFolder();

    /**
     * Returns the whole GPX text. TemporaryFolder.newFile fails if track.kml already exists, so
     * each test can call this only once.
     */
    private String convert(String track) throws Exception {
        String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">"
                + "<Document><Placemark><gx:Track>" + track + "</gx:Track></Placemark></Document></kml>";
        File input = m_pFolder.newFile("track.kml");
        Files.write(input.toPath(), kml.getBytes(StandardCharsets.UTF_8));
        File output = new File(m_pFolder.getRoot(), "track.gpx");

        Properties properties = new Properties();
        properties.put("InputFile", input.getPath());
        properties.put("OutputFile", output.getPath());
        // The constructor alone does the conversion; the output is read straight after it with no
        // further call.
        new Kml2Gpx(new Configuration(properties));
        return new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void convertsEachWhenAndCoordPairToATrackPoint() throws Exception {
        String gpx = convert("<when>2016-07-20T08:00:00.000Z</when><gx:coord>11.5 47.1 830</gx:coord>"
                + "<when>2016-07-20T08:05:00.000Z</when><gx:coord>11.51 47.11 845.5</gx:coord>"
                + "<when>2016-07-20T08:10:30.250Z</when><gx:coord>11.52 47.12 860</gx:coord>");

        // Splitting on "<trkpt " gives one more piece than there are occurrences, so three points
        // give four pieces.
        assertEquals(3, gpx.split("<trkpt ").length - 1);
        // gx:coord lists longitude, latitude and height, so 11.5 47.1 830 comes out as lat 47.1,
        // lon 11.5 and ele 830.0. The time loses its T, its Z and its milliseconds.
        assertTrue(gpx, gpx.contains("<trkpt lat=\"47.1\" lon=\"11.5\"><ele>830.0</ele><time>2016-07-20 08:00:00</time></trkpt>"));
        assertTrue(gpx, gpx.contains("<trkpt lat=\"47.11\" lon=\"11.51\"><ele>845.5</ele><time>2016-07-20 08:05:00</time></trkpt>"));
        // The when value 08:10:30.250 is written as 08:10:30.
        assertTrue(gpx, gpx.contains("<trkpt lat=\"47.12\" lon=\"11.52\"><ele>860.0</ele><time>2016-07-20 08:10:30</time></trkpt>"));
    }

    @Test
    public void textHandedOverInPiecesIsReadWhole() throws Exception {
        // The parser reports the text before and after a character reference in separate calls.
        String gpx = convert("<when>2016-07-20T08:10:30&#46;000Z</when><gx:coord>11.52 47.12&#32;860</gx:coord>");

        // This matches only if the pieces around each reference are joined before the time is
        // parsed and the coord is split into its three fields.
        assertTrue(gpx, gpx.contains("<trkpt lat=\"47.12\" lon=\"11.52\"><ele>860.0</ele><time>2016-07-20 08:10:30</time></trkpt>"));
    }

    /**
     * A coord of two fields has no height, and the test expects that to end the parse as a
     * SAXException thrown out of the constructor.
     */
    @Test(expected = SAXException.class)
    public void coordWithFewerThanThreeFieldsStopsTheParse() throws Exception {
        convert("<when>2016-07-20T08:00:00.000Z</when><gx:coord>11.5 47.1</gx:coord>");
    }
}
