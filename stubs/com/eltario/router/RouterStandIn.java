/*
 * 路由服务器的替身（stubs/）：应用的各项服务都请求路由服务器
 * http://ROUTER_IP:ROUTER_PORT/LYAPPServer/WSDLServices，它无法获得，这里是一个小的可用替身。
 * JDK 的 com.sun.net.httpserver 在 127.0.0.1 上按服务码/功能码分派请求，
 * 应答由请求和 router-data.json 中的记录算出；另有登录应答所给出的文件下载、上传服务。
 * 启动：main 方法，参数为端口；测试中 new RouterStandIn(0).start()。
 */
package com.eltario.router;

import com.eltario.router.RouterPacket.Answer;
import com.eltario.router.RouterPacket.Refused;
import com.eltario.router.RouterPacket.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 路由服务器替身。请求由 HttpServer 的一个分派线程逐个处理，所以记录和会话不需要加锁。
 */
public final class RouterStandIn {

	public static final String ROUTER_PATH = "/LYAPPServer/WSDLServices";
	public static final String DOWNLOAD_PATH = "/LYAPPServer/FileDownloadServices";
	public static final String UPLOAD_PATH = "/LYAPPServer/FileUploadServices";
	/** 路由层错误码：没有该服务、服务出错 */
	static final String NO_SERVICE = "10040002";
	static final String SERVICE_FAILED = "10040003";

	/**
	 * 一个服务：由请求算出应答
	 */
	interface Service {
		Answer serve(Request request) throws Exception;
	}

	private final HttpServer server;
	private final RouterPacket packet;
	/** "服务码/功能码" → 服务 */
	private final Map<String, Service> services = new HashMap<String, Service>();

	public RouterStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		RouterRecords records = RouterRecords.load();
		RouterSessions sessions = new RouterSessions(
				Long.parseLong(records.setting("sessionTimeoutMinutes")) * 60 * 1000);
		packet = new RouterPacket(sessions);

		StartServices start = new StartServices(records, sessions, getUrl(DOWNLOAD_PATH), getUrl(UPLOAD_PATH));
		services.put("2001/20010001", start::login);
		services.put("2001/20010012", start::customerCarInfo);
		services.put("2001/20010009", start::dealers);
		services.put("2001/20010051", start::cities);
		services.put("2001/20010066", start::violationCities);
		services.put("1006/10060001", start::relogin);
		services.put("1006/10060003", start::fileServiceUrls);
		services.put("1005/10050001", start::updateInfo);
		services.put("1011/10110001", start::pullMessages);
		new AccountServices(records, sessions).register(services);
		new DealerBookingServices(records, sessions).register(services);
		new CarCareServices(records, sessions).register(services);
		new RentalServices(records, sessions).register(services);
		new PileInsureServices(records, sessions).register(services);
		new CarwingsServices(records, sessions).register(services);

		FileServices files = new FileServices(records);
		server.createContext(ROUTER_PATH, exchange -> handle(exchange, this::route));
		server.createContext(DOWNLOAD_PATH, exchange -> handle(exchange, files::download));
		server.createContext(UPLOAD_PATH, exchange -> handle(exchange, files::upload));
	}

	private Answer route(Request request) throws Exception {
		Service service = services.get(request.code());
		if (service == null) {
			return Answer.refused(NO_SERVICE, "没有该服务: " + request.code());
		}
		return service.serve(request);
	}

	private void handle(HttpExchange exchange, Service service) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Request request = null;
		Answer answer;
		try {
			request = packet.read(form);
			answer = service.serve(request);
		} catch (Refused e) {
			answer = Answer.refused(e.code, e.getMessage());
		} catch (Exception e) {
			answer = Answer.refused(SERVICE_FAILED, "服务出错: " + e);
		}
		byte[] bytes;
		try {
			bytes = packet.write(request, answer).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * 替身上某个路径的地址，如 getUrl(ROUTER_PATH)
	 */
	public String getUrl(String path) {
		return "http://127.0.0.1:" + getPort() + path;
	}

	public static void main(String[] args) throws IOException {
		RouterStandIn standIn = new RouterStandIn(Integer.parseInt(args[0]));
		standIn.start();
		System.out.println("路由服务器替身: " + standIn.getUrl(ROUTER_PATH));
	}
}
