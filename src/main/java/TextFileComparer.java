/*
 * Compares two text files line by line, keeping a TextLineDifference for every line pair that
 * differs after both lines pass through Utilities.prepareString. The comparison runs in the
 * constructor once both paths exist, so hasDifferences and writeDifferencesToFile only read the
 * stored list.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

public class TextFileComparer {

    private String m_strFile1;
    private String m_strFile2;
    private Vector<TextLineDifference> mDifferences;

    public TextFileComparer(String strFile1, String strFile2) throws Exception {
        // Each path goes through prepareString before the existence check and before reading.
        m_strFile1 = Utilities.prepareString(strFile1);
        if (!FileUtilities.fileExists(m_strFile1)) {
            throw new Exception("The first file for comparison '" + m_strFile1 + "' does not exist!");
        }
        m_strFile2 = Utilities.prepareString(strFile2);
        if (!FileUtilities.fileExists(m_strFile2)) {
            throw new Exception("The second file for comparison '" + m_strFile2 + "' does not exist!");
        }
        compare();
    }

    public boolean hasDifferences() {
        return mDifferences != null && !mDifferences.isEmpty();
    }

    public void writeDifferencesToFile(String fileName) throws Exception {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileName))) {
            writer.write(mDifferences.size() + " differences found.");
            writer.newLine();
            writer.newLine();
            for (TextLineDifference textLineDifference: mDifferences) {
                writer.write(textLineDifference.toString());
                writer.newLine();
            }
        }
    }


    private void compare() throws Exception {
        mDifferences = new Vector<TextLineDifference>();

        Path file1 = Paths.get(m_strFile1);
        Path file2 = Paths.get(m_strFile2);

        // Both readers decode UTF-8 and close automatically; any open or read failure is rethrown
        // with a general message and the original as its cause.
        try {
            try (
                    BufferedReader bufReader1 = Files.newBufferedReader(file1);
                    BufferedReader bufReader2 = Files.newBufferedReader(file2)) {

                String strLine1 = bufReader1.readLine();
                String strLine2 = bufReader2.readLine();

                int iLineId = 1;

                // Reading runs to the end of the longer file, a missing line standing as null;
                // line ids count from 1.
                while ((strLine1 != null) ||
                        (strLine2 != null)) {
                    TextLineDifference textLineDifference = new TextLineDifference(iLineId, strLine1, strLine2);
                    if (textLineDifference.isDifferent()) {
                        mDifferences.add(textLineDifference);
                    }

                    strLine1 = bufReader1.readLine();
                    strLine2 = bufReader2.readLine();

                    iLineId++;
                }

            }
        } catch (Exception ex) {
            throw new Exception("Error on parsing the files to compare!", ex);
        }
    }
}
