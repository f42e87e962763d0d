/*
 * Server addresses; BASE_URL keeps its trailing slash because Retrofit rejects a base URL without
 * one.
 */
package mkcl.os.ema.clicker.config;

@SuppressWarnings("unused")
public class ProjectURLConfig {
    public static String BASE_URL = "http://10.4.0.220:4700/";
    public static String CDN_URL = "http://10.4.0.220:4700";
    public static String BASE_IP = "";

    /**
        Change PORT according to server
     */
    public static final String PORT = "4337";
}
