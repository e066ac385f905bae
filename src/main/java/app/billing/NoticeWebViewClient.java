package app.billing;

import android.webkit.WebViewClient;

/**
 * Keeps the pages that the notice links to inside the notice's web view.
 */
public final class NoticeWebViewClient extends WebViewClient {
}
