/*
 * Tests of GpxParser as its main joins it: Configuration from Properties, then the parser on an
 * extended GPX that the test writes, then writeAllStatistics. Expected values are worked out by
 * hand: points 0.009 degrees of latitude apart lie 1.0008 km apart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GpxParserTest {

    @Rule
    public TemporaryFolder m_pFolder = new TemporaryFolder();

    /**
     * Writes an extended GPX with the given target elements and track points, each point given as
     * "lat ele time", and runs GpxParser on it; returns the folder holding csv, time and overview.
     */
    static File writeStatistics(TemporaryFolder folder, String targets, String... points) throws Exception {
        StringBuilder gpx = new StringBuilder("<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
        gpx.append("<extensions>").append(targets).append("</extensions>\n<trk><trkseg>\n");
        for (String point : points) {
            String[] fields = point.split(" ");
            gpx.append("<trkpt lat=\"").append(fields[0]).append("\" lon=\"11.0\"><ele>").append(fields[1])
                    .append("</ele><time>").append(fields[2]).append("</time></trkpt>\n");
        }
        gpx.append("</trkseg></trk>\n</gpx>\n");
        File dir = folder.newFolder();
        File input = new File(dir, "track.gpx");
        Files.write(input.toPath(), gpx.toString().getBytes(StandardCharsets.UTF_8));

        Properties properties = new Properties();
        properties.put("InputFile", input.getPath());
        properties.put("HeightAnalysisOutput", new File(dir, "csv").getPath());
        properties.put("TimeStatisticOutput", new File(dir, "time").getPath());
        properties.put("OverviewStatisticOutput", new File(dir, "overview").getPath());
        new GpxParser(new Configuration(properties)).writeAllStatistics();
        return dir;
    }

    static List<String> read(File dir, String name) throws Exception {
        return Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void writesHeightTimeAndOverviewStatistics() throws Exception {
        File dir = writeStatistics(m_pFolder,
                "<target name=\"Start\" time=\"08:00\" ele=\"500\"/>"
                        + "<target name=\"H\u00fctte\" time=\"08:15\" ele=\"600\"/>"
                        + "<targetleave name=\"H\u00fctte\" time=\"08:45\" ele=\"600\"/>"
                        + "<target name=\"Ende\" time=\"09:00\" ele=\"700\"/>",
                "47.000 500 2016-07-20T06:00:00Z", "47.009 600 2016-07-20T06:15:00Z",
                "47.009 600 2016-07-20T06:45:00Z", "47.018 700 2016-07-20T07:00:00Z");

        // One CSV line per track point, times shifted by the two hours between UTC and the targets.
        List<String> csv = read(dir, "csv");
        assertEquals(4, csv.size());
        assertTrue(csv.get(0), csv.get(0).startsWith("500.0;08:00;0.0;"));

        // The break from 08:15 to 08:45 is no walking time: 15 + 15 minutes over 2.00 km; the
        // direct distance adds 100 m of climb on each km: 2 * sqrt(1.0008^2 + 0.1^2) = 2.01 km.
        String time = String.join("\n", read(dir, "time"));
        assertTrue(time, time.contains("<td class='timingLocation'>H&uuml;tte<br/>600 m</td>"));
        assertTrue(time, time.contains("<td class='timing'>30 m</td>\n        <td class='timing'>2,00</td>"));
        assertTrue(time, time.contains("<td class='timing'>30 m</td>\n        <td class='timing'>2,01</td>"));

        String overview = String.join("\n", read(dir, "overview"));
        assertTrue(overview, overview.contains("<span class=\"walkTime\">30 m</span>"));
        assertTrue(overview, overview.contains("<span class=\"totalTime\">1 h 00 m</span>"));
        assertTrue(overview, overview.contains("<span class=\"distance\">2,00</span>"));
        assertTrue(overview, overview.contains("<span class=\"speed\">4,00</span>"));
        assertTrue(overview, overview.contains("<span class=\"timePerKm\">14:59</span>"));
        // Five-point means at the first and last point: 566.7 and 633.3 m.
        assertTrue(overview, overview.contains("<span class=\"metersUp\">67</span>"));
    }

    @Test
    public void textHandedOverInPiecesIsReadWhole() throws Exception {
        // The parser reports the text before and after a character reference in separate calls.
        List<String> csv = read(writeStatistics(m_pFolder,
                "<target name=\"Start\" time=\"08:00\" ele=\"500\"/><target name=\"Ende\" time=\"08:30\" ele=\"700\"/>",
                "47.000 500 2016-07-20T06:00:00Z", "47.009 60&#48; 2016-07-20T06:15&#58;00Z", "47.018 700 2016-07-20T06:30:00Z"), "csv");

        assertTrue(csv.get(1), csv.get(1).startsWith("600.0;08:15;"));
    }

    @Test
    public void pointWithUnparseableTimeStillGetsItsHeightRow() throws Exception {
        List<String> csv = read(writeStatistics(m_pFolder,
                "<target name=\"Start\" time=\"08:00\" ele=\"500\"/><target name=\"Ende\" time=\"08:30\" ele=\"700\"/>",
                "47.000 500 2016-07-20T06:00:00Z", "47.009 600 none", "47.018 700 2016-07-20T06:30:00Z"), "csv");

        assertEquals(3, csv.size());
        assertTrue(csv.get(1), csv.get(1).startsWith("600.0;null;"));
    }
}
