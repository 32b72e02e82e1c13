/*
 * Sends single HTTP GET or POST requests to one URL fixed at construction and returns the response
 * body as bytes or as a decoded string. Every public method funnels into the byte-level send,
 * which opens a new connection, writes an optional body, accepts only status 200 and reads the
 * whole response. The string and form overloads convert their input to bytes first and decode the
 * reply with the same charset. send(DataParam) adds a layer on top: a DataBuilder turns the
 * parameter into text and a DataParser turns the reply into a DataResult, both taken from
 * DataManager when the client is built. Checked exceptions such as IOException escape undeclared
 * through sneakyThrow.
 */
package com.lorrirex.common.net.http;

import com.lorrirex.common.data.DataBuilder;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataParam;
import com.lorrirex.common.data.DataParser;
import com.lorrirex.common.data.DataResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

/**
 * <p>Http客户端。</p>
 * <p>完成一个Http Get/Post请求。</p>
 * 
 */
public class HttpClient {
	/**
	 * Charset used by the overloads that take none, both for encoding the request body and for
	 * decoding the response.
	 */
	private static String DEFAULT_CHARSET = "UTF-8";
	
	private static final int DEFAULT_READ_TIMEOUT = 20000;
	/**
	 * Milliseconds, passed to setReadTimeout on each connection; the constructor allows 0, which
	 * HttpURLConnection treats as no timeout.
	 */
	private int mReadTimeout = 0;
	
	private static final int DEFAULT_CONNECT_TIMEOUT = 20000;
	private int mConnectTimeout = 0;
	
	/**
	 * Parsed once here; each request opens a fresh connection from it, so one client can serve
	 * many calls.
	 */
	private URL mUrl;
	/**
	 * Used only by send(DataParam), to turn a DataParam into the request body text.
	 */
	private DataBuilder mDataBuilder;
	private DataParser mDataParser;
	
	/**
	 * 以指定的terminalUrl和默认超时时间来创建一个Http客户端。
	 * 
	 * @param url 地址
	 */
	public HttpClient(String url) {
		this(url, DEFAULT_READ_TIMEOUT, DEFAULT_CONNECT_TIMEOUT);
	}
	
	/**
	 * 以指定的terminalUrl和读取超时时间来创建一个Http客户端，连接超时时间默认。
	 * 
	 * @param url 地址
	 * @param readTimeout 读取超时时间(ms)
	 */
	public HttpClient(String url, int readTimeout) {
		this(url, readTimeout, DEFAULT_CONNECT_TIMEOUT);
	}
	
	/**
	 * 以指定的terminalUrl、读取超时时间和连接超时时间来创建一个Http客户端。
	 * 
	 * @param url 地址
	 * @param readTimeout 读取超时时间(ms)
	 * @param connectTimeout 连接超时时间(ms)
	 */
	public HttpClient(String url, int readTimeout, int connectTimeout) {
		// Negative timeouts are rejected here, when the client is built, rather than later when
		// HttpURLConnection would refuse them on each request.
		if(readTimeout < 0) {
			throw new IllegalArgumentException("readTimeout < 0");
		}
		if(connectTimeout < 0) {
			throw new IllegalArgumentException("connectTimeout < 0");
		}
		try {
			// A malformed URL becomes an IllegalArgumentException, so the constructors throw only
			// unchecked exceptions.
			mUrl = new URL(url);
		} catch(MalformedURLException ex) {
			throw new IllegalArgumentException("url is invalid: " + url, ex);
		}
		mReadTimeout = readTimeout;
		mConnectTimeout = connectTimeout;
		mDataBuilder = DataManager.getInstance().getDataBuilder();
		mDataParser = DataManager.getInstance().getDataParser();
	}
	
	/**
	 * Returns an unconnected connection. Headers must be added here, before connect(). GET is the
	 * default method, so only POST changes it, and setDoOutput is needed before getOutputStream
	 * can be used. A header given twice under the same key keeps the last value.
	 */
	private HttpURLConnection getHttpURLConnection(boolean post, Map<String, String> header) throws IOException {
		HttpURLConnection urlConnection = (HttpURLConnection)mUrl.openConnection();
		
		urlConnection.setDoInput(true);
		urlConnection.setConnectTimeout(mConnectTimeout);
		urlConnection.setReadTimeout(mReadTimeout);
		urlConnection.setUseCaches(false);
		if(post) {
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
		}
		if(header != null && !header.isEmpty()) {
			for(Map.Entry<String, String> param : header.entrySet()) {
				urlConnection.setRequestProperty(param.getKey(), param.getValue());
			}
		}
		return urlConnection;
	}
	
	/**
	 * For GET the information argument is ignored and no body is sent. Both getBytes and new
	 * String use charset, so an unknown charset surfaces as the declared
	 * UnsupportedEncodingException.
	 */
	private String send(String information,
			String charset, boolean post, Map<String, String> header) throws UnsupportedEncodingException {
		byte[] json = null;
		if(post && information != null) {
			json = information.getBytes(charset);
		}
		return new String(send(json, post, header), charset);
	}
	
	/**
	 * The pairs are joined as key=value&key=value, so (a,"1"),(b,"x y") becomes "a=1&b=x+y", and
	 * the result is then turned into bytes with charset. This signature declares no exception, so
	 * an encoding error is rethrown through sneakyThrow.
	 */
	private String send(List<NameValuePair> formParams,
			String charset, boolean post, Map<String, String> header) {
		try {
			byte[] params = null;
			if(post && formParams != null) {
				params = URLEncodedUtils.format(formParams, HTTP.ISO_8859_1).getBytes(charset);
			}
			return new String(send(params, post, header), charset);
		} catch(UnsupportedEncodingException ex) {
			throw sneakyThrow(ex);
		}
	}
	
	/**
	 * The finally block disconnects and discards the buffer even on failure. Errors during cleanup
	 * are swallowed so that they cannot replace the exception already being thrown. An empty
	 * response body yields an empty array.
	 */
	private byte[] send(byte[] formParams, boolean post, Map<String, String> header) {
		HttpURLConnection urlConnection = null;
		ByteArrayOutputStream byteArrayOs = null;
		
		try {
			urlConnection = getHttpURLConnection(post, header);
			
			urlConnection.connect();
			
			// A POST with null data sends headers only. The stream is closed before the response
			// code is read, which completes the request.
			if(post && formParams != null) {
				OutputStream os = urlConnection.getOutputStream();
				os.write(formParams);
				os.flush();
				os.close();
			}
			
			int statusCode = urlConnection.getResponseCode();
			// Only exactly 200 counts as success; 201 or 204, for example, raise
			// HttpResponseException carrying the code and message.
			if(statusCode != HttpStatus.SC_OK) {
				throw new HttpResponseException(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
			} else {
			    byteArrayOs = new ByteArrayOutputStream();
			    InputStream is = urlConnection.getInputStream();
			    
				byte[] buffer = new byte[1024 * 4];
				int len = -1;
				while((len = is.read(buffer)) != -1) {
					byteArrayOs.write(buffer, 0, len);
				}
				return byteArrayOs.toByteArray();
			}
		} catch(Throwable ex) {
			// Rethrows the exception unchanged, HttpResponseException included, without wrapping
			// it.
			throw sneakyThrow(ex);
		} finally {
			if(urlConnection != null)
				try {
					urlConnection.disconnect();
				} catch(Exception ex) {}
			if(byteArrayOs != null)
				try {
					byteArrayOs.close();
				} catch(Exception ex) {}
		}
	}
	
	/**
	 * 进行一个HttpGet请求。
	 * 
	 * @return 响应内容
	 */
	public byte[] doGet() {
		return send(null, false, null);
	}
	
	/**
	 * 进行一个HttpGet请求。
	 * 
	 * @param headers 请求Request Header
	 * 
	 * @return 响应内容
	 */
	public byte[] doGet(Map<String, String> headers) {
		return send(null, false, headers);
	}
	
	/**
	 * 进行一个HttpGet请求。
	 * 
	 * @return 响应内容
	 * @throws UnsupportedEncodingException
	 */
	public String doGetOf() throws UnsupportedEncodingException {
		// The cast picks the String overload of send; a bare null would match the String, List and
		// byte[] overloads alike.
		return send((String)null, DEFAULT_CHARSET, false, null);
	}
	
	/**
	 * 进行一个HttpGet请求。
	 * 
	 * @param charset 字符编码
	 * @return 响应内容
	 * @throws UnsupportedEncodingException
	 */
	public String doGetOf(String charset) throws UnsupportedEncodingException {
		return send((String)null, charset, false, null);
	}
	
	/**
	 * 进行一个HttpGet请求。
	 * 
	 * @param charset 字符编码
	 * @param headers 请求Request Header
	 * @return 响应内容
	 * @throws UnsupportedEncodingException
	 */
	public String doGetOf(String charset, Map<String, String> headers) throws UnsupportedEncodingException {
		return send((String)null, charset, false, headers);
	}
	
	/**
	 * 进行一个HttpPost请求。
	 * 
	 * @param json 需要发送的json内容
	 * @return 响应内容
	 * @throws UnsupportedEncodingException
	 */
	public String doPost(String json) throws UnsupportedEncodingException {
		return send(json, DEFAULT_CHARSET, true, null);
	}
	
	/**
	 * 进行一个HttpPost请求。
	 * 
	 * @param json 需要发送的json内容
	 * @param charset 字符编码
	 * @return 响应内容
	 * @throws UnsupportedEncodingException
	 */
	public String doPost(String json, String charset) throws UnsupportedEncodingException {
		return send(json, charset, true, null);
	}
	
	/**
	 * 进行一个HttpPost请求。
	 * 
	 * @param json 需要发送的json内容
	 * @param charset 字符编码
	 * @param headers 请求Request Header
	 * @return 响应内容
	 * @throws UnsupportedEncodingException
	 */
	public String doPost(String json, String charset, Map<String, String> headers) throws UnsupportedEncodingException {
		return send(json, charset, true, headers);
	}
	
	/**
	 * 进行一个HttpPost请求。
	 * 
	 * @param formParams application/x-www-form-urlencoded参数
	 * @return 响应内容
	 */
	public String doPost(List<NameValuePair> formParams) {
		return send(formParams, DEFAULT_CHARSET, true, null);
	}
	
	/**
	 * 进行一个HttpPost请求。
	 * 
	 * @param formParams application/x-www-form-urlencoded参数
	 * @param charset 字符编码
	 * @return 响应内容
	 */
	public String doPost(List<NameValuePair> formParams, String charset) {
		return send(formParams, charset, true, null);
	}
	
	/**
	 * 进行一个HttpPost请求。
	 * 
	 * @param formParams application/x-www-form-urlencoded参数
	 * @param charset 字符编码
	 * @param headers 请求Request Header
	 * @return 响应内容
	 */
	public String doPost(List<NameValuePair> formParams, String charset, Map<String, String> headers) {
		return send(formParams, charset, true, headers);
	}
	
	/**
	 * 进行一个HttpPost请求。
	 * 
	 * @param formParams application/x-www-form-urlencoded参数
	 * @return 响应内容
	 */
	public byte[] doPost(byte[] formParams) {
		// The bytes are posted exactly as given, with no charset conversion and no decoding of the
		// reply.
		return send(formParams, true, null);
	}
	
	/**
	 * 进行一个HttpPost请求。
	 * 
	 * @param formParams application/x-www-form-urlencoded参数
	 * @param headers 请求Request Header
	 * @return 响应内容
	 */
	public byte[] doPost(byte[] formParams, Map<String, String> headers) {
		return send(formParams, true, headers);
	}
	
	/**
	 * 发送一个DataParam RPC到终端。
	 * 
	 * @param dataParam DataParam
	 * 
	 * @return DataResult
	 */
	public DataResult send(DataParam dataParam) {
		// The built request is posted as UTF-8, and the UTF-8 reply is handed to the parser.
		return mDataParser.parseToDataResult(send(mDataBuilder.build(dataParam), DEFAULT_CHARSET, true, null));
	}
	
	/**
	 * 原样抛出异常（包括受检异常），无需在方法签名中声明。
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call site T is inferred as an unchecked type, so the compiler demands no throws
		// clause. Because of erasure the cast does nothing at run time, and the original throwable
		// is thrown as is. The RuntimeException return type lets callers write "throw
		// sneakyThrow(ex)" so that the compiler sees the path end.
		throw (T)thrown;
	}
	
}
