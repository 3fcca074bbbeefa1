/*
 * Tests of the regression check TestGpxParser on the cases shipped under test/; it takes its
 * paths relative to the working directory, which Maven sets to the project root.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;

/**
 * Runs the regression check TestGpxParser on a shipped case and on a copy with altered expected
 * files. It checks the error count, which _temp result files remain and the text of the
 * differences report. Files are read and written under test/, relative to the working directory.
 */
public class TestGpxParserTest {

    @Test
    public void shippedCaseMatchesAndLeavesNoTemporaryFile() throws Exception {
        // The prefix picks the case files under test/, such as 20141122_extended.gpx and the
        // expected _time.html and _overview.html.
        TestGpxParser testGpxParser = new TestGpxParser("20141122");
        testGpxParser.test();

        assertEquals(0, testGpxParser.getErrorCount());
        // When everything matches, no _temp result and no differences file remain for either
        // output.
        assertFalse(new File("test/20141122_time.html_temp").exists());
        assertFalse(new File("test/20141122_overview.html_temp").exists());
        assertFalse(new File("test/20141122_time_differences.txt").exists());
    }

    @Test
    public void changedOrExtraExpectedLineIsCountedAndReported() throws Exception {
        // The name must not clash with a shipped case, because every file written under this
        // prefix is deleted at the end.
        String name = "junitchanged";
        try {
            Files.copy(Paths.get("test/20141122_extended.gpx"), Paths.get("test/" + name + "_extended.gpx"), StandardCopyOption.REPLACE_EXISTING);
            // The expected overview holds one line more than the result, all common lines equal.
            List<String> overview = Files.readAllLines(Paths.get("test/20141122_overview.html"), StandardCharsets.UTF_8);
            overview.add("<p>extra</p>");
            Files.write(Paths.get("test/" + name + "_overview.html"), overview, StandardCharsets.UTF_8);
            List<String> time = Files.readAllLines(Paths.get("test/20141122_time.html"), StandardCharsets.UTF_8);
            // Index 16 is the file's 17th line, the number the report prints. If that line held no
            // 10:00, the replace would change nothing and the time file would still match.
            String line = time.get(16);
            time.set(16, line.replace("10:00", "10:01"));
            Files.write(Paths.get("test/" + name + "_time.html"), time, StandardCharsets.UTF_8);

            TestGpxParser testGpxParser = new TestGpxParser(name);
            testGpxParser.test();

            // The count is one for the changed time line plus one for the extra overview line.
            // Both results are kept as _temp files.
            assertEquals(2, testGpxParser.getErrorCount());
            assertTrue(new File("test/" + name + "_time.html_temp").exists());
            assertTrue(new File("test/" + name + "_overview.html_temp").exists());
            List<String> report = Files.readAllLines(Paths.get("test/" + name + "_time_differences.txt"), StandardCharsets.UTF_8);
            // The report opens with the count; its third line holds the first difference, with the
            // expected file's trimmed text before the result's.
            assertEquals("1 differences found.", report.get(0));
            assertEquals("Line 17: '" + line.trim().replace("10:00", "10:01") + "' vs. '" + line.trim() + "'", report.get(2));
        } finally {
            // removeTempFile ignores absent files, so this cleanup runs whether or not the test
            // got far enough to write each one.
            for (String suffix : new String[] {"_extended.gpx", "_overview.html", "_time.html", "_time.html_temp", "_time_differences.txt",
                    "_overview.html_temp", "_overview_differences.txt"}) {
                FileUtilities.removeTempFile("test/" + name + suffix);
            }
        }
    }
}
