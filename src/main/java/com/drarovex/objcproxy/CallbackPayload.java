/*
 * Builds the JSON array text that AbstractObjCProxy passes as a selector's arguments.
 */
package com.drarovex.objcproxy;

import com.drarovex.iap.Consts.PurchaseState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The arguments of a selector, in order; absent ones are null.
 */
public class CallbackPayload {

	private final Object[] args;

	public CallbackPayload(String productId) {
		args = new Object[] { productId };
	}

	public CallbackPayload(String developerPayload, PurchaseState state) {
		this(developerPayload, state, null, null);
	}

	public CallbackPayload(String developerPayload, PurchaseState state, String orderId, String signedData) {
		// The state goes in by its enum name, so the engine sees "PURCHASED" rather than an
		// ordinal.
		args = new Object[] { developerPayload, state == null ? null : state.name(), orderId, signedData };
	}

	public String toJSON() {
		JSONArray json = new JSONArray();
		for (Object arg : args) {
			// JSON null keeps every slot in place, e.g. ("p", USER_CANCELED) becomes
			// ["p","USER_CANCELED",null,null].
			json.put(arg == null ? JSONObject.NULL : arg);
		}
		return json.toString();
	}
}
