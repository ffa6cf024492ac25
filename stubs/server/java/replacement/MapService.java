package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Replacement for the map web service the app asks (its coordinate conversion and static map), which
 * can't be had here. ag/coord/convert converts a GCJ-02 point (from=2) to BD-09 (to=4) for real and
 * answers x and y Base64-encoded, as the app reads them. staticimage is a stand-in: no map is
 * rendered, it answers a plain PNG and keeps the query it was asked with.
 */
public class MapService {

	private final File png;
	/** The query strings of the static maps asked for, in order */
	public final List<String> staticImages = new ArrayList<String>();

	public MapService(File dir) {
		png = new File(dir, "img/map.png");
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type;
		if (path.endsWith("/ag/coord/convert")) {
			Map<String, String> p = HotelServer.query(ex.getRequestURI().getRawQuery());
			double[] bd = toBd09(Double.parseDouble(p.get("y")), Double.parseDouble(p.get("x")));
			Base64.Encoder b64 = Base64.getEncoder();
			JSONObject reply = HotelServer.status(0, null);
			try {
				reply.put("error", 0).put("x", b64.encodeToString(String.valueOf(bd[1]).getBytes("GBK")))
						.put("y", b64.encodeToString(String.valueOf(bd[0]).getBytes("GBK")));
			} catch (Exception e) {
				reply = HotelServer.status(1, e.toString());
			}
			body = reply.toString().getBytes("GBK");
			type = "application/json; charset=GBK";
		} else {
			synchronized (this) {
				staticImages.add(ex.getRequestURI().getRawQuery());
			}
			body = Files.readAllBytes(png.toPath());
			type = "image/png";
		}
		HotelServer.send(ex, 200, type, body);
	}

	/** GCJ-02 to BD-09: {latitude, longitude}. */
	public static double[] toBd09(double lat, double lng) {
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}
}
