/*
 * Calls the init endpoint in the background and hands the outcome to an ApiRequestInterface on the
 * UI thread. doInBackground sends a GET whose only query parameter is the URL-encoded app key,
 * with the device info as a header. It reads the whole body, then wraps the status code, all
 * headers and the body in an ApiResponse, and any exception gives null instead. onPostExecute
 * passes that result, null included, to the listener when one is set.
 */
package com.quatadex.coronaads;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

class ApiInitTask extends AsyncTask<String, Void, ApiResponse> {

    protected String LOG_IDENT = "ApiInitTask";
    protected String apiKey;
    protected ApiRequestInterface apiListener;

    public ApiInitTask(String apiKey, ApiRequestInterface apiListener) {
        this.apiKey = apiKey;
        this.apiListener = apiListener;
    }

    @Override
    protected ApiResponse doInBackground(String... args) {
        String url = Constants.URLs.BASE + Constants.URLs.INIT;
        // The device info string must be the first argument to execute, because it is read outside
        // the try.
        String deviceInfoString = args[0];
        Header headers[];
        int statusCode;
        String responseString;

        try {
            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HashMap<String, String> queryMap = new HashMap<String, String>();
            queryMap.put("api_key", URLEncoder.encode(apiKey, "UTF-8"));
            String queryString = Utils.getQueryString(queryMap);

            url = url + "?" + queryString;
            HttpGet request = new HttpGet(url);

            request.setHeader(Constants.Headers.DEVICE_INFO, deviceInfoString);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse response = httpclient.execute(request);

            StringBuffer sb = new StringBuffer("");
            String line = "";
            // Every line is followed by the system line separator, so the stored body ends with
            // one.
            String NL = System.getProperty("line.separator");
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();
            // The status and headers are taken after the body has been read and the reader closed.
            statusCode = response.getStatusLine().getStatusCode();
            headers = response.getAllHeaders();
            responseString = sb.toString();

            return new ApiResponse(statusCode, headers, responseString);
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            System.err.println("Network I/O error - " + e);
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so the listener must handle a null response.
        return null;
    }

    @Override
    public void onPostExecute(ApiResponse response) {
        // With no listener, the result is dropped.
        if (apiListener != null) {
            apiListener.onReady(response);
        }
    }
}
