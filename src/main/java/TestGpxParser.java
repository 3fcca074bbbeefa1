/*
 * Runs regression tests for GpxParser: for each named case it parses test/NAME_extended.gpx,
 * writes the time and overview statistics to temporary files beside the expected HTML, and
 * compares them line by line with TextFileComparer. Differences are saved to a text report and
 * counted, while matching results have their temporary files removed. main runs a fixed list of
 * cases and prints a pass or fail summary.
 */
import java.util.Properties;
import java.util.Vector;

public class TestGpxParser {

    /**
     * Every path is derived from the case name and is relative to the working directory under
     * test/.
     */
    private final String mGpxFileName;

    private final String mTimeStatisticFileName;
    private final String mTimeStatisticResultFileName;

    private final String mOverviewFileName;
    private final String mOverviewResultFileName;

    private final String mTimeDifferencesFileName;
    private final String mOverviewDifferencesFileName;

    /**
     * Number of mismatching outputs from the last test() run, from 0 to 2.
     */
    private int errorCount;


    public TestGpxParser(String testToTest) {
        mGpxFileName = "test/" + testToTest + "_extended.gpx";

        mTimeStatisticFileName = "test/" + testToTest + "_time.html";
        mTimeStatisticResultFileName = mTimeStatisticFileName + "_temp";

        mOverviewFileName = "test/" + testToTest + "_overview.html";
        mOverviewResultFileName = mOverviewFileName + "_temp";

        mTimeDifferencesFileName = "test/" + testToTest + "_time_differences.txt";
        mOverviewDifferencesFileName = "test/" + testToTest + "_overview_differences.txt";
    }


    public int getErrorCount() {
        return errorCount;
    }

    public void test() throws Exception {
        System.out.println("");
        System.out.println("Start analysis of " + mGpxFileName);

        // Missing inputs are reported before any parsing or output happens.
        performFileChecks();
        createGpxParserResult();
        // Reset after the output is generated, so repeated test() calls on one instance start from
        // zero.
        errorCount = 0;
        compareResult(mTimeStatisticFileName, mTimeStatisticResultFileName, mTimeDifferencesFileName);
        compareResult(mOverviewFileName, mOverviewResultFileName, mOverviewDifferencesFileName);
    }

    private void performFileChecks() throws Exception {
        if (!FileUtilities.fileExists(mGpxFileName)) {
            throw new Exception("The specified GpxFile " + mGpxFileName + " does not exist!");
        }
        if (!FileUtilities.fileExists(mTimeStatisticFileName)) {
            throw new Exception("The specified time statistics file " + mTimeStatisticFileName + " does not exist!");
        }
        if (!FileUtilities.fileExists(mOverviewFileName)) {
            throw new Exception("The overview statistics file " + mOverviewFileName + " does not exist!");
        }
    }

    private void createGpxParserResult() throws Exception {
        Configuration pConfiguration = getGpxParserConfiguration();
        GpxParser gpxParser = new GpxParser(pConfiguration);
        gpxParser.writeAllStatistics();
    }

    private Configuration getGpxParserConfiguration() throws Exception {
        Properties pProperties = new Properties();
        pProperties.put("InputFile", mGpxFileName);
        // Height analysis goes to a fixed HeightAnalysisOutput.csv in the working directory and is
        // not compared; only the time and overview outputs are checked.
        pProperties.put("HeightAnalysisOutput", "HeightAnalysisOutput.csv");
        pProperties.put("TimeStatisticOutput", mTimeStatisticResultFileName);
        pProperties.put("OverviewStatisticOutput", mOverviewResultFileName);
        return new Configuration(pProperties);
    }

    private void compareResult(String expectedResultFile, String resultFile, String differencesFile) throws Exception {
        System.out.println("");
        System.out.println("Compare result of " + mGpxFileName + " with result " + expectedResultFile);
        TextFileComparer comparer = new TextFileComparer(expectedResultFile, resultFile);
        // On a mismatch the temporary result is kept next to the difference report for inspection.
        if (comparer.hasDifferences()) {
            comparer.writeDifferencesToFile(differencesFile);
            System.out.println("ERROR: Differences in " + expectedResultFile + ": Errors written to file " + differencesFile);
            errorCount += 1;
        } else {
            // Cleanup happens only when the files match.
            removeTempFiles(resultFile, differencesFile);
            System.out.println("Test OK - Temporary results removed again!");
        }
    }

    private void removeTempFiles(String resultFile, String differencesFile) throws Exception {
        FileUtilities.removeTempFile(resultFile);
        FileUtilities.removeTempFile(differencesFile);
    }


    public static void main(String argv[]) throws Exception {
        Vector<String> testFiles = new Vector<String>();
        testFiles.add("20160720");
        testFiles.add("20170909");
        testFiles.add("20161026");
        testFiles.add("20141122");

        int errorCount = 0;
        // An exception in a case counts as one failure and the loop goes on with the next case;
        // otherwise a case adds 0, 1 or 2 to the total.
        for (String test: testFiles) {
            try {
                TestGpxParser testGpxParser = new TestGpxParser(test);
                testGpxParser.test();
                errorCount += testGpxParser.getErrorCount();
            } catch (Exception ex) {
                ex.printStackTrace();
                errorCount += 1;
            }
        }

        System.out.println("\n\n");
        if (errorCount == 0) {
            System.out.println("ALL TESTS OK");
        } else {
            System.out.println(errorCount + " TESTS FAILED!!!");
        }
    }

}
