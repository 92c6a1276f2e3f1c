package gui;

import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

/**
 * Class for GUI strings
 *
 */
public class StringResources {

    /**
     * Resources bundle name
     */
    protected static String name = "resources/Messages";
    /**
     * Locale
     */
    protected static Locale locale = Locale.getDefault();
    /**
     * Locale resources
     */
    protected static Properties res = null;
    /**
     * Default locale
     */
    protected static Locale defaultLocale = new Locale("en", "US");
    /**
     * Default locale resources
     */
    protected static Properties defaultRes = null;

    /**
     * Default constructor
     */
    private StringResources() {
        // Replaces the shared localized table with an empty one, so lookups in every instance skip
        // to defaultRes or the key.
        res = new Properties();
    }

    /**
     * Actual initialization of data
     *
     * @param name resources bundle name
     * @param locale locale
     * @throws java.lang.Exception
     */
    private void init(String name, Locale locale) throws Exception {
        InputStreamReader isr;

        // All three tables are static, so only the first successful load fills them. Later
        // instances reuse them whatever name or locale they pass.
        if (defaultRes == null) {
            // The file is name + "_" + locale + ".properties", e.g.
            // resources/Messages_en_US.properties. A missing file gives a null stream, so the
            // reader constructor throws and the caller tries the next locale.
            isr = new InputStreamReader(StringResources.class.getClassLoader().getResourceAsStream(name + "_" + defaultLocale + ".properties"), "UTF8");
            defaultRes = new Properties();
            try {
                // Reading through a UTF-8 reader lets the property files hold non-ASCII text
                // without escapes.
                defaultRes.load(isr);
            } finally {
                isr.close();
            }
        }

        if (res == null) {
            // The locale is recorded only when the localized table is loaded here.
            this.locale = locale;
            isr = new InputStreamReader(StringResources.class.getClassLoader().getResourceAsStream(name + "_" + locale + ".properties"), "UTF8");
            res = new Properties();
            try {
                res.load(isr);
            } finally {
                isr.close();
            }
        }
    }

    /**
     * Constructor
     *
     * @param name resources bundle name
     * @param locale locale
     * @throws java.lang.Exception
     */
    public StringResources(String name, Locale locale) throws Exception {

        // try to init with passed locale
        try {
            // On failure this falls back to the system default locale, then to en_US. Only the
            // last failure reaches the caller.
            init(name, locale);
            return;
        } catch (Exception ex) {
        }

        // try to init with default locale
        try {
            init(name, Locale.getDefault());
            return;
        } catch (Exception ex) {
        }

        // try to init with default US locale
        init(name, new Locale("en", "US"));
    }

    /**
     * Simplified constructor with current locale
     *
     * @param name resources bundle name
     * @throws java.lang.Exception
     */
    public StringResources(String name) throws Exception {
        // try to init with passed locale
        try {
            init(name, locale);
            return;
        } catch (Exception ex) {
        }

        // try to init with default locale
        try {
            init(name, Locale.getDefault());
            return;
        } catch (Exception ex) {
        }

        // try to init with default US locale
        init(name, new Locale("en", "US"));
    }

    /**
     * Get localized string by key
     *
     * @param key
     * @return localized string
     */
    public String get(String key) {
        // Lookup order is the localized table, then the en_US table, then the key itself, so a
        // missing translation still shows readable text.
        if (res.containsKey(key)) {
            return res.getProperty(key).trim();
        } else if (defaultRes.containsKey(key)) {
            return defaultRes.getProperty(key).trim();
        } else {
            return key.trim(); // return String as is without locale
        }
    }

    /**
     * Get StringResources is they are initialized
     *
     * @return StringResources with current locale is it is initialized, empty
     * otherwise
     */
    public static StringResources getStringResources() {
        StringResources res;
        try {
            // Passes the static name and locale, so this reuses whatever bundle was loaded first.
            res = new StringResources(name, locale);
        } catch (Exception e) {
            res = new StringResources();
        }
        return res;
    }

    /**
     * Get current locale
     *
     * @return current locale
     */
    public static Locale getLocale() {
        return locale;
    }
}
