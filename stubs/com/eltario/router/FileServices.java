/*
 * 路由服务器替身（stubs/）的文件下载和上传服务：登录应答和 1006/10060003 给出其地址，
 * 请求是 FileDataParam（com.lorrirex.common.file.http 的 FileDownloadTask、FileUploadTask，FileManager）。
 */
package com.eltario.router;

import static com.eltario.router.RouterRecords.fieldIs;
import static com.eltario.router.RouterRecords.text;

import com.eltario.router.RouterPacket.Answer;
import com.eltario.router.RouterPacket.Request;
import com.lorrirex.common.enums.CompressType;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文件记录在 files 表中（GUID、NAME、FILE_TYPE、MODULE_CODE、CONTENT 为 Base64）；
 * 数据包序号从 1 开始，-1 为取文件大小（下载）或删除（上传），-2 为下载结束
 */
final class FileServices {

	/** 与 FileManager.BLOCK_SIZE 相同 */
	static final int BLOCK_SIZE = 64 * 1024;
	/** 文件服务的错误码（路由层）：文件不存在、数据包序号不对 */
	static final String NO_FILE = "10040011";
	static final String BAD_PACKET = "10040012";

	private final RouterRecords records;
	/** 上传中的文件：guid → 已收到的内容 */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	FileServices(RouterRecords records) {
		this.records = records;
	}

	static byte[] content(Map<String, Object> file) {
		return Base64.getMimeDecoder().decode(text(file, "CONTENT"));
	}

	Answer download(Request request) {
		String guid = request.field("guid");
		int packet = Integer.parseInt(request.field("datapacketcurrent"));
		Map<String, Object> file = records.first("files", fieldIs("GUID", guid));
		if (file == null) {
			return Answer.refused(NO_FILE, "文件不存在: " + guid);
		}
		byte[] content = content(file);
		int count = (content.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		if (packet == -1) {
			result.put("filesize", String.valueOf(content.length));
			result.put("datapacketcount", String.valueOf(count));
		} else if (packet == -2) {
			result.put("guid", guid);
		} else if (packet >= 1 && packet <= count) {
			byte[] block = Arrays.copyOfRange(content, (packet - 1) * BLOCK_SIZE,
					Math.min(packet * BLOCK_SIZE, content.length));
			result.put("content", Base64.getEncoder().encodeToString(block));
			result.put("compresstype", String.valueOf(CompressType.None.value()));
		} else {
			return Answer.refused(BAD_PACKET, "数据包序号超出范围: " + packet + "/" + count);
		}
		return Answer.of(RouterPacket.OK, "", result);
	}

	Answer upload(Request request) {
		String guid = request.field("guid");
		int packet = Integer.parseInt(request.field("datapacketcurrent"));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		if (packet == -1) {
			boolean deleted = records.table("files").removeIf(fieldIs("GUID", guid));
			deleted |= uploads.remove(guid) != null;
			result.put("iscomplete", deleted ? "1" : "0");
			return Answer.of(RouterPacket.OK, "", result);
		}
		// 数据包按序到达；重发的数据包覆盖原来的位置
		byte[] received = uploads.containsKey(guid) ? uploads.get(guid) : new byte[0];
		int offset = (packet - 1) * BLOCK_SIZE;
		if (packet < 1 || offset > received.length) {
			return Answer.refused(BAD_PACKET, "数据包不连续: " + packet + ", 已收到 " + received.length + " 字节");
		}
		byte[] block = Base64.getMimeDecoder().decode(request.field("content"));
		byte[] content = Arrays.copyOf(received, offset + block.length);
		System.arraycopy(block, 0, content, offset, block.length);

		boolean complete = packet == Integer.parseInt(request.field("datapacketcount"));
		if (complete) {
			uploads.remove(guid);
			records.table("files").removeIf(fieldIs("GUID", guid));
			Map<String, Object> file = new LinkedHashMap<String, Object>();
			file.put("GUID", guid);
			// FileTransferItem.getFileExtension() 带着点，如 ".amr"
			String type = request.field("filetype").replaceFirst("^\\.", "");
			file.put("NAME", guid + "." + type);
			file.put("FILE_TYPE", type);
			file.put("MODULE_CODE", request.field("modulecode"));
			file.put("CONTENT", Base64.getEncoder().encodeToString(content));
			records.table("files").add(file);
		} else {
			uploads.put(guid, content);
		}
		result.put("iscomplete", complete ? "1" : "0");
		return Answer.of(RouterPacket.OK, "", result);
	}
}
