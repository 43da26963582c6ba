/*
 * Reads the backend base URL once, when the class is first loaded, and exposes the same string
 * under four constant names.
 */
package com.eldevel.yuntoosearch.utils.http.api;

import java.io.InputStream;
import java.util.Properties;

public class ApiConfig {

    // Setting api.base_url: classpath /apiconfig.properties, overridden by the system property of the same name.
    public static final String BASE_URL = loadBaseUrl();
    public static final String baseUrl = BASE_URL;
    public static final String BaseUrl = BASE_URL;
    public static final String ACCESS_URL = BASE_URL;

    private static String loadBaseUrl() {
        Properties props = new Properties();
        try {
            // If the resource is absent, getResourceAsStream returns null and load throws. That is
            // caught and rethrown, so the first use of ApiConfig fails with an
            // ExceptionInInitializerError.
            InputStream in = ApiConfig.class.getResourceAsStream("/apiconfig.properties");
            props.load(in);
            in.close();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /apiconfig.properties", e);
        }
        // The system property wins over the file. If neither defines the key, every constant is
        // null.
        return System.getProperty("api.base_url", props.getProperty("api.base_url"));
    }
}
