/*
 * Indexes placement configurations from a JSON array by their "slug", and asks CoronaAds to
 * prepare one ad for each entry. load replaces the whole index and then calls preparePlacements.
 * The lookup methods later search a placement's "networks" array for a per-network placement id.
 * Publisher ids are kept as a separate array set by loadPublisherIdConfig. Both containers are
 * static, so the singleton and any other instance share them.
 */
package com.quatadex.coronaads;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Placements {
    protected static Placements instance = null;
    /**
     * Maps slug to placement object. When two entries share a slug, the later one overwrites the
     * earlier.
     */
    static HashMap<String, JSONObject> container;
    static JSONArray publisherIds;

    public static Placements getInstance() {
        if (instance == null) {
            instance = new Placements();
        }
        return instance;
    }

    protected Placements() {
        container = new HashMap<String, JSONObject>();
    }

    /**
     * Exceptions during indexing or preparation are swallowed, leaving whatever was added before
     * the failure. A null array leaves the index empty.
     */
    public void load(JSONArray places) {

        container.clear();
        if (places != null) {
            try {
                int i;
                int size = places.length();

                for (i = 0; i < size; i++) {
                    String slug;
                    JSONObject j = places.optJSONObject(i);
                    if (j != null) {
                        // optString returns an empty string, not null, when "slug" is missing, so
                        // the null check below does not skip such entries.
                        slug = j.optString("slug");
                        if (slug != null) {
                            container.put(slug, j);
                        }
                    }
                }
                // Preparation walks the raw array, not the index, so entries with duplicate slugs
                // are each prepared.
                preparePlacements(places);
            }catch (Exception ex) {

            }
        }
    }

    /**
     * Each placement needs "slug", "type" and "position". An entry missing one is skipped, and
     * later valid entries are still prepared. Any type other than "interstitial" is prepared as a
     * banner.
     */
    private void preparePlacements(JSONArray placements) {
        int i = 0;
        int size = placements.length();

        for (i = 0; i < size; i ++) {
            try {
                JSONObject placement = placements.getJSONObject(i);
                String slug = placement.getString("slug");
                // Example: type "interstitial" gives "INTERSTITIAL_AD", while "banner" or any
                // other value gives "BANNER_AD".
                String adType = placement.getString("type").equals("interstitial") ? "INTERSTITIAL_AD" : "BANNER_AD";
                String position = placement.getString("position");

                HashMap<String, String> params = new HashMap<>();
                params.put("placementId", slug);
                params.put("adType", adType);
                params.put("adPosition", position);
                // These keys are the ones PrepareAdOptions(Map) reads.
                CoronaAds.prepareAd(new PrepareAdOptions(params));
            }
            catch (JSONException e) {
                continue;
            }
        }
    }

    /**
     * Returns null for an unknown slug.
     */
    public JSONObject get(String slug) {
        JSONObject o = null;
        try {
            if (container != null) {
                if (container.containsKey(slug)) {
                    o = container.get(slug);
                }
            }
        }catch (Exception ex) {

        }
        return o;
    }

    /**
     * Returns the first non-empty fan_placement_id across the networks. If none is non-empty, the
     * last value read is returned, which is "" from optString. A placement without a "networks"
     * array gives null.
     */
    public String getFanPlacement(String slug) {
        String ret = null;
        try {
            JSONObject o = get(slug);
            if (o != null) {
                JSONArray networksArray = o.optJSONArray("networks");
                String placementId;
                int i = 0, size = networksArray != null ? networksArray.length() : 0;

                for (i = 0; i < size; i++) {
                    placementId = networksArray.getJSONObject(i).optString("fan_placement_id");
                    ret = placementId;
                    if (placementId != null && placementId.length() > 0) {
                        break;
                    }
                }
            }
        }catch (JSONException ex) {}

        return ret;
    }

    /**
     * Same search as getFanPlacement, over "mobfox_placement_id". Example: networks
     * [{"mobfox_placement_id":""},{"mobfox_placement_id":"abc"}] returns "abc".
     */
    public String getMobFoxPlacement(String slug) {
        String ret = null;
        try {
            JSONObject o = get(slug);
            if (o != null) {
                JSONArray networksArray = o.optJSONArray("networks");
                String mobfoxPlacement;
                int i = 0, size = networksArray != null ? networksArray.length() : 0;

                for (i=0; i < size; i++) {
                    mobfoxPlacement = networksArray.getJSONObject(i).optString("mobfox_placement_id");
                    ret = mobfoxPlacement;
                    if (mobfoxPlacement != null && mobfoxPlacement.length() > 0) {
                        break;
                    }
                }
            }
        }catch (JSONException ex) {}

        return ret;
    }

    /**
     * Stores the array reference itself; later changes to that array are seen here.
     */
    public void loadPublisherIdConfig(JSONArray network) {
        publisherIds = network;
    }

    /**
     * Returns the value under the first object that has a "mobfox" key. It returns "" when no
     * object matches, when loadPublisherIdConfig was never called (the resulting
     * NullPointerException is swallowed), or when a read fails.
     */
    public String getMobFoxPublisherId() {
        String pubId = "";
        try {
            for (int i=0; i < publisherIds.length(); i++) {
                JSONObject netObj = publisherIds.getJSONObject(i);
                if (netObj.has("mobfox")) {
                    pubId = netObj.getString("mobfox");
                    break;
                }
            }

        }catch (Exception ex) {}

        return pubId;
    }
}
