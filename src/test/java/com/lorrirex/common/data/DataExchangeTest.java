/*
 * Checks the request and answer formats handled by DataManager's builder and parser, in plain form
 * and under AES with either the default key or the per-user dynamic key. Requests are built from a
 * login parameter, URL-decoded from the json form field and read back with the shared Jackson
 * mapper. Answers are assembled by hand in the same envelope and fed to the parser. The user id
 * and dynamic key are set on the DataManager singleton before each test.
 */
package com.lorrirex.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.common.app.TestApplication;
import com.lorrirex.common.cipher.BaseCipher;
import com.lorrirex.common.enums.CipherType;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 请求（DataBuilder）与应答（DataParser）的报文：明文、默认密码和动态密码
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DataExchangeTest {

	/**
	 * The business body shared by the plain and ciphered answers; its result object is expected
	 * back as a raw JSON string.
	 */
	private static final String BODY = "{\"error\":\"20010000\",\"errormessage\":\"ok\",\"result\":{\"userid\":\"7\"}}";

	private final ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
	private final DataManager manager = DataManager.getInstance();

	@Before
	public void setUp() {
		manager.setUserId("u1");
		// The dynamic cipher used below depends on this key being set on the singleton before any
		// request or answer is made.
		manager.setDynamicKey("0123456789abcdef");
	}

	/**
	 * isDefault selects the key that encrypts the request body: true means the default cipher and
	 * false the dynamic one, as checked below.
	 */
	private RouterDataParam login(CipherType cipherType, boolean isDefault) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LOGIN", "abc");
		params.put("TYPE", 1);
		RouterDataParam param = new RouterDataParam();
		param.setParams(params);
		param.setDefault(isDefault);
		param.setCipherType(cipherType);
		param.setServerCode("2001");
		param.setFounctionCode("20010001");
		return param;
	}

	/** DataBuilder写出的表单字段json */
	private Map sent(DataParam param) throws Exception {
		// The builder is expected to emit the whole envelope as the first name-value pair, named
		// json and URL-encoded in UTF-8.
		List pairs = manager.getDataBuilder().build(param);
		NameValuePair pair = (NameValuePair) pairs.get(0);
		assertEquals("json", pair.getName());
		return mapper.readValue(URLDecoder.decode(pair.getValue(), "utf-8"), Map.class);
	}

	private void assertLoginBody(Map body) {
		assertEquals("2001", body.get("servercode"));
		assertEquals("20010001", body.get("functioncode"));
		Map params = (Map) body.get("params");
		assertEquals("abc", params.get("LOGIN"));
		assertEquals(1, params.get("TYPE"));
	}

	/**
	 * Wraps data in the answer envelope; encrytype is the cipher type's numeric value as a string,
	 * for example "0" for None and "2" for AES, as the request tests assert.
	 */
	private String answer(CipherType cipherType, Object data) throws Exception {
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("protocolversion", "1.0");
		json.put("encrytype", String.valueOf(cipherType.value()));
		json.put("data", data);
		return URLEncoder.encode(mapper.writeValueAsString(json), "utf-8");
	}

	/**
	 * Encrypts in two layers: the body with the chosen cipher, then the whole data object with the
	 * default cipher, including the isdefault flag that tells the parser which key the body needs.
	 */
	private String cipheredData(BaseCipher bodyCipher, String isDefault) throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("error", "0000");
		data.put("errormassage", "");
		data.put("isdefault", isDefault);
		data.put("body", bodyCipher.encrypt(BODY));
		return manager.getDefaultCipher().encrypt(mapper.writeValueAsString(data));
	}

	@Test
	public void plainRequestCarriesCodesAndParams() throws Exception {
		// With CipherType.None, data and body stay nested JSON objects rather than encrypted
		// strings.
		Map json = sent(login(CipherType.None, true));
		assertEquals("0", json.get("encrytype"));
		assertEquals("1.0", json.get("protocolversion"));
		Map data = (Map) json.get("data");
		assertEquals("u1", data.get("user"));
		assertEquals("1", data.get("isdefault"));
		assertLoginBody((Map) data.get("body"));
	}

	@Test
	public void cipheredRequestUsesDefaultOrDynamicKeyForBody() throws Exception {
		for (boolean isDefault : new boolean[] { true, false }) {
			Map json = sent(login(CipherType.AES, isDefault));
			assertEquals("2", json.get("encrytype"));
			// data总是用默认密码加密
			Map data = mapper.readValue(manager.getDefaultCipher().decrypt((String) json.get("data")), Map.class);
			assertEquals(isDefault ? "1" : "0", data.get("isdefault"));
			BaseCipher bodyCipher = isDefault ? manager.getDefaultCipher() : manager.getDynamicCipher();
			assertLoginBody(mapper.readValue(bodyCipher.decrypt((String) data.get("body")), Map.class));
		}
	}

	@Test
	public void parserReadsPlainAndCipheredAnswers() throws Exception {
		Map<String, Object> plain = new HashMap<String, Object>();
		plain.put("error", "0000");
		plain.put("errormassage", "");
		plain.put("body", mapper.readValue(BODY, Map.class));
		// The three answers are plain, AES with a default-key body, and AES with a dynamic-key
		// body, and each must yield the same business fields.
		String[] answers = {
				answer(CipherType.None, plain),
				answer(CipherType.AES, cipheredData(manager.getDefaultCipher(), "1")),
				answer(CipherType.AES, cipheredData(manager.getDynamicCipher(), "0")) };
		for (String answer : answers) {
			DataResult result = manager.getDataParser().parseToDataResult(answer);
			// The answer itself is the assertion message, so a failure shows which envelope broke.
			assertEquals(answer, "0000", result.getErrorCode());
			assertEquals("20010000", result.getBusinessErrorCode());
			assertEquals("ok", result.getBusinessErrorMessage());
			// The result comes back as serialized JSON text, not as a map.
			assertEquals("{\"userid\":\"7\"}", result.getResult());
		}
		assertEquals(CipherType.None, manager.getDataParser().parseToDataResult(answers[0]).getCipherType());
		assertEquals(CipherType.AES, manager.getDataParser().parseToDataResult(answers[2]).getCipherType());
	}

	@Test
	public void parserReportsBrokenAnswers() throws Exception {
		DataParser parser = manager.getDataParser();

		// Text that cannot be parsed comes back with error -1, and the raw text is kept as the
		// result.
		DataResult notJson = parser.parseToDataResult("not json");
		assertEquals("-1", notJson.getErrorCode());
		assertEquals("not json", notJson.getResult());

		// A data string the default cipher cannot decrypt gives -1, with a message that names
		// data.
		DataResult undecryptable = parser.parseToDataResult(answer(CipherType.AES, "AAAA"));
		assertEquals("-1", undecryptable.getErrorCode());
		assertTrue(undecryptable.getErrorMessage().startsWith("Decrypt 'data' failed"));

		Map<String, Object> noBody = new HashMap<String, Object>();
		noBody.put("error", "0000");
		// A plain answer without body fails with a fixed message.
		DataResult missing = parser.parseToDataResult(answer(CipherType.None, noBody));
		assertEquals("-1", missing.getErrorCode());
		assertEquals("'body' does not exist.", missing.getErrorMessage());

		// body用了错误的密码：动态密码的应答标成默认密码
		DataResult wrongKey = parser.parseToDataResult(answer(CipherType.AES, cipheredData(manager.getDynamicCipher(), "1")));
		// Here data decrypts correctly, so the failure is reported against body, which keeps the
		// two layers apart.
		assertEquals("-1", wrongKey.getErrorCode());
		assertTrue(wrongKey.getErrorMessage().startsWith("Decrypt 'body' failed"));
	}
}
