/*
 * Singleton holding app-wide constants: private folder names, buffer sizes, handler message codes,
 * HTTP parameter names, screen labels and server URL builders. UrlBase and AppIdentifier are
 * mutable and come from string resources in init. init must run before any URL getter, because the
 * getters append fixed API paths to UrlBase. It must also run before getUserName, which reads
 * through the context that init keeps.
 */
package it.talvibex.flipplus.data;

import android.content.Context;

import it.talvibex.flipplus.R;
import it.talvibex.flipplus.models.Product;

public enum Constants {
    INSTANCE;

    /**
     * Directory names for private storage; DataUtils passes the covers, previews and pdf names to
     * Context.getDir.
     */
    public static final String FOLDER_PRODUCT_COVERS = "covers";
    public static final String FOLDER_PRODUCT_PREVIEWS = "previews";
    public static final String FOLDER_PRODUCT_BRANDS = "brands";
    public static final String FOLDER_PRODUCT_PDF = "pdf";
    public static final String FOLDER_DB_PATH = "databases";

    /**
     * Buffer sizes in bytes, 1024 and 16 * 1024 = 16384.
     */
    public static final int BUF_SIZE = 1024;
    public static final int FILE_BUF_SIZE = 16 * 1024;
    public String UrlBase;
    public String AppIdentifier;
    public String getPdfDownloadUrl(Product product) {
        return UrlBase + "/api/download-pdf";
    }
    public String getDeviceTokenRegistrationUrl() {
        return UrlBase + "/api/save-notification-token";
    }

    public static final boolean TOGGLE_ON_CLICK = true;
    // SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
    public static final int HIDER_FLAGS = 6;
    /**
     * Handler message codes, each distinct, running from 100 to 108.
     */
    public static final int MESSAGE_HANDLER_VALE_HOME = 100;
    public static final int MESSAGE_HANDLER_VALE_HOME_FINISH = 101;

    public static final int MESSAGE_HANDLER_VALE_HOME_DOWNLOAD = 102;
    public static final int MESSAGE_HANDLER_VALE_HOME_DOWNLOAD_COVERS = 103;
    public static final int MESSAGE_HANDLER_VALE_HOME_DOWNLOAD_PREVIEWS = 104;
    public static final int MESSAGE_HANDLER_VALE_HOME_DOWNLOAD_PROGRESS = 105;
    public static final int MESSAGE_HANDLER_VALE_HOME_DOWNLOAD_FINISH = 106;
    public static final int MESSAGE_HANDLER_VALE_HOME_DOWNLOAD_CONTENT_LENGTH = 107;
    public static final int MESSAGE_HANDLER_VALE_HOME_DOWNLOAD_BRANDS = 108;

    public static final String XML_CT = "application/xml";

    public static final String PDF_DOWNLOAD_ITEM = "pdfDownloadItem.it.talvibex.flipplus";

    public static final String PRODUCT_ID = "PRODUCT_ID.it.talvibex.flipplus";

    public static final String HTTP_PARAMETER_USERNAME = "username";
    public static final String HTTP_PARAMETER_PASSWORD = "password";
    public static final String HTTP_PARAMETER_APPID = "appId";
    public static final String HTTP_PARAMETER_VALUE_APPID = "it.coface.pdfaedes";

    public static final String HTTP_PARAMETER_APP = "app";
    public static final String HTTP_PARAMETER_FILENAME = "fileName";

    public static final Boolean ANALYTICS_ENABLED = false;
    public static final String ANALYTICS_ID = "";

    public static final String SCREEN_KIOSK = "Kiosk";
    public static final String SCREEN_LIBRARY = "Personal Library";
    public static final String SCREEN_PREVIEW = "Preview";
    public static final String SCREEN_CREDITS = "Credits";
    public static final String SCREEN_READ = "Read Screen";

    /**
     * Splash duration in milliseconds, so 3000 is three seconds.
     */
    public static final long SPLASH_SCREEN_TIME = 3000L;

    private Context mContext;

    /**
     * Keeps a reference to the given context for as long as the enum lives, because getUserName
     * reads resources through it later.
     */
    public void init(Context context) {
        UrlBase = context.getString(R.string.url_base);
        AppIdentifier = context.getString(R.string.app_identifier);
        mContext = context;
    }

    public String getUserName() {
        return mContext.getString(R.string.default_user_name);
    }

    public String getVerifySubscriptionUrl() {
        return UrlBase + "/api/verify-subscription-code";
    }
}
