/*
 * Sends requests through HttpClient and RouterDataParam to a RouterStandIn started once for the
 * class. The tests check the transport and business codes and the JSON results for login, a wrong
 * engine number, dealer paging, and message pulls encrypted with the dynamic key from login. send
 * builds every request the same way, and login also checks that it succeeded before parsing the
 * user map.
 */
package com.eltario.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.data.RouterDataParam;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.net.http.HttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 经由应用自己的请求路径（HttpClient、RouterDataParam、DataBuilder、DataParser）访问运行中的路由服务器替身
 */
public class RouterStandInTest {

	/**
	 * Shared by every test; started once before the class and stopped after it.
	 */
	private static RouterStandIn standIn;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Built with port 0; tests take the address from getUrl rather than a fixed port.
		standIn = new RouterStandIn(0);
		standIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop();
	}

	/** 与 RouterRequester.sendRequest 相同：默认密钥、不加密 */
	private static DataResult send(String server, String function, Map<String, Object> params,
			CipherType cipherType, boolean isDefault) {
		RouterDataParam dataParam = new RouterDataParam();
		dataParam.setParams(params);
		dataParam.setDefault(isDefault);
		dataParam.setCipherType(cipherType);
		dataParam.setServerCode(server);
		dataParam.setFounctionCode(function);
		// Each call builds a new HttpClient against the router path of the running server.
		return new HttpClient(standIn.getUrl(RouterStandIn.ROUTER_PATH)).send(dataParam);
	}

	private static Map<String, Object> login(String vin, String engineNo) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("VIN", vin);
		params.put("ENGINE_NO", engineNo);
		DataResult result = send("2001", "20010001", params, CipherType.None, true);
		// Both codes are checked before parsing, so a failed login fails here rather than inside
		// the JSON reader.
		assertEquals("0000", result.getErrorCode());
		assertEquals("20010000", result.getBusinessErrorCode());
		// The result string holds a JSON object, which is read into a map.
		return JsonUtil.getJsonObjectMapper().readValue(result.getResult(), Map.class);
	}

	@Test
	public void loginWithVinAndEngineNumber() throws Exception {
		Map<String, Object> user = login("LGBH52E02DY100001", "MR20123456");

		assertEquals("100001", user.get("userid"));
		assertEquals("王先生", user.get("usernickname"));
		// The dynamic key returned by login is 16 characters long.
		assertEquals(16, user.get("dynamickey").toString().length());
		assertEquals("LGBH52E02DY100001", user.get("VIN"));
		assertEquals("王建国", user.get("CUST_NAME"));
		assertEquals("1", user.get("ISMEMBER"));
		assertEquals("鄂A12345", user.get("CAR_LICENSE_NO"));
		// The download service address points back at the same server. UpdateTest clears this
		// address on logout.
		assertEquals(standIn.getUrl(RouterStandIn.DOWNLOAD_PATH), user.get("downloadfileservice"));
		// The engine number is checked but not echoed back.
		assertFalse(user.containsKey("ENGINE_NO"));
	}

	@Test
	public void loginWithWrongEngineNumberFails() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("VIN", "LGBH52E02DY100001");
		params.put("ENGINE_NO", "MR20000000");
		DataResult result = send("2001", "20010001", params, CipherType.None, true);

		assertEquals("0000", result.getErrorCode());
		// A wrong engine number still passes at the transport level, but carries a business error
		// code and message.
		assertEquals("20019001", result.getBusinessErrorCode());
		assertEquals("车辆识别号与发动机号不符", result.getBusinessErrorMessage());
	}

	@Test
	public void dealerPage() throws Exception {
		// InitDlrDownloadTask 的请求：默认密钥、默认加密算法
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CURRENTPAGE", 2);
		params.put("PAGESIZE", 4);
		// Uses the default key with DataManager's cipher type.
		DataResult result = send("2001", "20010009", params, DataManager.CIPHER_TYPE, true);

		assertEquals("0000", result.getErrorCode());
		assertEquals("20010000", result.getBusinessErrorCode());
		List<Map<String, Object>> dealers = JsonUtil.getJsonObjectMapper().readValue(result.getResult(), List.class);
		// Page 2 with a page size of 4 holds only 2 dealers, so it is a short last page.
		assertEquals(2, dealers.size());
		assertEquals("G1203", dealers.get(0).get("DLR_CODE"));
		assertEquals("北京市", dealers.get(1).get("PROVINCE"));

		params.put("CURRENTPAGE", 3);
		// A page past the end returns a JSON string literal, not an empty list.
		assertEquals("\"\"", send("2001", "20010009", params, DataManager.CIPHER_TYPE, true).getResult());
	}

	@Test
	public void cipheredFormWithDynamicKey() throws Exception {
		Map<String, Object> user = login("LGBH52E02DY100001", "MR20123456");
		DataManager dataManager = DataManager.getInstance();
		String userId = dataManager.getUserId();
		// The DataManager singleton is changed below, so its user id and key are saved first for
		// the finally block.
		String dynamicKey = dataManager.getDynamicKey();
		dataManager.setUserId((String) user.get("userid"));
		// Non-default requests use this user id and dynamic key.
		dataManager.setDynamicKey((String) user.get("dynamickey"));
		try {
			// PullMessageProcessor 的请求：动态密钥
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", user.get("userid"));
			params.put("number", "10");
			// isDefault false makes the request use the dynamic key set above.
			DataResult result = send("1011", "10110001", params, DataManager.CIPHER_TYPE, false);

			assertEquals("0000", result.getErrorCode());
			assertEquals("0000", result.getBusinessErrorCode());
			List<String> messages = JsonUtil.getJsonObjectMapper().readValue(result.getResult(), List.class);
			assertEquals(2, messages.size());
			assertTrue(messages.get(0).startsWith("[活动]"));
			// 取过的消息不再返回
			result = send("1011", "10110001", params, DataManager.CIPHER_TYPE, false);
			// A second pull returns an empty JSON array.
			assertEquals("[]", result.getResult());

			// 没有会话的用户：RouterRequester 据 20010001 重新登录
			dataManager.setUserId("999999");
			params = new HashMap<String, Object>();
			params.put("VIN", "LGBH52E02DY100001");
			result = send("2001", "20010012", params, DataManager.CIPHER_TYPE, true);
			// The server answers with business code 20010001 for this user.
			assertEquals("20010001", result.getBusinessErrorCode());
		} finally {
			// Restoring the singleton keeps this test's login from affecting others in the same
			// JVM.
			dataManager.setUserId(userId);
			dataManager.setDynamicKey(dynamicKey);
		}
	}
}
