/*
 * Reports one ad event to the beacon endpoint in the background. The constructor fixes the app
 * key, placement, event name and optional network. execute must be given the device info string as
 * its first argument. The task sends a GET with those values as query parameters and the device
 * info as a header, reads and discards the body, and always yields null.
 */
package com.quatadex.coronaads;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

class ApiBeaconTask extends AsyncTask<String, Void, Void>{

    protected String LOG_IDENT = "ApiBeaconTask";
    protected String apiKey, placementId, network;
    protected String requestType;

    public ApiBeaconTask(String apiKey, String placementId, String requestType, String network) {
        this.apiKey = apiKey;
        this.requestType = requestType;
        this.placementId = placementId;
        this.network = network;
    }

    @Override
    protected Void doInBackground(String... args) {
        String url = Constants.URLs.BASE + Constants.URLs.BEACON;
        // This is read before the try, so calling execute with no arguments throws here instead of
        // being caught below.
        String deviceInfoString = args[0];

        try {
            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HashMap<String, String> queryMap = new HashMap<String, String>();
            // Only the app key is URL-encoded, while placement, event and network go to
            // Utils.getQueryString as given.
            queryMap.put("api_key", URLEncoder.encode(apiKey, "UTF-8"));
            queryMap.put("placement", placementId);
            queryMap.put("event", requestType);

            // The network parameter is left out when null or empty. AdLoader passes an empty
            // network, so its beacons send only api_key, placement and event.
            if (network != null && network.length() > 0)
                queryMap.put("network", network);

            String queryString = Utils.getQueryString(queryMap);
            url = url + "?" + queryString;
            HttpGet request = new HttpGet(url);

            request.setHeader(Constants.Headers.DEVICE_INFO, deviceInfoString);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse response = httpclient.execute(request);

            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // The body is drained and the reader closed, but the text is never used.
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();
            return null;
        }
        catch (ClientProtocolException e) {
            // Failures are only printed, and the caller gets no signal of success or failure.
            e.printStackTrace();
        }
        catch (IOException e) {
            System.err.println("Network I/O error - " + e);
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onPostExecute() {

    }
}
