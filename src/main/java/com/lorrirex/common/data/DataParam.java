/*
 * Request envelope that is filled from DataManager at construction and serialized by DataBuilder.
 * protocolVesion and cipherType are ignored by Jackson here because DataBuilder writes them into
 * the outer map itself. user, devicetoken, isdefault and one of bodyString or bodyData form the
 * data payload. Subclasses install their own BodyData subclass as the body.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.log.Logger;

import java.io.Serializable;
import java.util.Map;

public class DataParam implements Serializable {

	private static final String TAG = "DataParam";
	private static final long serialVersionUID = -506618299570996348L;
	@JsonIgnore
	private String protocolVesion;
	@JsonIgnore
	private CipherType cipherType;
	private String userId;
	private String deviceToken;
	private String isDefault;
	/**
	 * Starts empty; DataBuilder fills it with the encrypted body JSON for encrypted requests.
	 */
	private String bodyString = "";
	private BodyData bodyData;

	/**
	 * Copies the DataManager's current user id, device token and global cipher type, so later
	 * changes there do not reach this instance. isDefault starts as "0", which selects the dynamic
	 * cipher for the body.
	 */
	public DataParam() {
		DataManager mDatamanager = DataManager.getInstance();
		this.protocolVesion = "1.0";
		this.cipherType = DataManager.CIPHER_TYPE;
		this.userId = mDatamanager.getUserId();
		this.deviceToken = mDatamanager.getDeviceToken();
		this.isDefault = "0";
	}

	public BodyData getBodyData() {
		return bodyData;
	}

	public String getBodyString() {
		return bodyString;
	}

	public CipherType getCipherType() {
		return cipherType;
	}

	@JsonProperty("devicetoken")
	public String getDeviceToken() {
		return deviceToken;
	}

	public String getProtocolVesion() {
		return protocolVesion;
	}

	@JsonProperty("user")
	public String getUserId() {
		return userId;
	}

	/**
	 * The annotation makes Jackson serialize this protected accessor as isdefault even though it
	 * lacks a get prefix. DataBuilder also reads it directly.
	 */
	@JsonProperty("isdefault")
	protected String isDefault() {
		return isDefault;
	}

	protected void setBodyData(BodyData bodyData) {
		this.bodyData = bodyData;
	}

	protected void setBodyString(String bodyString) {
		this.bodyString = bodyString;
	}

	public void setCipherType(CipherType cipherType) {
		this.cipherType = cipherType;
	}

	/**
	 * Stored as the strings "1" or "0" because that is the form written to JSON and compared in
	 * DataBuilder and DataParser.
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault ? "1" : "0";
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setParams(Map<String, Object> value) {

	}

	public void setProtocolVesion(String protocolVesion) {
		this.protocolVesion = protocolVesion;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Serializes with the mapper from JsonUtil and falls back to Object.toString() if Jackson
	 * fails.
	 */
	@Override
	public String toString() {
		String jsonString = super.toString();
		try {
			ObjectMapper objectMapper = JsonUtil.getJsonObjectMapper();
			jsonString = objectMapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			Logger.e(TAG, e);
		}
		return jsonString;
	}

	/**
	 * 请求的业务数据，由子类扩展
	 */
	public class BodyData implements Serializable {

		private static final long serialVersionUID = 7035470166922797899L;

		/**
		 * Protected, so bodies come from DataParam subclasses through their own BodyData
		 * subclasses, as FileDataParam does.
		 */
		protected BodyData() {
		}
	}

}
