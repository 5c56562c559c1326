/*
 * Handles the init API response. It reads the placements, waterfall and networks sections from its
 * JSON into the Placements and WaterFallConfig singletons, then reports initialisation to
 * CoronaAds.adlistener.
 */
package com.quatadex.coronaads;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class InitReady implements ApiRequestInterface {
    /**
     * The singletons are fetched once when this object is created.
     */
    protected FanManager fanManager = FanManager.getInstance();
    protected MobFoxManager mobfoxManager = MobFoxManager.getInstance();
    protected WaterFallConfig waterFallConfig = WaterFallConfig.getInstance();

    protected String LOG_IDENT = "InitReady";

    public InitReady() {
    }

    @Override
    public void onReady(ApiResponse response) {
        if (response == null) {
            Log.w(LOG_IDENT, "Failed to find valid response from init");
        } else {
            try {
                JSONObject json = response.getJsonData();
                JSONArray placements = null;
                JSONObject waterfall = null;
                JSONArray providers = null;
                Placements pl = Placements.getInstance();

                if (json != null) {

                    placements = json.optJSONArray("placements");
                    waterfall = json.optJSONObject("waterfall");
                    providers = json.optJSONArray("networks");
                }

                // The network config is loaded only together with placements, so a networks array
                // without placements is ignored.
                if (placements != null) {
                    pl.load(placements);
                    pl.loadPublisherIdConfig(providers);
                }

                if (waterfall != null) {
                    waterFallConfig.loadConfig(waterfall);
                }
            } catch (Exception e) {
                // Any error while loading is only printed; the init callback below still runs.
                e.printStackTrace();
            }

            // Fires for every non-null response, even with no JSON or after a loading error, and
            // passes a new, empty-constructed AdEventResponse.
            CoronaAds.adlistener.onInit(new AdEventResponse());

        }
    }
}
