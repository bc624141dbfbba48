/*
 * Stand-in for the geocode web service that MainActivity.getFromLocation asks, which can't be had
 * here: a small HTTP server that answers GET /maps/api/geocode/json?latlng=LAT,LNG&... with the
 * address that its starter's table gives for that position, and ZERO_RESULTS for any other.
 */
package geocode;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class GeocodeServer {
	private final HttpServer mServer;

	/** The table's keys are "lat,lng" as Java prints the two doubles, such as "25.5,121.25". */
	public GeocodeServer(InetSocketAddress address, Map<String, String> table) throws IOException {
		mServer = HttpServer.create(address, 0);
		mServer.createContext("/maps/api/geocode/json", exchange -> {
			String strAddress = null;
			for (String param : exchange.getRequestURI().getQuery().split("&")) {
				if (param.startsWith("latlng=")) {
					String[] latlng = param.substring("latlng=".length()).split(",");
					strAddress = table.get(Double.parseDouble(latlng[0]) + "," + Double.parseDouble(latlng[1]));
				}
			}
			String body = strAddress == null ? "{\"status\": \"ZERO_RESULTS\", \"results\": []}"
					: "{\"status\": \"OK\", \"results\": [{\"formatted_address\": " + JSONObject.quote(strAddress) + "}]}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}
}
