/*
 * Fetches a notice list over HTTP on a background thread, parses it from XML, and then on the UI
 * thread either shows one entry in a full-screen popup or marks the notice step confirmed.
 * doInBackground stores the parsed list in the notice field and passes the activity through to
 * onPostExecute. That field is the only state the two steps share. NoticeParser turns the response
 * into Notice objects, reading only the first matching LonganNotice element and skipping
 * everything else by depth. Any network or parse failure leaves notice null, which onPostExecute
 * treats the same as having nothing to fetch.
 */
package app.notice;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvalio.bypd.MainActivity;
import com.jalvalio.bypd.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.billing.ActivityDelayTask;
import app.billing.ActivityRestartRunnable;
import app.billing.NoticeDoNotShowListener;
import app.billing.NoticeWebViewClient;
import app.billing.PopupDismissListener;
import app.core.AppContext;
import app.log.Logger2;

/**
 * Downloads the notice list and shows the first matching notice in a popup.
 */
public final class NoticeTask extends AsyncTask<MainActivity, Void, MainActivity> {

    public final NoticeParser noticeParser = new NoticeParser();

    /**
     * Written by doInBackground and read by onPostExecute. It stays null on any failure or when
     * the document has no matching LonganNotice element; it can also be an empty list when that
     * element holds no Notice children.
     */
    public ArrayList<NoticeParser.Notice> notice = null;

    @Override
    public final MainActivity doInBackground(MainActivity... activity) {
        // Only activity[0] is used, and every exit path returns it, so onPostExecute always gets
        // the activity whether or not the fetch worked.
        final String url = AppContext.config.getNoticeUrl();
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection == null) {
                Logger2.warn("failed to connect NOTICE_URL");
                return activity[0];
            }

            // GET request with connect and read timeouts of 2000ms.
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);

            // getResponseCode sends the request, and any status other than 200 leaves notice null.
            int response = connection.getResponseCode();
            if (response != HttpURLConnection.HTTP_OK) {
                Logger2.warn("http request response is failure : %d", response);
                return activity[0];
            }

            // Retrieve the response body as an InputStream.
            InputStream input = connection.getInputStream();
            // parseNotices closes the stream in its own finally block, and the connection is
            // disconnected below in every case.
            notice = noticeParser.parseNotices(input);
            return activity[0];
        } catch (MalformedURLException e) {
            Logger2.exception(e, "failed to open NOTICE_URL");
        } catch (IOException e) {
            Logger2.exception(e, "failed to open NOTICE_URL");
        } catch (XmlPullParserException e) {
            Logger2.exception(e, "failed to open NOTICE_URL");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return activity[0];
    }

    @Override
    public final void onPostExecute(MainActivity activity) {
        // Runs on the UI thread, so the popup can be built directly. A null list marks the step
        // CONFIRMED and posts ActivityDelayTask with argument 1 to the main looper, so it runs
        // after this callback returns rather than inside it.
        if (notice == null) {
            Logger2.debug("received notice is null");

            activity.states.noticeState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;

            new Handler(activity.getMainLooper()).post(new ActivityDelayTask(activity, 1));

            return;
        }

        // Dismissed IDs are kept as one comma-separated string: "12,40" becomes ["12","40"]. With
        // no stored value the array is null and is passed on as null.
        final String dismissedMessageIDs = AppContext.config.preferences.getString("DISMISSED_NOTICES", null);
        final String[] dismissedIDs = dismissedMessageIDs != null ? dismissedMessageIDs.split(",") : null;
        final String languageSetting = AppContext.config.locale.getLanguage();
        final Date now = new Date();

        NoticeParser.Notice localized = null;
        NoticeParser.Notice globally = null;
        // There are two lookups, one for the device language and one for the "ALL" tag. The
        // language entry wins, and the "ALL" entry is used only when there is none. globally is
        // still handed to the do-not-show listener even when localized came from the language
        // lookup.
        localized = MainActivity.findMatchingEntry(notice, dismissedIDs, languageSetting, now, activity.versionName);
        globally = MainActivity.findMatchingEntry(notice, dismissedIDs, "ALL", now, activity.versionName);
        if (localized == null && globally != null) {
            localized = globally;
        }

        if (localized != null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            // The layout is inflated with the activity's noticePopupView as parent, and the popup
            // then fills the whole window.
            final View view = inflater.inflate(R.layout.view_notice, activity.findViewById(R.id.noticePopupView));

            PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            final WebView noticeWebView = view.findViewById(R.id.noticeWebView);
            // JavaScript is enabled for the page at the chosen notice's url, and page navigation
            // is left to NoticeWebViewClient.
            noticeWebView.getSettings().setJavaScriptEnabled(true);
            noticeWebView.loadUrl(localized.url);
            noticeWebView.setWebViewClient(new NoticeWebViewClient());

            final Button doNotShowButton = view.findViewById(R.id.noticeDoNotShowButton);
            doNotShowButton.setOnClickListener(new NoticeDoNotShowListener(activity, localized, globally, popupWindow));

            final TextView closeButton = view.findViewById(R.id.noticeCloseButton);
            closeButton.setOnClickListener(new PopupDismissListener(activity, popupWindow, 0));

            doNotShowButton.setText(AppContext.getString("EC0117"));
            closeButton.setText(AppContext.getString("EC0118"));

            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
        else {
            activity.states.noticeState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;

            new Handler(activity.getMainLooper()).post(new ActivityRestartRunnable(activity, 0));
        }
    }

    /**
     * All methods are static and keep no state; they share one XmlPullParser. Each reader returns
     * with the parser on the END_TAG of the element it consumed, which is what lets the callers'
     * loops end at their own END_TAG.
     */
    public static final class NoticeParser {
        public static final class Notice {
            public final String language;
            public final String fromVersion;
            public final String toVersion;
            public final String noticeId;
            public final String url;
            public final String finDay;
            public final String startDay;

            /**
             * Stays null when the day string is missing or cannot be parsed.
             */
            public Date startDate = null;
            public Date endDate = null;

            public Notice(String language, String fromVersion, String toVersion, String noticeId, String url, String startDay, String finDay) {
                // Days are parsed as yyyy-MM-dd, at midnight in the default time zone. If startDay
                // fails to parse, the exception also skips the finDay parse, so both dates stay
                // null; if only finDay fails, startDate is kept.
                final SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                this.language = language;
                this.fromVersion = fromVersion;
                this.toVersion = toVersion;
                this.noticeId = noticeId;
                this.url = url;
                this.startDay = startDay;
                this.finDay = finDay;

                try {
                    if (startDay != null) {
                        startDate = dfm.parse(startDay);
                    }

                    if (finDay != null) {
                        endDate = dfm.parse(finDay);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    Logger2.exception(e, "failed to convert notice start/end string to date");
                }
            }

            /**
             * Compares dot-separated integer segments in turn and returns -1, 0 or 1. For "1.10"
             * and "1.9" the second segments give 10 > 9, so the result is 1. For "1.2" and "1.2.1"
             * the loop ends after two equal segments and s2 still has an int, so the result is -1.
             * The comparison stops at the first segment that is not an integer.
             */
            public static int compareVersions(String v1, String v2) {
                Scanner s1 = new Scanner(v1);
                Scanner s2 = new Scanner(v2);
                s1.useDelimiter("\\.");
                s2.useDelimiter("\\.");
                while (s1.hasNextInt() && s2.hasNextInt()) {
                    final int v1Version = s1.nextInt();
                    final int v2Version = s2.nextInt();
                    if (v1Version < v2Version) {
                        return -1;
                    } else if (v1Version > v2Version) {
                        return 1;
                    }
                }

                if (s1.hasNextInt()) {
                    return 1;
                }

                if (s2.hasNextInt()) {
                    return -1;
                }

                return 0;
            }
        }

        /**
         * Namespace processing is off, so tags match by plain name, and a null encoding lets the
         * parser detect it from the document. nextTag moves to the root start tag that readNotices
         * requires.
         */
        public static ArrayList<Notice> parseNotices(InputStream input) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(input, null);
                parser.nextTag();
                return readNotices(parser);
            } finally {
                input.close();
            }
        }

        // Reads the notices of the first LonganNotice element for this notice version and Android;
        // every other element is skipped. Returns null if there is no such element.
        public static ArrayList<Notice> readNotices(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, null, "Longan");

            // Only the first matching element is read
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                // A candidate must be named LonganNotice and have NoticeVersion 1.0.5 and TargetOS
                // Android, all compared ignoring case. Any other child of the root is skipped
                // together with its subtree.
                if (!parser.getName().equalsIgnoreCase("LonganNotice") || !parser.getAttributeValue(null, "NoticeVersion").equalsIgnoreCase("1.0.5") || !parser.getAttributeValue(null, "TargetOS").equalsIgnoreCase("Android")) {
                    skipElement(parser);
                    continue;
                }

                ArrayList<Notice> notices = new ArrayList<>();

                parser.require(XmlPullParser.START_TAG, null, "LonganNotice");

                // Add notices
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    if (!parser.getName().equalsIgnoreCase("Notice")) {
                        skipElement(parser);
                        continue;
                    }

                    // Read while the parser is still on the Notice start tag; a missing attribute
                    // gives null.
                    final String language = parser.getAttributeValue(null, "Language");

                    parser.require(XmlPullParser.START_TAG, null, "Notice");

                    String appVerFrom = null;
                    String appVerTo = null;
                    String noticeId = null;
                    String noticeURL = null;
                    String startDay = null;
                    String finDay = null;

                    // Each recognised child is read with readText, which leaves the parser on that
                    // child's END_TAG, so the next loop step moves past it. Children not named
                    // here are skipped by depth.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }

                        if (parser.getName().equalsIgnoreCase("NoticeAppVerFrom")) {
                            parser.require(XmlPullParser.START_TAG, null, "NoticeAppVerFrom");
                            appVerFrom = readText(parser);
                            parser.require(XmlPullParser.END_TAG, null, "NoticeAppVerFrom");
                        } else if (parser.getName().equalsIgnoreCase("NoticeAppVerTo")) {
                            parser.require(XmlPullParser.START_TAG, null, "NoticeAppVerTo");
                            appVerTo = readText(parser);
                            parser.require(XmlPullParser.END_TAG, null, "NoticeAppVerTo");
                        } else if (parser.getName().equalsIgnoreCase("NoticeType")) {
                            parser.require(XmlPullParser.START_TAG, null, "NoticeType");
                            // The type text is read only to move the parser forward; it is not
                            // stored.
                            readText(parser);
                            parser.require(XmlPullParser.END_TAG, null, "NoticeType");
                        } else if (parser.getName().equalsIgnoreCase("NoticeID")) {
                            parser.require(XmlPullParser.START_TAG, null, "NoticeID");
                            noticeId = readText(parser);
                            parser.require(XmlPullParser.END_TAG, null, "NoticeID");
                        } else if (parser.getName().equalsIgnoreCase("NoticeURL")) {
                            parser.require(XmlPullParser.START_TAG, null, "NoticeURL");
                            noticeURL = readText(parser);
                            parser.require(XmlPullParser.END_TAG, null, "NoticeURL");
                        } else if (parser.getName().equalsIgnoreCase("NoticeStartDay")) {
                            parser.require(XmlPullParser.START_TAG, null, "NoticeStartDay");
                            startDay = readText(parser);
                            parser.require(XmlPullParser.END_TAG, null, "NoticeStartDay");
                        } else if (parser.getName().equalsIgnoreCase("NoticeFinDay")) {
                            parser.require(XmlPullParser.START_TAG, null, "NoticeFinDay");
                            finDay = readText(parser);
                            parser.require(XmlPullParser.END_TAG, null, "NoticeFinDay");
                        } else {
                            skipElement(parser);
                        }
                    }

                    // A field missing from the XML stays null, and a repeated child overwrites the
                    // earlier value.
                    Notice notice = new Notice(language, appVerFrom, appVerTo, noticeId, noticeURL, startDay, finDay);
                    notices.add(notice);
                }

                return notices;
            }

            // Reached when the root closes with no matching LonganNotice, which leaves
            // NoticeTask.notice null.
            return null;
        }

        // Reads the text content of the current element, or null if it has none.
        public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            String result = null;
            // For an empty element next() returns END_TAG at once and the parser stays there. With
            // text, nextTag moves on to the END_TAG. A child element in place of text makes the
            // caller's END_TAG require throw.
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            return result;
        }

        // Skips tags the parser isn't interested in. Uses depth to handle nested tags. i.e.,
        // if the next tag after a START_TAG isn't a matching END_TAG, it keeps going until it
        // finds the matching END_TAG (as indicated by the value of "depth" being 0).
        public static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new IllegalStateException();
            }
            // depth counts open elements starting from the current START_TAG, so the method
            // returns with the parser on the END_TAG that matches it.
            int depth = 1;
            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                }
            }
        }
    }
}
