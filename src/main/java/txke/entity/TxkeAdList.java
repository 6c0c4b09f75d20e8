/*
 * Holds a list of ads and an integer position, both exposed through plain getters and setters.
 */
package txke.entity;

import java.util.ArrayList;
import java.util.List;

public class TxkeAdList {
	
	private ArrayList<TxkeAd> Ads;
	private int adPos;

	public int getAdPos() {
		return adPos;
	}

	public void setAdPos(int adPos) {
		this.adPos = adPos;
	}

	public List<TxkeAd> getAds() {
		return Ads;
	}

	public void setAds(ArrayList<TxkeAd> iAd) {
		Ads = iAd;
	}

}
