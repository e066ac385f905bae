/*
 * Another multi-role callback, in which the type field and the untyped target choose what happens.
 * As an IabListener it posts a purchase-state SetupRunnable to the main looper of target's
 * activity. As a FailureListener it logs and runs a TrialCheckTask's failure action. As an
 * EventStore.Function, type 2 sends an HTTP request and any other type records dropped events from
 * a cursor. As a Producer it runs StoreMaintenance clean-up.
 */
package app.billing2;

import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import app.supplier.ValueRunner;
import app.protocol.TrialCheckTask;

import backend.CctBackend;

import diagnostics.TransportLog;

import encoding.EncodingException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import json.EncoderConfig;
import json.JsonEncoder;
import json.JsonEncoderContext;

import app.log.Logger2;

import metrics.DroppedEvent;

import model.LogBatch;
import model.ServerResponse;

import persistence.EventStore;
import persistence.StoreMaintenance;

import tasks.FailureListener;

public final class RequestDispatcher 
        implements IabManager.IabListener, FailureListener, ValueRunner.Producer, EventStore.Function {
    
    public final int type;
    public final Object target;
    
    public RequestDispatcher(int i, Object target) {
        this.type = i;
        this.target = target;
    }
    
    @Override
    public void onComplete() {
        IabManager iabManager = (IabManager) target;
        // Posting SetupRunnable kind 0 to the activity's main looper makes the listener callbacks
        // run on that looper's thread. target must be an IabManager whose activity is already set.
        new Handler(iabManager.activity.getMainLooper()).post(new SetupRunnable(0, iabManager));
    }
    
    @Override
    public void onFailure(Exception exception) {
        Logger2.error("Firestore Failed with %s", exception.getMessage());
        ((TrialCheckTask) target).failureAction.run();
    }
    
    @Override
    public Object apply(Object input) {
        try {
            // Only type 2 sends a request; every other type treats input as a Cursor. IOExceptions
            // are rethrown unwrapped through sneakyThrow.
            switch (this.type) {
                case 2:
                    return send((CctBackend.HttpRequest) input);
                
                default:
                    return markRetriesExhausted((Cursor) input);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }
    
    private Object markRetriesExhausted(Cursor cursor) {
        EventStore store = (EventStore) this.target;
        // Each row gives an int id from column 0 and a name from column 1, recorded as dropped
        // with MAX_RETRIES_REACHED. The cursor is read to its end and is not closed here.
        while(cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            store.recordDropped(id, DroppedEvent.Reason.MAX_RETRIES_REACHED, name);
        }
        return null;
    }
    
    private Object send(CctBackend.HttpRequest request) throws IOException {
        CctBackend backend = (CctBackend) this.target;
        URL url = request.url;
        String tag = TransportLog.tag("CctTransportBackend");
        if(Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection)request.url.openConnection();
        httpURLConnection.setConnectTimeout(30000);
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from the backend.
        httpURLConnection.setReadTimeout(backend.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed automatically, so a 301, 302 or 307 is returned to the caller
        // together with its Location.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", new Object[]{"3.1.8"}));
        // The body is sent as gzip-compressed JSON, and a gzip response is accepted and unwrapped
        // below.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = request.apiKey;
        if(apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Try-with-resources closes the gzip stream, which finishes the compressed body before the
        // response code is read.
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
             OutputStream stream = new GZIPOutputStream(outputStream)) {
            JsonEncoder encoder = backend.encoder;
            LogBatch body = request.body;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            EncoderConfig config = encoder.config;
            JsonEncoderContext context = new JsonEncoderContext(writer, config.objectEncoders, config.valueEncoders,
                    config.fallbackEncoder, config.ignoreNullValues);
            context.add(body);
            context.close();
            context.jsonWriter.flush();
        } catch (ConnectException | UnknownHostException e) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new CctBackend.HttpResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new CctBackend.HttpResponse(400, null, 0L);
        }
        int responseCode = httpURLConnection.getResponseCode();
        String statusTag = TransportLog.tag("CctTransportBackend");
        if(Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode));
        }
        TransportLog.debug(httpURLConnection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s");
        TransportLog.debug(httpURLConnection.getHeaderField("Content-Encoding"), "CctTransportBackend",
                "Content-Encoding: %s");
        // Outcome by status: a redirect returns the Location URL; 200 parses the body for
        // waitMillis; any other status returns that code with no URL and zero wait.
        if(responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if(responseCode != 200) {
                return new CctBackend.HttpResponse(responseCode, null, 0L);
            }
            try (InputStream inputStream = httpURLConnection.getInputStream();
                 InputStream stream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                         ? new GZIPInputStream(inputStream) : inputStream) {
                long waitMillis = ServerResponse.parse(new BufferedReader(new InputStreamReader(stream))).waitMillis;
                return new CctBackend.HttpResponse(responseCode, null, waitMillis);
            }
        }
        String location = httpURLConnection.getHeaderField("Location");
        // A missing or malformed Location makes new URL throw a MalformedURLException, which apply
        // rethrows unwrapped.
        return new CctBackend.HttpResponse(responseCode, new URL(location), 0L);
    }
    
    @Override
    public Object produce() {
        // Returns whatever cleanUp returns, unchanged.
        return ((StoreMaintenance)this.target).cleanUp();
    }
    
    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception propagates as is. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
