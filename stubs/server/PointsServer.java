// Stand-in for the QQ points server, which is not to be had here: a small HTTP server on this
// machine. GET /upload?qq=NUMBER&points=POINTS checks the upload, adds the points to that QQ
// number's total and prints it (200), or refuses a bad upload (400).
// Start: java stubs/server/PointsServer.java 8765
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class PointsServer
{
	public static final Map<String, Long> totals = new HashMap<>();

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/upload", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
					query.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
			String qq = query.get("qq");
			String points = query.get("points");
			int code = 400;
			String answer = "ERROR: a QQ number is 5 to 13 digits, not starting with 0; points are a whole number, not negative";
			// at most 9 digits of points, so that one upload cannot overflow
			if (qq != null && qq.matches("[1-9][0-9]{4,12}") && points != null && points.matches("[0-9]{1,9}"))
			{
				long total;
				synchronized (totals)
				{
					total = totals.merge(qq, Long.parseLong(points), Long::sum);
				}
				System.out.println("QQ " + qq + ": " + total + " points");
				code = 200;
				answer = "OK " + total;
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		int port = Integer.parseInt(args[0]);
		start(port);
		System.out.println("points server on http://localhost:" + port + "/upload");
	}
}
