/*
 * Loads stored purchase and trial state from private SharedPreferences, then applies overrides
 * from an optional override.json in the external files directory. The read*Override helpers return
 * null when a key is absent, so each field keeps its default, and they add a "key: old -> new"
 * line to log for each applied override. The first JSONException stops all later overrides, while
 * earlier ones stay applied. The mutator methods write to preferences with apply() and update the
 * matching field, so the object and the stored values stay in step.
 */
package app.override;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppContext;

/**
 * Override settings by existing files
 */
public final class OverrideConfig {
    public final SharedPreferences preferences;
    public String uuid;
    public final int stronglyCoupled;
    public final boolean iapPurchased;
    public final long iapPurchaseTime;
    public boolean trialFirestoreStatus;
    public String trialAccount;
    public long trialPurchaseTime;
    public int trialOfflineValidCount;
    public final Locale locale;
    /**
     * Stays 0 unless the file sets "force set encode mode"; that log line shows "not override" as
     * the previous value.
     */
    public int encodeMode = 0;
    public int keepAliveMaxRetries = 10;
    public int keepAliveTimeout = 2000;
    public int frameQueuePeriodMs = 100;
    public int defaultLogLevel = 4;
    public int trialOfflineMaxCount = 100;
    /**
     * 72*60*60 = 259200 seconds; only "bypd_trial_max_seconds" in the override file replaces it.
     */
    public long trialMaxSeconds = 72*60*60;
    public int maxConnectionWaitMs = 20000;

    /**
     * Static, so an override applied while building any instance changes the value seen by every
     * instance and by static readers.
     */
    public static int protocolVersion = 13;
    public boolean forceMediaCodec = false;
    public boolean showFpsView = false;
    public String noticeUrl = "";
    public Point virtualResolution;

    public final int dpLevel;

    /**
     * Collects one "key: old -> new" line per applied override, or the exception text when parsing
     * stops.
     */
    public StringBuffer log = new StringBuffer();


    public OverrideConfig(Application application){
        preferences = application.getSharedPreferences("com.jalvalio.bypd.preference", Context.MODE_PRIVATE);

        uuid = preferences.getString("UUID", null);
        stronglyCoupled = preferences.getInt("STRONGLY_COUPLED", 561);

        iapPurchased = preferences.getBoolean("IAB_PURCHASE", false);
        iapPurchaseTime = preferences.getLong("IAB_PURCHASETIME", 0);

        preferences.getLong("IAB_DETAIL_PURCHASE_CHECK_TIME", 0);
        preferences.getBoolean("IAB_SUBSCRIPTION_AUTO_RENEWING", false);
        preferences.getLong("IAB_SUBSCRIPTION_EXPIRY_TIME", 0);

        trialFirestoreStatus = preferences.getBoolean("TRIAL_PURCHASE_FIRESTORE_STATUS", false);
        trialAccount = preferences.getString ("TRIAL_PURCHASE_ACCOUNT", null);
        trialPurchaseTime = preferences.getLong("TRIAL_PURCHASE_TIME", 0);
        // Defaults to -1 when the key has never been written, for example before
        // setTrialOfflineValidCount is first called.
        trialOfflineValidCount = preferences.getInt("TRIAL_PURCHASE_OFFLINE_VALID_COUNT", -1);

        locale = application.getResources().getConfiguration().getLocales().get(0);

        showFpsView = false;

        dpLevel = 2;

        try {
            // An absent file gives "", which the JSONObject constructor rejects with a
            // JSONException, so every default below is kept.
            JSONObject overriding = new JSONObject(readOverrideFile(application));
            if (overriding.has("virtual display resolution")){
                JSONObject value = overriding.getJSONObject("virtual display resolution");
                // A missing width or height throws here, and the catch then skips every override
                // that follows.
                virtualResolution = new Point(value.getInt("width"), value.getInt("height"));
                log.append("virtual display resolution: ").append("virtual display WxH -> ").append(virtualResolution.x).append(" x ").append(virtualResolution.y).append("\n");
            }

            Integer encodeModeValue = readIntOverride(overriding, "force set encode mode", "not override");
            if (encodeModeValue!=null)encodeMode = encodeModeValue;

            Integer keepAliveTimeoutValue = readIntOverride(overriding, "keep alive check timeout", String.valueOf(keepAliveTimeout));
            if (keepAliveTimeoutValue!=null)keepAliveTimeout = keepAliveTimeoutValue;

            Integer keepAliveMaxRetriesValue = readIntOverride(overriding, "keep alive check max retry count", String.valueOf(keepAliveMaxRetries));
            if (keepAliveMaxRetriesValue!=null)keepAliveMaxRetries = keepAliveMaxRetriesValue;

            Integer frameQueuePeriodMsValue = readIntOverride(overriding, "frame queue count period in ms", String.valueOf(frameQueuePeriodMs));
            if (frameQueuePeriodMsValue!=null)frameQueuePeriodMs = frameQueuePeriodMsValue;

            Integer maxConnectionWaitMsValue = readIntOverride(overriding, "max connection wait timer", String.valueOf(maxConnectionWaitMs));
            if (maxConnectionWaitMsValue!=null)maxConnectionWaitMs = maxConnectionWaitMsValue;

            Integer defaultLogLevelValue = readIntOverride(overriding, "default log level", String.valueOf(defaultLogLevel));
            if (defaultLogLevelValue!=null)defaultLogLevel = defaultLogLevelValue;

            // The logged previous value is always "13", even if an earlier instance has already
            // changed the static field.
            Integer protocolVersionValue = readIntOverride(overriding, "bypd_override_message_protocol_version", String.valueOf(13));
            if (protocolVersionValue!=null){
                protocolVersion = protocolVersionValue;
            }

            Integer trialOfflineMaxCountValue = readIntOverride(overriding, "bypd_trial_offline_max_count", String.valueOf(trialOfflineMaxCount));
            if (trialOfflineMaxCountValue!=null)trialOfflineMaxCount = trialOfflineMaxCountValue;

            Boolean forceMediaCodecValue = readBooleanOverride(overriding, "force use mediacodec", String.valueOf(forceMediaCodec));
            if (forceMediaCodecValue!=null)forceMediaCodec = forceMediaCodecValue;

            Boolean showFpsViewValue = readBooleanOverride(overriding, "show fps view", String.valueOf(showFpsView));
            if (showFpsViewValue!=null)showFpsView = showFpsViewValue;

            // Works on a local copy. The log line shows the current URL as the old value, and the
            // field is assigned only when the resulting value is non-null.
            String noticeUrl = this.noticeUrl;
            if (overriding.has("bypd_longan_notice_url")){
                String value = overriding.getString("bypd_longan_notice_url");
                log.append("bypd_longan_notice_url").append(": ").append(noticeUrl).append(" -> ").append(value).append("\n");
                noticeUrl = value;
            }
            if (noticeUrl != null) this.noticeUrl = noticeUrl;

            // readLongOverride fixes the key itself; only the old value's text for the log line is
            // passed.
            Long trialMaxSecondsValue = readLongOverride(overriding, String.valueOf(trialMaxSeconds));
            if (trialMaxSecondsValue!=null)trialMaxSeconds = trialMaxSecondsValue;

        } catch (JSONException e){
            // Overrides applied before the failing key stay in effect. This message has no
            // trailing newline, unlike the override lines.
            log.append("there is no overriding settings. exception : ").append(e.getLocalizedMessage());
        }
    }

    /**
     * Returns the file's text with a newline after each line. Returns an empty string when the
     * file, or the external files directory, is absent. If a read fails partway, it returns the
     * lines read so far.
     */
    public static String readOverrideFile(Application application) {
        File filesDir = application.getExternalFilesDir(null);
        if (filesDir == null) return "";
        File overrideFile = new File(filesDir.getAbsolutePath()+"/override.json");
        StringBuffer sb = new StringBuffer();
        if (!overrideFile.exists())return sb.toString();

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(overrideFile));
            // readLine strips line terminators, so each line gets a '\n' back; a file without a
            // final newline still ends with one.
            for (String line=br.readLine();line != null;line=br.readLine()){
                sb.append(line).append('\n');
            }
        } catch (IOException ignored) {
        }finally {
            try {
                // A failure to close is swallowed so that the text already collected is still
                // returned.
                if (br != null) br.close();
            }catch (Exception ignored){
            }
        }
        return sb.toString();
    }

    /**
     * Returns null when the key is absent so the caller keeps its default. A present but
     * non-boolean value throws JSONException, which ends the constructor's remaining overrides.
     */
    public final Boolean readBooleanOverride(JSONObject overriding, String key, String before) throws JSONException {
        Boolean element = null;
        if (overriding.has(key)){
            boolean value = overriding.getBoolean(key);
            log.append(key).append(": ").append(before).append(" -> ").append(value).append("\n");
            element = value;
        }
        return element;
    }

    /**
     * Same contract as readBooleanOverride. getInt also accepts numeric strings and truncates
     * fractions, so 2.7 is logged and returned as 2.
     */
    public final Integer readIntOverride(JSONObject overriding, String key, String before) throws JSONException {
        Integer element = null;
        if (overriding.has(key)){
            int value = overriding.getInt(key);
            log.append(key).append(": ").append(before).append(" -> ").append(value).append("\n");
            element = value;
        }
        return element;
    }

    /**
     * Reads only "bypd_trial_max_seconds"; before is the old value's text for the log line.
     */
    public final Long readLongOverride(JSONObject overriding, String before) throws JSONException {
        Long element = null;
        if (overriding.has("bypd_trial_max_seconds")){
            long value = overriding.getLong("bypd_trial_max_seconds");
            log.append("bypd_trial_max_seconds").append(": ").append(before).append(" -> ").append(value).append("\n");
            element = value;
        }
        return element;
    }

    public final String getNoticeUrl() {
        // Falls back to AppContext.getString("EC0116") while noticeUrl is still the "" it started
        // with; otherwise returns the stored URL.
        return (noticeUrl == "")?(AppContext.getString("EC0116")):(noticeUrl);
    }

    /**
     * Appends id to a comma-separated list without checking for duplicates. From null, dismissing
     * "a" stores "a"; then "b" stores "a,b"; and "a" again stores "a,b,a".
     */
    public final void dismissNotice(String id){
        SharedPreferences pref = preferences;
        String dismissed = pref.getString("DISMISSED_NOTICES", null);
        if (dismissed==null){
            dismissed = id;
        }else{
            dismissed = dismissed +","+id;
        }
        pref.edit().putString("DISMISSED_NOTICES", dismissed).apply();
    }

    public final void markTrialPurchased() {
        // apply() saves asynchronously, but the field changes at once, so later reads in this
        // process see true immediately.
        preferences.edit().putBoolean("TRIAL_PURCHASE_FIRESTORE_STATUS", true).apply();
        trialFirestoreStatus = true;
    }

    /**
     * Writes to preferences and the field in the same way as markTrialPurchased, here for the
     * offline valid count.
     */
    public final void setTrialOfflineValidCount(int next) {
        preferences.edit().putInt("TRIAL_PURCHASE_OFFLINE_VALID_COUNT", next).apply();
        trialOfflineValidCount = next;
    }
}
