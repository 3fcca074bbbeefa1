/**
 * Pairs two text lines with their line id after passing each through Utilities.prepareString; they
 * differ when the prepared strings are unequal, and toString reports either the quoted pair or OK.
 */
public class TextLineDifference {

    private int m_iLineId;
    private String m_strLine1;
    private String m_strLine2;

    public TextLineDifference(int iLineId, String strLine1, String strLine2) {
        m_iLineId = iLineId;
        m_strLine1 = Utilities.prepareString(strLine1);
        m_strLine2 = Utilities.prepareString(strLine2);
    }

    public boolean isDifferent() {
        return !m_strLine1.equals(m_strLine2);
    }

    public String toString() {
        String prefix = "Line " + m_iLineId + ": ";
        if (isDifferent()) {
            return prefix + "'" + m_strLine1 + "' vs. '" + m_strLine2 + "'";
        } else {
            return prefix + "OK";
        }
    }
}
