/*
 * Parsed response holder filled by DataParser with the protocol version and cipher type from the
 * envelope. errorCode/errorMessage carry envelope-level status and
 * businessErrorCode/businessErrorMessage the status inside the body. result holds the payload as a
 * JSON string, or the response text on failure.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.log.Logger;

import java.io.Serializable;

public class DataResult implements Serializable {

	private static final String TAG = "DataResult";
	private static final long serialVersionUID = -3174078021348223150L;

	private String protocolVesion;
	private CipherType cipherType;
	/**
	 * DataParser sets this to "-1" on any failure it detects itself; otherwise it carries the
	 * server's error value as text.
	 */
	private String errorCode;
	private String errorMessage;
	private String businessErrorCode;
	private String businessErrorMessage;
	/**
	 * Starts as an empty string, so a result never set reads as empty text.
	 */
	private String result = "";

	public String getBusinessErrorCode() {
		return businessErrorCode;
	}

	public String getBusinessErrorMessage() {
		return businessErrorMessage;
	}

	public CipherType getCipherType() {
		return cipherType;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getProtocolVesion() {
		return protocolVesion;
	}

	public String getResult() {
		return result;
	}

	public void setBusinessErrorCode(String businessErrorCode) {
		this.businessErrorCode = businessErrorCode;
	}

	public void setBusinessErrorMessage(String businessErrorMessage) {
		this.businessErrorMessage = businessErrorMessage;
	}

	public void setCipherType(CipherType cipherType) {
		this.cipherType = cipherType;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setProtocolVesion(String protocolVesion) {
		this.protocolVesion = protocolVesion;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Serializes itself with Jackson through its getters. Unlike DataParam, it returns an empty
	 * string, not Object.toString(), when serialization fails.
	 */
	@Override
	public String toString() {
		String jsonString = super.toString();
		try {
			ObjectMapper objectMapper = JsonUtil.getJsonObjectMapper();
			jsonString = objectMapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			Logger.e(TAG, "", e);
			jsonString = "";
		}
		return jsonString;
	}

}
