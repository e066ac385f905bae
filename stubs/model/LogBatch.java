/*
 * Stand-in for the data-transport library's BatchedLogRequest: the log requests to send.
 */
package model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LogBatch {
    public final List<JSONObject> requests = new ArrayList<>();

    public String toJson() {
        return "{\"logRequest\":" + new JSONArray(requests) + "}";
    }
}
