package scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 
// ScoreServer.java - Stand-in for the online score server (www.scores.example/backend), which can't be had here.
// The game reaches it through the JVM proxy settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
// scoresubmission.asp keeps each submitted entry (in memory and, when a file is given, in that file);
// globalhighscore1.asp answers the game's ten best entries, best first, one line each, joined by "~~".
// Usage: java scores.ScoreServer PORT [FILE]
//

public final class ScoreServer {

	// Entries as {game, name, score, email, country}, in the order they were submitted
	private final List<String[]> entries = new ArrayList<String[]>();

	private final File file;

	public ScoreServer(File file) throws IOException {
		this.file = file;
		if (file != null && file.exists())
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
				entries.add(line.split("\t", -1));
	}

	// Keeps one submitted entry
	public synchronized void submit(Map<String, String> query) throws IOException {
		String[] entry = { value(query, "game"), value(query, "name"), value(query, "score"), value(query, "email"), value(query, "country") };
		entries.add(entry);
		if (file != null) {
			OutputStream out = new FileOutputStream(file, true);
			out.write((String.join("\t", entry) + "\n").getBytes("UTF-8"));
			out.close();
		}
	}

	// The ten best entries of the game, best first, each a line under the No / Name / Score heads, joined by "~~"
	public synchronized String best(String game) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] entry : entries)
			if (entry[0].equals(game))
				list.add(entry);
		list.sort((a, b) -> score(b) - score(a));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.size() && i < 10; i++) {
			String name = list.get(i)[1];
			text.append(i == 0 ? "" : "~~").append(String.format("%-3d%-12s%3d", i + 1, name.length() > 11 ? name.substring(0, 11) : name, score(list.get(i))));
		}
		return text.toString();
	}

	private static int score(String[] entry) {
		return Integer.parseInt(entry[2]);
	}

	private static String value(Map<String, String> query, String key) {
		String value = query.get(key);
		return value == null ? "" : value;
	}

	static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return map;
	}

	public static void main(String[] args) throws IOException {
		final ScoreServer scores = new ScoreServer(args.length > 1 ? new File(args[1]) : null);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/backend/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			String body;
			int status = 200;
			if (path.endsWith("/scoresubmission.asp")) {
				scores.submit(query);
				body = "OK";
			} else if (path.endsWith("/globalhighscore1.asp")) {
				body = scores.best(value(query, "game"));
			} else {
				status = 404;
				body = "";
			}
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("score server stand-in on 127.0.0.1:" + args[0]);
	}
}
