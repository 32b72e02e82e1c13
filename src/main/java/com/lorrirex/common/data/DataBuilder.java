/*
 * Turns a DataParam into one form field named json, holding a URL-encoded JSON envelope with
 * encrytype, protocolversion and data. For CipherType.None, data is the DataParam object itself
 * with bodyString hidden. Otherwise the body is encrypted into bodyString, and the DataParam JSON
 * is then encrypted again with the default cipher. DataParser reverses these steps on responses.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.common.cipher.BaseCipher;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.log.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DataBuilder {

	private static final String TAG = "DataBuilder";

	public List build(DataParam dataParam) {

		String jsonStr = "";
		ObjectMapper objectMapper = JsonUtil.getJsonObjectMapper();
		try {
			boolean isDefault = "1".equals(dataParam.isDefault());
			CipherType cipherType = dataParam.getCipherType();
			Map<String, Object> jsonMap = new HashMap<String, Object>();

			jsonMap.put("encrytype", String.valueOf(dataParam.getCipherType()
					.value()));
			jsonMap.put("protocolversion", dataParam.getProtocolVesion());
			// Unencrypted path: hiding bodyString and naming bodyData "body" lets the DataParam be
			// embedded as an object and serialized together with the outer map.
			if (cipherType == CipherType.None) {
				objectMapper.addMixInAnnotations(DataParam.class,
						BodyStringFilter.class);
				objectMapper
						.setPropertyNamingStrategy(new BodyPropertyNamingStrategy());
				jsonMap.put("data", dataParam);
			} else {
				String bodyJson = objectMapper.writeValueAsString(dataParam
						.getBodyData());
				// isDefault "1" keeps the fixed-key default cipher for the body; any other value
				// switches to the dynamic cipher keyed by DataManager's current dynamicKey for
				// this request's cipher type.
				BaseCipher baseCipher = DataManager.getInstance()
						.getDefaultCipher();
				baseCipher = isDefault ? baseCipher : DataManager.getInstance()
						.getDynamicCipher(cipherType);
				// bodyString has to be set before the DataParam is serialized below. With
				// BodyDataFilter mixed in, it is the only body property written, under the name
				// body.
				dataParam.setBodyString(baseCipher.encrypt(bodyJson));
				objectMapper.addMixInAnnotations(DataParam.class,
						BodyDataFilter.class);
				objectMapper
						.setPropertyNamingStrategy(new BodyPropertyNamingStrategy());
				String dataJson = objectMapper.writeValueAsString(dataParam);
				// The outer data value becomes a ciphertext string, so the receiver has to decrypt
				// it before it can read any field inside.
				jsonMap.put("data",
						DataManager.getInstance().getDefaultCipher()
								.encrypt(dataJson));
			}
			jsonStr = objectMapper.writeValueAsString(jsonMap);
			jsonStr = URLEncoder.encode(jsonStr, DataManager.CHARSET_NAME);
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}

		NameValuePair nameValuePair = new BasicNameValuePair("json", jsonStr);
		List nameValuePairs = new ArrayList();
		nameValuePairs.add(nameValuePair);
		return nameValuePairs;
	}

	/**
	 * Returns the given bytes unchanged.
	 */
	public byte[] build(byte[] dataParam) {
		
		return dataParam;
	}

}
