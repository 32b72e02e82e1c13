/*
 * Decodes a response string into a DataResult: it URL-decodes, reads the outer JSON envelope, then
 * unwraps its data entry either directly or through two decryption layers. Envelope-level status
 * goes to errorCode/errorMessage and status from the inner body goes to
 * businessErrorCode/businessErrorMessage. On a failure the result gets "-1" and the decoded input
 * text. parseToDataResult is the entry point and dispatches on encrytype to noEncryptParse or
 * encryptParse, mirroring how DataBuilder builds requests.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.common.cipher.BaseCipher;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DataParser {

	private static final String TAG = "DataParser";

	/**
	 * Obtained once at construction and reused for every parse.
	 */
	private ObjectMapper mapper = null;

	public DataParser() {
		mapper = JsonUtil.getJsonObjectMapper();
	}

	/**
	 * Encrypted path: data is ciphertext decrypted with the fixed-key cipher for the response's
	 * type. The decrypted JSON supplies isdefault, the error fields and the encrypted body, which
	 * is decrypted with that same cipher or, when isdefault says so, with the dynamic-key cipher.
	 * Each stage stops at its first failure, setting errorCode "-1" and the source data as the
	 * result.
	 */
	private void encryptParse(String sourceData, DataResult result,
			Object dataJson) {
		CipherType cipherType = result.getCipherType();
		Map jsonMap;
		Object bodyStr;
		String bodyData;
		String errorCode;
		String errorMessage;
		String dataStr = dataJson.toString();
		BaseCipher baseCipher = DataManager.getInstance().getDefaultCipher(
				cipherType);
		try {
			dataStr = baseCipher.decrypt(dataStr);
		} catch (Exception e) {
			Logger.e(TAG, "Decrypt 'data' failed: " + dataStr, e);
			result.setErrorCode("-1");
			result.setErrorMessage("Decrypt 'data' failed: " + e.toString());
			result.setResult(sourceData);
			return;
		}
		try {
			jsonMap = mapper.readValue(dataStr, Map.class);
		} catch (Exception e) {
			Logger.e(TAG, "Read 'data' json failed: " + dataStr, e);
			result.setErrorCode("-1");
			result.setErrorMessage("Read 'data' json failed: " + e.toString());
			result.setResult(sourceData);
			return;
		}
		// A missing isdefault counts as default; when present, only the string "1" does. Example:
		// {"isdefault":"0"} switches the body to the dynamic cipher, and so does {"isdefault":1},
		// because the Integer 1 Jackson reads is not equal to "1".
		boolean isDefault = false;
		if (jsonMap.containsKey("isdefault")) {
			if ("1".equals(jsonMap.get("isdefault"))) {
				isDefault = true;
			}
		} else {
			isDefault = true;
		}
		bodyStr = jsonMap.get("body");
		if (!isDefault) {
			baseCipher = DataManager.getInstance()
					.getDynamicCipher(cipherType);
		}
		// A missing error key gives "-1". At this level the message is read from the key
		// errormassage, while inside the body it is read from errormessage.
		errorCode = jsonMap.containsKey("error") ? jsonMap.get("error")
				.toString() : "-1";
		errorMessage = jsonMap.containsKey("errormassage") ? jsonMap.get(
				"errormassage").toString() : "'errormassage' does not exist";
		// Envelope status is recorded before the body checks, so a later failure overwrites it
		// with "-1" while success keeps the server's values.
		result.setErrorCode(errorCode);
		result.setErrorMessage(errorMessage);
		if (bodyStr == null) {
			result.setErrorCode("-1");
			result.setErrorMessage("'body' does not exist.");
			result.setResult(sourceData);
			return;
		} else {
			bodyData = bodyStr.toString();
		}
		try {
			bodyData = baseCipher.decrypt(bodyData);
		} catch (Exception e) {
			Logger.e(TAG, "Decrypt 'body' failed: " + bodyData, e);
			result.setErrorCode("-1");
			result.setErrorMessage("Decrypt 'body' failed: " + e.toString());
			result.setResult(sourceData);
			return;
		}
		try {
			jsonMap = mapper.readValue(bodyData, Map.class);
		} catch (Exception e) {
			Logger.e(TAG, "Read 'body' json failed: " + bodyData, e);
			result.setErrorCode("-1");
			result.setErrorMessage("Read 'body' json failed: " + e.toString());
			result.setResult(sourceData);
			return;
		}
		errorCode = jsonMap.containsKey("error") ? jsonMap.get("error")
				.toString() : "-1";

		errorMessage = jsonMap.containsKey("errormessage") ? jsonMap.get(
				"errormessage").toString() : "'errormessage' does not exist";
		result.setBusinessErrorCode(errorCode);
		result.setBusinessErrorMessage(errorMessage);
		try {
			// The result subtree is written back out as a JSON string; a missing result key gives
			// the text null.
			result.setResult(mapper.writeValueAsString(jsonMap.get("result")));
		} catch (JsonProcessingException e) {
			Logger.e(TAG, "Read 'result' failed.", e);
			result.setBusinessErrorCode("-1");
			result.setBusinessErrorMessage("Read 'result' failed: "
					+ e.toString());
			result.setResult(sourceData);
		}
	}

	/**
	 * Unencrypted path: data must already be a JSON object whose body is a nested object, and the
	 * same envelope and business fields are read without any decryption.
	 */
	private void noEncryptParse(String sourceData, DataResult result,
			Object dataJson) {

		String errorCode;
		String errorMessage;
		Object bodyStr;
		Map jsonMap;
		if (!(dataJson instanceof Map)) {
			result.setErrorCode("-1");
			result.setErrorMessage("'data' format is invalid.");
			result.setResult(sourceData);
			return;
		}
		jsonMap = (Map) dataJson;
		bodyStr = jsonMap.get("body");
		errorCode = jsonMap.containsKey("error") ? jsonMap.get("error")
				.toString() : "-1";
		errorMessage = jsonMap.containsKey("errormassage") ? jsonMap.get(
				"errormassage").toString() : "'errormassage' does not exist";
		result.setErrorCode(errorCode);
		result.setErrorMessage(errorMessage);
		if (bodyStr == null) {
			result.setErrorCode("-1");
			result.setErrorMessage("'body' does not exist.");
			result.setResult(sourceData);
			return;
		} else if (!(bodyStr instanceof Map)) {
			return;
		}
		jsonMap = (Map) bodyStr;
		errorCode = jsonMap.containsKey("error") ? jsonMap.get("error")
				.toString() : "-1";

		errorMessage = jsonMap.containsKey("errormessage") ? jsonMap.get(
				"errormessage").toString() : "'errormessage' does not exist";
		result.setBusinessErrorCode(errorCode);
		result.setBusinessErrorMessage(errorMessage);
		try {
			result.setResult(mapper.writeValueAsString(jsonMap.get("result")));
		} catch (JsonProcessingException e) {
			Logger.e(TAG, "Read 'result' failed.", e);
			result.setBusinessErrorCode("-1");
			result.setBusinessErrorMessage("Read 'result' failed: "
					+ e.toString());
			result.setResult(sourceData);
		}
	}

	/**
	 * Returns the buffer unchanged.
	 */
	public byte[] parseToBuffer(byte[] buffer) {

		return buffer;
	}

	/**
	 * URL decoding, JSON reading and reading protocolversion and encrytype are caught together as
	 * one "Failed to check data" error. Any of these counts: a missing key, a type that is not
	 * numeric, or a type outside the byte range.
	 */
	public DataResult parseToDataResult(String data) {

		String error = null;
		DataResult result = new DataResult();
		Map jsonMap = null;

		try {
			// data is reassigned to its decoded form, so the error paths below return decoded
			// text; if decoding itself fails, the raw input is returned.
			data = URLDecoder.decode(data, DataManager.CHARSET_NAME);
			jsonMap = mapper.readValue(data, Map.class);
			result.setProtocolVesion(jsonMap.get("protocolversion").toString());
			result.setCipherType(CipherType.valueOf(Byte.parseByte(jsonMap.get(
					"encrytype").toString())));
		} catch (Exception e) {
			Logger.e(TAG, "Failed to check data.", e);
			error = "Failed to check data: " + e.toString();
		}

		if (error != null) {
			result.setErrorCode("-1");
			result.setErrorMessage(error);
			result.setResult(data);
			return result;
		}

		if (!jsonMap.containsKey("data")) {
			result.setErrorCode("-1");
			result.setErrorMessage("'data' does not exist.");
			result.setResult(data);
			return result;
		}

		Object dataJson = jsonMap.get("data");
		// Only CipherType.None skips decryption; every other parsed type goes through
		// encryptParse.
		if (result.getCipherType() == CipherType.None) {
			noEncryptParse(data, result, dataJson);
		} else {
			encryptParse(data, result, dataJson);
		}
		return result;
	}

	/**
	 * Decodes, then decrypts the whole string with the global cipher type and fixed key, with no
	 * JSON handling. Decoding and cipher exceptions propagate to the caller instead of being
	 * logged.
	 */
	public String parseToString(String data)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		data = URLDecoder.decode(data, DataManager.CHARSET_NAME);
		BaseCipher baseCipher = DataManager.getInstance().getDefaultCipher();
		return baseCipher.decrypt(data);
	}
}
