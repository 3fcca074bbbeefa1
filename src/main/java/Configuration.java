/*
 * Wraps a Properties object of key/value settings, loaded from a file path or handed in
 * ready-made; callers read values by key through getProperty, which yields null for a key that is
 * not set.
 */
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Properties;

public class Configuration {
    private Properties m_pProperties;

    /**
     * Construktor
     * @param strConfigFile Pfad zur Konfigurationsdatei
     */
    public Configuration(String strConfigFile) throws Exception {
        // A null path is rejected here with its own message before any file is opened.
        if (strConfigFile == null) {
            throw new NullPointerException("No config file has been specified!");
        }

        m_pProperties = new Properties();
        try (BufferedInputStream pStream = new BufferedInputStream(
            new FileInputStream(strConfigFile))) {
            m_pProperties.load(pStream);
        }
    }

    public Configuration(Properties properties) throws Exception {
        if (properties == null) {
            throw new NullPointerException("No properties file has been specified!");
        }

        // The given Properties is kept by reference, so later changes made by the caller show
        // through getProperty.
        m_pProperties = properties;
    }

    /**
     * Methode liefert Konfigurationsparameter zurück.
     * @param strParameterName Name des Paremeters, das zurückgeliefert werden soll.
     * @return Wert des Parameters oder null, falls nicht gesetzt
     */
    public String getProperty(String strParameterName) {
        return m_pProperties.getProperty(strParameterName);
    }
}
