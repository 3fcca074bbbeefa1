/*
 * Tests of the rules the three jobs rest on: the hours offset, a target after the track's end,
 * TextFileComparer's error path and the parsing of the formats that the inputs use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesTest {

    @Rule
    public TemporaryFolder m_pFolder = new TemporaryFolder();

    @Test
    public void trackAheadOfTargetsShiftsBackAndLateTargetTakesLastPoint() throws Exception {
        // The track's times are two hours ahead of the targets' local times; the last target at
        // 09:00 lies after the last point (08:30), so it takes that point's 1.00 km.
        File dir = GpxParserTest.writeStatistics(m_pFolder,
                "<target name=\"Start\" time=\"08:00\" ele=\"500\"/><target name=\"Ende\" time=\"09:00\" ele=\"500\"/>",
                "47.000 500 2016-07-20T10:00:00Z", "47.009 500 2016-07-20T10:30:00Z");

        assertTrue(GpxParserTest.read(dir, "csv").get(1).startsWith("500.0;08:30;"));
        String time = String.join("\n", GpxParserTest.read(dir, "time"));
        assertTrue(time, time.contains("<td class='timing'>1 h 00 m</td>\n        <td class='timing'>1,00</td>"));
    }

    @Test
    public void comparerRefusesAMissingFile() throws Exception {
        File present = m_pFolder.newFile("present.html");
        try {
            new TextFileComparer(present.getPath(), new File(m_pFolder.getRoot(), "missing.html").getPath());
            throw new AssertionError("no exception");
        } catch (Exception ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("The second file for comparison"));
        }
    }

    @Test
    public void parsesTheInputFormats() {
        // GPX time in UTC with T and Z, KML time with milliseconds, target time HH:mm.
        assertEquals((6 * 3600 + 80) * 1000L, Utilities.getTimeInMilliseconds(Utilities.getDateFromXml("2016-07-20T06:01:20Z")));
        assertEquals((8 * 3600 + 630) * 1000L + 250, Utilities.getTimeInMilliseconds(Utilities.getDateFromKml("2016-07-20T08:10:30.250Z")));
        assertNull(Utilities.getDateFromKml("2016-07-20T08:10:30Z"));
        assertEquals(9 * 3600 * 1000L + 3 * 60 * 1000L, Utilities.getTimeInMilliseconds(Utilities.getTimeFromXml("09:03")));
        assertEquals(845.5, Utilities.getDouble("845.5"), 0.0);
        assertTrue(Double.isNaN(Utilities.getDouble("47,1")));
    }
}
