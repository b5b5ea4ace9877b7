package app.config;

import com.obvolio.tv.BuildConfig;

import java.util.Arrays;

/**
 * Lookup server address. The system properties obvolio.lookup.host / obvolio.lookup.port
 * override BuildConfig's host (for every entry) and the default port.
 */
public class LookupConfig {
    public static String[] LOOKUP_BASE_SERVER_HOST;
    public static int LOOKUP_BASE_SERVER_PORT = Integer.getInteger("obvolio.lookup.port", 9000);

    static {
        String host = System.getProperty("obvolio.lookup.host");
        LOOKUP_BASE_SERVER_HOST = BuildConfig.LOOKUP_BASE_SERVER_HOST.clone();
        if (host != null && host.length() > 0) Arrays.fill(LOOKUP_BASE_SERVER_HOST, host);
    }
}
