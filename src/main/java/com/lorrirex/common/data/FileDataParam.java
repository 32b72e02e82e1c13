/*
 * Request param whose body is a FileBody describing one data packet of a file: identifiers, type,
 * size, security level, packet count and index, and content. The outer setters forward into the
 * FileBody installed by the constructor, so they depend on bodyData still being that object.
 * toString builds a plain text envelope around DataParam's JSON.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FileDataParam extends DataParam {

	private static final long serialVersionUID = -6998688996310417776L;

	/**
	 * The superclass constructor has already copied the session values from DataManager; this
	 * installs the FileBody that each setter below casts to.
	 */
	public FileDataParam() {
		FileBody fileBody = new FileBody();
		setBodyData(fileBody);
	}

	/**
	 * The cast depends on bodyData still being a FileBody; setBodyData is protected, so only
	 * subclasses or code in this package can replace it.
	 */
	public void setCompressType(String compressType) {
		((FileBody) getBodyData()).setCompressType(compressType);
	}

	public void setContent(String content) {
		((FileBody) getBodyData()).setContent(content);
	}

	public void setDataPacketCount(String dataPacketCount) {
		((FileBody) getBodyData()).setDataPacketCount(dataPacketCount);
	}

	public void setDataPacketCurrent(String dataPacketCurrent) {
		((FileBody) getBodyData()).setDataPacketCurrent(dataPacketCurrent);
	}

	public void setFileSecurityLevel(String fileSecurityLevel) {
		((FileBody) getBodyData()).setFileSecurityLevel(fileSecurityLevel);
	}

	public void setFileSize(String fileSize) {
		((FileBody) getBodyData()).setFileSize(fileSize);
	}

	public void setFileType(String fileType) {
		((FileBody) getBodyData()).setFileType(fileType);
	}

	public void setGuid(String guid) {
		((FileBody) getBodyData()).setGuid(guid);
	}

	public void setModuleCode(String moduleCode) {
		((FileBody) getBodyData()).setModuleCode(moduleCode);
	}

	/**
	 * Builds the envelope text by hand. The cipher type goes in as its numeric value in quotes,
	 * and data is the JSON from DataParam.toString(), so nothing here is encrypted or URL-encoded.
	 */
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer("{");
		stringBuffer.append("\"protocolvesion\":\"").append(getProtocolVesion())
				.append("\"").append(",\"encrytype\":\"")
				.append(getCipherType().value()).append("\"")
				.append(",\"data\":").append(super.toString()).append("}");
		return stringBuffer.toString();
	}

	/**
	 * Non-static inner class, so each FileBody belongs to a FileDataParam instance. Getters carry
	 * the lower-case wire names; guid and content keep their default names.
	 */
	class FileBody extends BodyData {

		private static final long serialVersionUID = -6435302000906704490L;

		String guid = "";
		String compressType = "";
		String moduleCode = "";
		String fileType = "";
		String fileSize = "";
		String fileSecurityLevel = "";
		/**
		 * Packet count and current index are held as strings, so they serialize as JSON strings
		 * rather than numbers.
		 */
		String dataPacketCount = "";
		String dataPacketCurrent = "";
		/**
		 * Every field starts empty, so unset values serialize as "" rather than null.
		 */
		String content = "";

		FileBody() {
		}

		@JsonProperty("compresstype")
		public String getCompressType() {
			return compressType;
		}

		public String getContent() {
			return content;
		}

		@JsonProperty("datapacketcount")
		public String getDataPacketCount() {
			return dataPacketCount;
		}

		@JsonProperty("datapacketcurrent")
		public String getDataPacketCurrent() {
			return dataPacketCurrent;
		}

		@JsonProperty("fileseculevel")
		public String getFileSecurityLevel() {
			return fileSecurityLevel;
		}

		@JsonProperty("filesize")
		public String getFileSize() {
			return fileSize;
		}

		@JsonProperty("filetype")
		public String getFileType() {
			return fileType;
		}

		public String getGuid() {
			return guid;
		}

		@JsonProperty("modulecode")
		public String getModuleCode() {
			return moduleCode;
		}

		public void setCompressType(String compressType) {
			this.compressType = compressType;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setDataPacketCount(String dataPacketCount) {
			this.dataPacketCount = dataPacketCount;
		}

		public void setDataPacketCurrent(String dataPacketCurrent) {
			this.dataPacketCurrent = dataPacketCurrent;
		}

		public void setFileSecurityLevel(String fileSecurityLevel) {
			this.fileSecurityLevel = fileSecurityLevel;
		}

		public void setFileSize(String fileSize) {
			this.fileSize = fileSize;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}

		public void setModuleCode(String moduleCode) {
			this.moduleCode = moduleCode;
		}

	}
}
