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
     * Finds a header by its exact, case-sensitive name and returns the first match, or null if
     * none is found.
     */
    public String getHeader(String name) {
        for (Header h : headers) {
            if (h.getName().equals(name))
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
        // Throws NullPointerException if there is no Content-Type header. A type with parameters
        // such as "; charset" does not match, so no JSON is parsed.
        if (contentType.equals("application/json")) {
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
