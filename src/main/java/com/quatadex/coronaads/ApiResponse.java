package com.quatadex.coronaads;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ApiResponse {
    protected int statusCode;
    protected Header headers[];
    protected String responseString;

    public ApiResponse(int statusCode, Header[] headers,
                       String responseString) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.responseString = responseString;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Header[] getHeaders() {
        return headers;
    }

    /**
     * Finds a header by its name, ignoring case as HTTP does, and returns the first match, or null
     * if none is found.
     */
    public String getHeader(String name) {
        for (Header h : headers) {
            if (h.getName().equalsIgnoreCase(name))
                return h.getValue();
        }
        return null;
    }

    public String getResponse() {
        return responseString;
    }

    public JSONObject getJsonResponse() {
        JSONObject obj = null;
        String contentType = this.getHeader("Content-Type");
        // Without a Content-Type header no JSON is parsed. Parameters such as "; charset" may
        // follow the type.
        if (contentType != null && contentType.startsWith("application/json")) {
            try {
                obj = new JSONObject(this.responseString);
            }
            catch (JSONException e) {
                // not valid JSON, so null is returned
            }
        }

        return obj;
    }

    /**
     * Returns the "data" object from a JSON reply. It returns null if the reply is not JSON or if
     * data is missing.
     */
    public JSONObject getJsonData() {
        JSONObject json = getJsonResponse();

        if (json != null) {
            JSONObject data = json.optJSONObject("data");

            if (data!= null) {
                return data;
            }
        }

        return null;
    }
}
