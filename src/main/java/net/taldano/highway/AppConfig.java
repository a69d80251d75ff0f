package net.taldano.highway;

/**
 * Fixed settings of the app. The keys, pages and filing number here are placeholders to be
 * replaced with the published ones.
 */
public class AppConfig {
    public static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";

    public static final String PROTOCOL_PAGE_URL = "https://example.com/highway/protocol.html";
    public static final String PRIVACY_PAGE_URL = "https://example.com/highway/privacy.html";
    public static final String VIP_PROTOCOL_PAGE_URL = "https://example.com/highway/vip.html";
    public static final String HELP_PAGE_URL = "https://example.com/highway/help.html";
    public static final String SHARE_URL = "https://example.com/highway/";
    public static final String ICP_CODE = "京ICP备00000000号-1";

    /** The backend that ApiService calls; the system property "highway.api" points it elsewhere. */
    public static final String API_BASE_URL = "https://api.example.com/highway/";
}
