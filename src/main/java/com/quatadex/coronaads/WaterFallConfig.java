/*
 * Tracks progress through an ad waterfall. The order is the "before" list of network names, then a
 * CoronaAd step, then the "after" list. Callers read the current name with the SDK-string getters
 * and advance with setNetworkIndex. Reaching the end of a list marks it tried, and every flag
 * setter also resets the index to 0. The lists are static and shared, while the flags and index
 * belong to the singleton.
 */
package com.quatadex.coronaads;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class WaterFallConfig {
    protected static WaterFallConfig instance = null;
    static ArrayList<String> beforeContainer = new ArrayList<String>();
    static ArrayList<String> afterContainer = new ArrayList<String>();
    boolean mBeforeTried = false;
    boolean mAfterTried = false;
    int networkIndex = 0;
    boolean mCoronaAdTried = false;

    public static WaterFallConfig getInstance() {

        if (instance == null) {
            instance = new WaterFallConfig();
        }

        return instance;
    }

    /**
     * Both lists are cleared first. A null argument (its exception is caught) or a bad entry
     * leaves them empty or partly filled. Only the before flag is reset here; the after and
     * CoronaAd flags keep their values.
     */
    public void loadConfig(JSONObject waterfallObject) {
        beforeContainer.clear();
        afterContainer.clear();

        try {
            JSONArray beforeArray = waterfallObject.optJSONArray("before");
            JSONArray afterArray = waterfallObject.optJSONArray("after");
            int i;

            if (beforeArray != null) {
                for (i = 0; i < beforeArray.length(); i++) {
                    beforeContainer.add(i, beforeArray.getString(i));
                }
            }

            if (afterArray != null) {
                for (i = 0; i < afterArray.length(); i++) {
                    afterContainer.add(i, afterArray.getString(i));
                }
            }
            setIsBeforeTried(false);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Starts at the first before entry with every step untried. setNetworkIndex(0) runs while the
     * old flags are still set, but the setters that follow zero the index anyway.
     */
    public void resetWaterfall() {
        setNetworkIndex(0);
        setIsBeforeTried(false);
        setIsAfterTried(false);
        setCoronaAdTried(false);
    }
    /**
     * Each flag setter zeroes networkIndex, so setting any flag also restarts the position in the
     * lists.
     */
    public void setIsBeforeTried(boolean beforeTried) {
        mBeforeTried = beforeTried;
        networkIndex = 0;
    }

    public boolean getIsBeforeTried() {
        return mBeforeTried;
    }

    public void setCoronaAdTried(boolean coronaTried) {
        mCoronaAdTried = coronaTried;
        networkIndex = 0;
    }

    public boolean getCoronaAdTried() {
        return mCoronaAdTried;
    }

    public void setIsAfterTried(boolean afterTried) {
        mAfterTried = afterTried;
        networkIndex = 0;
    }

    public boolean getIsAfterTried() {
        return mAfterTried;
    }

    /**
     * Has a side effect: an empty before list marks that step tried.
     */
    public int getBeforeWaterfallSize() {
        int ret = 0;

        if (beforeContainer.size() > 0) {
            ret = beforeContainer.size();
        }
        else {
            ret = 0;
            setIsBeforeTried(true);
        }
        return ret;
    }

    /**
     * Like getBeforeWaterfallSize, but an empty after list marks the after step tried.
     */
    public int getAfterWaterfallSize() {
        int ret = 0;
        if (afterContainer.size() > 0) {
            ret = afterContainer.size();
        }
        else {
            ret = 0;
            setIsAfterTried(true);
        }
        return ret;
    }

    /**
     * While the before step is untried, an in-range index is stored. Example: with before
     * ["a","b"], setNetworkIndex(2) marks before tried and clears the CoronaAd and after flags.
     * Once before and CoronaAd are tried and after is not, the index is checked against the after
     * list. In any other state the call changes nothing, for example when before is tried but
     * CoronaAd is not.
     */
    public void setNetworkIndex(int netIndex) {
        if (!getIsBeforeTried()) {  // record index for array beforeContainer
            if (netIndex < beforeContainer.size()) {
                networkIndex = netIndex;
            }
            else {
                // Consumed ad from before array, next step is CoronaAd
                setIsBeforeTried(true);
                networkIndex = 0;
                setCoronaAdTried(false);
                setIsAfterTried(false);
            }
        }
        else if (getIsBeforeTried() && getCoronaAdTried() && !getIsAfterTried()) { // record index for array afterContainer
            if (netIndex < afterContainer.size()) {
                networkIndex = netIndex;
            }
            else {
                // Consumed ad from after array.
                setIsAfterTried(true);
                networkIndex = 0;
            }
        }
    }

    public int getNetworkIndex() {
        return networkIndex;
    }

    /**
     * Returns "" when the index is out of range and marks the before step tried, which zeroes the
     * index.
     */
    public String getBeforeWaterFallSDKString() {
        String sdkString = "";
        if ((networkIndex >= 0) && (networkIndex < beforeContainer.size())) {
            // Continue trying ads from before object.
            sdkString = beforeContainer.get(networkIndex);
        }
        else {
            networkIndex = 0;
            setIsBeforeTried(true);
        }
        return sdkString;
    }

    /**
     * Returns "" when the index is out of range and marks the after step tried.
     */
    public String getAfterWaterFallSDKString() {
        String sdkString = "";

        if ((networkIndex >= 0) && (networkIndex < afterContainer.size())) {
            // Continue trying ads from after object.
            sdkString = afterContainer.get(networkIndex);
        }
        else {
            networkIndex = 0;
            setIsAfterTried(true);
        }
        return sdkString;
    }
}
