/*
 * Stand-in for the app's news backend, which cannot be had here. A small HTTP server (JDK only)
 * that does the backend's work from a data file of channels and news (stubs/news-data.txt by
 * default). Every reply is JSON {"result":true,"data":...} or {"result":false,"errorCode":N,
 * "errorMsg":"..."}; every list ends with one extra entry, as the client drops the last entry of
 * each. Images (small PNGs) and videos (made bytes) are sent with Content-Length; a video request
 * with "range: bytes=N-" gets a 206 reply from byte N.
 *
 * Run on its own:  java stubs/server/backend/NewsBackend.java [dataFile] [port]   (defaults: the setting
 * news.data or stubs/news-data.txt, port 80)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Loads a pipe-separated data file once, where a "channel" line gives an id and a name and a
 * "news" line is kept whole as its fields (channel, id, time, video flag, shared URL and title at
 * indexes 1 to 6), then answers HTTP requests from those maps. start builds the backend, clears
 * the shared per-path hit counters and runs the server on a cached thread pool, and stop shuts it
 * down; both are synchronized on the class. handle collapses repeated slashes and counts the path,
 * then picks a reply by regex: channel pages of PAGE_SIZE, one news item with the rest of its
 * channel as related news, search by title substring and time prefix, generated images and videos,
 * or else 404.
 */
public class NewsBackend {

	static final int PAGE_SIZE = 5;
	static final int VIDEO_SIZE = 64 * 1024;

	private static HttpServer server;
	private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

	// channelId -> name, and channelId -> its news in file order
	private final Map<String, String> channels = new LinkedHashMap<>();
	private final Map<String, List<String[]>> news = new LinkedHashMap<>();

	NewsBackend(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\|");
			if (f[0].equals("channel")) {
				channels.put(f[1], f[2]);
				news.put(f[1], new ArrayList<>());
			} else if (f[0].equals("news")) {
				news.get(f[1]).add(f);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 1 ? Integer.parseInt(args[1]) : 80, args.length > 0 ? args[0] : null);
		System.out.println("news backend listening on port " + server.getAddress().getPort());
	}

	public static synchronized void start(int port, String dataFile) throws IOException {
		NewsBackend backend = new NewsBackend(dataFile != null ? dataFile : System.getProperty("news.data", "stubs/news-data.txt"));
		hits.clear();
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			try {
				backend.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** How many requests asked for this path since the server started. */
	public static int hits(String path) {
		AtomicInteger count = hits.get(path);
		return count == null ? 0 : count.get();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
		hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		Matcher m;
		if (path.equals("/getChannel.json")) {
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, String> c : channels.entrySet()) {
				list.append("{\"channelId\":").append(q(c.getKey())).append(",\"channelName\":").append(q(c.getValue()))
						.append(",\"channelUrl\":").append(q(base + "/channel/" + c.getKey() + ".json"))
						.append(",\"channelLogo\":").append(q(base + "/image/logo_" + c.getKey() + ".png")).append("},");
			}
			json(exchange, "[" + list + "{}]");
		} else if ((m = Pattern.compile("/channel/(\\w+?)(?:_(\\d+))?\\.json").matcher(path)).matches()) {
			List<String[]> items = news.get(m.group(1));
			if (items == null) {
				error(exchange, 1001, "频道不存在");
				return;
			}
			int page = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
			json(exchange, page(items, page, PAGE_SIZE, page, base));
		} else if ((m = Pattern.compile("/news/(\\w+)\\.json").matcher(path)).matches()) {
			String[] item = find(m.group(1));
			if (item == null) {
				error(exchange, 1002, "新闻不存在");
				return;
			}
			StringBuilder related = new StringBuilder();
			for (String[] other : news.get(item[1])) {
				if (other != item) {
					related.append(item(other, base, null)).append(',');
				}
			}
			json(exchange, item(item, base, "[" + related + "{}]"));
		} else if (path.equals("/search.aspx")) {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String key = query.getOrDefault("key", ""), date = query.getOrDefault("date", "");
			List<String[]> found = new ArrayList<>();
			for (List<String[]> items : news.values()) {
				for (String[] item : items) {
					if (item[6].contains(key) && item[3].startsWith(date)) {
						found.add(item);
					}
				}
			}
			int page = Integer.parseInt(query.getOrDefault("page", "1"));
			int size = Integer.parseInt(query.getOrDefault("pageSize", "15"));
			json(exchange, page(found, page - 1, size, page, base));
		} else if ((m = Pattern.compile("/image/(\\w+)\\.png").matcher(path)).matches()) {
			send(exchange, 200, "image/png", png(m.group(1).hashCode() & 0xFFFFFF));
		} else if ((m = Pattern.compile("/video/(\\w+)\\.mp4").matcher(path)).matches() && find(m.group(1)) != null) {
			byte[] video = new byte[VIDEO_SIZE];
			for (int i = 0; i < video.length; i++) {
				video[i] = (byte) (i * 31 + m.group(1).hashCode());
			}
			String range = exchange.getRequestHeaders().getFirst("range");
			Matcher r = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
			if (r != null && r.matches()) {
				int from = Math.min(Integer.parseInt(r.group(1)), video.length);
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (video.length - 1) + "/" + video.length);
				send(exchange, 206, "video/mp4", java.util.Arrays.copyOfRange(video, from, video.length));
			} else {
				send(exchange, 200, "video/mp4", video);
			}
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private String[] find(String id) {
		for (List<String[]> items : news.values()) {
			for (String[] item : items) {
				if (item[2].equals(id)) {
					return item;
				}
			}
		}
		return null;
	}

	/** One page ({pageIndex, pageAll, newsList}) of the items; index counts pages from 0. */
	private String page(List<String[]> items, int index, int size, int pageIndex, String base) {
		StringBuilder list = new StringBuilder();
		for (int i = Math.max(index, 0) * size; i < Math.min(items.size(), (Math.max(index, 0) + 1) * size); i++) {
			list.append(item(items.get(i), base, null)).append(',');
		}
		int pageAll = (items.size() + size - 1) / size;
		return "{\"pageIndex\":" + pageIndex + ",\"pageAll\":" + pageAll + ",\"newsList\":[" + list + "{}]}";
	}

	private String item(String[] f, String base, String related) {
		return "{\"id\":" + q(f[2]) + ",\"title\":" + q(f[6]) + ",\"image\":" + q(base + "/image/" + f[2] + ".png")
				+ ",\"time\":" + q(f[3]) + ",\"channelId\":" + q(f[1]) + ",\"language\":\"zh\""
				+ ",\"url\":" + q(base + "/news/" + f[2] + ".json")
				+ ",\"sharedUrl\":" + q(f[5].equals("-") ? "" : f[5])
				+ (f[4].equals("yes") ? ",\"video\":" + q(base + "/video/" + f[2] + ".mp4") : "")
				+ (related != null ? ",\"relateNewsList\":" + related : "") + "}";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void json(HttpExchange exchange, String data) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", ("{\"result\":true,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
	}

	private static void error(HttpExchange exchange, int code, String message) throws IOException {
		String body = "{\"result\":false,\"errorCode\":" + code + ",\"errorMsg\":" + q(message) + "}";
		send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 160x90 PNG of one colour. */
	static byte[] png(int rgb) throws IOException {
		int w = 160, h = 90;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, p = 0; y < h; y++) {
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
				raw[p++] = (byte) (rgb >> 16);
				raw[p++] = (byte) (rgb >> 8);
				raw[p++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

}
