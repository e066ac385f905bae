/*
 * Stand-in for the data-transport library's CCT backend: its read timeout and JSON encoder, and
 * its HTTP request and response records.
 */
package backend;

import java.net.URL;

import json.JsonEncoder;
import model.LogBatch;

/**
 * Unlike the library's CCT backend, which posts log batches over HTTP, this stub sends nothing.
 */
public final class CctBackend {
    public static final class HttpRequest {
        public final URL url;
        public final LogBatch body;
        public final String apiKey;

        public HttpRequest(URL url, LogBatch body, String apiKey) {
            this.url = url;
            this.body = body;
            this.apiKey = apiKey;
        }
    }

    public static final class HttpResponse {
        public final int code;
        public final URL redirectUrl;
        public final long nextRequestMillis;

        public HttpResponse(int code, URL redirectUrl, long nextRequestMillis) {
            this.code = code;
            this.redirectUrl = redirectUrl;
            this.nextRequestMillis = nextRequestMillis;
        }
    }

    public final int readTimeout;
    public final JsonEncoder encoder;

    public CctBackend(int readTimeout, JsonEncoder encoder) {
        this.readTimeout = readTimeout;
        this.encoder = encoder;
    }
}
