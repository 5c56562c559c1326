/*
 * Holds the placement id, network ident and provider strings passed to ad listener callbacks. Each
 * field starts as an empty string, and each setter returns the same object so that calls can be
 * chained.
 */
package com.quatadex.coronaads;

public class AdEventResponse {

	public String placementid = "";
	public String networkIdent = "";
	public String provider = "";
	
	
	public String getPlacement() {
		return placementid;
	}
	
	public String getNetworkIdent() {
		return networkIdent;
	}

	public String getProvider() {
		return provider;
	}
	

	public AdEventResponse setPlacement(String placement) {
		placementid = placement;
		
		return this;
	}

	public AdEventResponse setNetworkIdent(String networkIdent) {
		this.networkIdent = networkIdent;
		return this;
	}
	
	public AdEventResponse setProvider(String provider) {
		this.provider = provider;
		
		return this;
	}
}
