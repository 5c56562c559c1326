/*
 * Carries the settings for preparing one ad: placement id, ad type, position (stored as gravity)
 * and a full-screen flag. It can be built from defaults, from a map, or with chained setters.
 */
package com.quatadex.coronaads;

import java.util.Map;

public class PrepareAdOptions {

    protected String placementId = null;
	protected String adType = null;	
	protected String gravity = null;			
	protected boolean isFullScreen = true;

    /*
     * Empty constructor with sensible defaults
     */
    public PrepareAdOptions() {
        adType = "BANNER_AD";
        gravity = "top";
    }

    /*
     * Set up prepare ad options based on a map/dictionary
     */

    public PrepareAdOptions(Map options) {
        if (options.containsKey("placementId")){
            placementId = options.get("placementId").toString();	
        }
        if (options.containsKey("adType")){
            adType = options.get("adType").toString();
         }
		if (options.containsKey("adPosition")){
			gravity = options.get("adPosition").toString();
		}
		if (options.containsKey("isFullScreen")){
			isFullScreen = Boolean.parseBoolean(options.get("isFullScreen").toString());
		}		
    }	
	
	/* Setters and getters */	
	 
	public PrepareAdOptions setPlacementId(String pid){
	    placementId = pid;	
		return this;	
	}
    public String getPlacementId(){
		return placementId;
	}
	public PrepareAdOptions setAdType(String type){
	    adType = type;	
		return this;	
	}
    public String getAdType(){
		return adType;
	}	
	public PrepareAdOptions setAdPosition(String position){
	    gravity = position;	
		return this;	
	}
	public String getAdPosition(){
		return gravity;
	}
	public PrepareAdOptions setIsFullScreen(boolean fscreen){
	    isFullScreen = fscreen;	
		return this;	
	}
	public boolean getIsFullScreen(){
		return isFullScreen;
	}

}
