// Stand-in for Play billing's Purchase: read from the purchase's JSON as the store sends it.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String developerPayload;

	/**
	 * Unlike IabHelper's Purchase: no item type, no purchase token.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.orderId = o.optString("orderId");
		this.sku = o.optString("productId");
		this.developerPayload = o.optString("developerPayload");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase:" + originalJson;
	}
}
