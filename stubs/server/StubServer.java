/*
 * Replacement for the servers the app calls, which cannot be reached here: the timetable feed
 * and its version and sync answers (www.solat-api.example and the other timetable host names),
 * Google's reverse-geocoding web service (maps.googleapis.com) and Foursquare's venues service
 * (api.foursquare.com, over https with a self-signed certificate made with keytool at start).
 * Names resolve to this machine through stubs/hosts (-Djdk.net.hosts.file).
 *
 * It does the real work from its own small tables: each day's times of the asked month by
 * JAKIM's rule for the zone's coordinates; the nearest known place within 50 km of a position
 * (else no result, as Google answers); the known mosques within 50 km of a position. The
 * published app version and the data sync version are read from
 * STATE_DIR/versions.properties (app_version, sync_version) on every request.
 *
 * Run: java stubs/server/StubServer.java STATE_DIR [HTTP_PORT [HTTPS_PORT]]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** Zone code: latitude, longitude, time zone in hours (one main place of each zone). */
	static final String ZONES = "jhr01 2.45 104.52 8;jhr02 1.4655 103.7578 8;jhr03 2.0251 103.3328 8;jhr04 1.8548 102.9325 8;"
			+ "kdh01 6.1248 100.3678 8;kdh02 5.647 100.4877 8;kdh03 6.25 100.6 8;kdh04 5.6766 100.9172 8;kdh05 5.365 100.5617 8;"
			+ "kdh06 6.35 99.8 8;kdh07 5.79 100.433 8;ktn01 6.1254 102.2381 8;ktn03 4.8823 101.9644 8;mlk01 2.1896 102.2501 8;"
			+ "ngs01 2.4701 102.2302 8;ngs02 2.9333 102.0667 8;ngs03 2.7297 101.9381 8;phg01 2.79 104.17 8;phg02 3.8077 103.326 8;"
			+ "phg03 3.936 102.3626 8;phg04 3.5225 101.9086 8;phg05 3.37 101.79 8;phg06 4.4718 101.3767 8;prk01 4.1979 101.261 8;"
			+ "prk02 4.5975 101.0901 8;prk03 5.1 100.9667 8;prk04 5.55 101.3 8;prk05 4.0259 101.0213 8;prk06 4.85 100.7333 8;"
			+ "prk07 4.8622 100.7936 8;pls01 6.4414 100.1986 8;png01 5.4141 100.3288 8;sbh01 5.8394 118.1172 8;sbh02 5.8939 117.5597 8;"
			+ "sbh03 5.0268 118.327 8;sbh04 4.2448 117.8912 8;sbh05 6.8837 116.8477 8;sbh06 6.075 116.5583 8;sbh07 5.9804 116.0735 8;"
			+ "sbh08 5.3378 116.1602 8;sbh09 5.3473 115.7455 8;swk01 4.75 115.0 8;swk02 4.3995 113.9914 8;swk03 3.1667 113.0333 8;"
			+ "swk04 2.3 111.8167 8;swk05 2.1167 111.5167 8;swk06 1.2333 111.4667 8;swk07 1.1667 110.5667 8;swk08 1.5535 110.3593 8;"
			+ "sgr01 3.0733 101.5185 8;sgr02 3.3394 101.2502 8;sgr03 3.139 101.6869 8;sgr04 3.0449 101.4456 8;trg01 5.3296 103.137 8;"
			+ "trg02 5.8307 102.558 8;trg03 5.07 103.01 8;trg04 4.757 103.415 8;wly02 5.2831 115.2308 8;"
			+ "s01 1.300052 103.849812 8;b01 4.930028 114.949951 8;b02 4.5836 114.2312 8;b03 4.7089 115.0719 8;b04 4.8029 114.6492 8;"
			+ "101 5.55 95.32 7;102 5.18 97.15 7;111 -8.65 115.22 8;121 -2.13 106.12 7;131 -6.12 106.15 7;132 -6.18 106.63 7;"
			+ "141 -3.8 102.27 7;151 0.54 123.06 8;308 -6.18 106.83 7;161 -1.61 103.61 7;171 -6.91 107.61 7;172 -6.6 106.8 7;"
			+ "173 -6.24 106.99 7;181 -6.97 110.42 7;182 -7.57 110.82 7;191 -7.25 112.75 7;192 -7.98 112.63 7;201 -0.03 109.33 7;"
			+ "211 -3.32 114.59 8;221 -2.21 113.92 7;231 -0.5 117.15 8;232 -1.27 116.83 8;241 1.13 104.05 7;242 0.92 104.45 7;"
			+ "251 -5.43 105.26 7;261 -3.7 128.18 9;271 0.79 127.38 9;281 -8.58 116.12 8;291 -10.18 123.6 8;301 -2.53 140.72 9;"
			+ "311 -0.86 134.08 9;321 0.51 101.45 7;331 -2.68 118.89 8;341 -5.15 119.43 8;351 -0.9 119.87 8;361 -3.97 122.51 8;"
			+ "371 1.49 124.84 8;381 -0.95 100.35 7;391 -2.98 104.76 7;401 3.59 98.67 7;411 -7.8 110.36 7";

	/** Place|state as Google names it|country|postal code|latitude|longitude. */
	static final String PLACES = "Kuala Lumpur|Federal Territory of Kuala Lumpur|Malaysia|50450|3.139|101.6869;"
			+ "Putrajaya|Federal Territory of Putrajaya|Malaysia|62000|2.9264|101.6964;"
			+ "Shah Alam|Selangor|Malaysia|40000|3.0733|101.5185;Klang|Selangor|Malaysia|41000|3.0449|101.4456;"
			+ "Johor Bahru|Johor|Malaysia|80000|1.4655|103.7578;Muar|Johor|Malaysia|84000|2.0442|102.5689;"
			+ "George Town|Penang|Malaysia|10000|5.4141|100.3288;Ipoh|Perak|Malaysia|30000|4.5975|101.0901;"
			+ "Kota Bharu|Kelantan|Malaysia|15000|6.1254|102.2381;Kuantan|Pahang|Malaysia|25000|3.8077|103.326;"
			+ "Karak|Pahang|Malaysia|28600|3.4167|102.0333;Kota Kinabalu|Sabah|Malaysia|88000|5.9804|116.0735;"
			+ "Kuching|Sarawak|Malaysia|93000|1.5535|110.3593;Malacca|Malacca|Malaysia|75000|2.1896|102.2501;"
			+ "Seremban|Negeri Sembilan|Malaysia|70000|2.7297|101.9381;Alor Setar|Kedah|Malaysia|05000|6.1248|100.3678;"
			+ "Kangar|Perlis|Malaysia|01000|6.4414|100.1986;Kuala Terengganu|Terengganu|Malaysia|20000|5.3296|103.137;"
			+ "Labuan|Federal Territory of Labuan|Malaysia|87000|5.2831|115.2308;"
			+ "Singapore|Singapore|Singapore|179097|1.300052|103.849812;"
			+ "Bandar Seri Begawan|Brunei-Muara|Brunei|BS8811|4.930028|114.949951;"
			+ "Kuala Belait|Belait|Brunei|KA1131|4.5836|114.2312;"
			+ "Jakarta|Special Capital Region of Jakarta|Indonesia|10110|-6.18|106.83;"
			+ "Bandung|West Java|Indonesia|40111|-6.91|107.61;Surabaya|East Java|Indonesia|60111|-7.25|112.75;"
			+ "London|England|United Kingdom|SW1A|51.5074|-0.1278;Cairo|Cairo Governorate|Egypt|11511|30.0444|31.2357;"
			+ "Mecca|Makkah Province|Saudi Arabia|24231|21.4225|39.8262;New York|New York|United States|10007|40.7128|-74.006;"
			+ "Sydney|New South Wales|Australia|2000|-33.8688|151.2093";

	/** Id|name|city|state|country|latitude|longitude|number of photos. */
	static final String MOSQUES = "4b0587f0f964a520b3a222e3|Masjid Negara|Kuala Lumpur|Wilayah Persekutuan|Malaysia|3.1419|101.6917|7;"
			+ "4b0587f0f964a520b4a222e3|Masjid Jamek Sultan Abdul Samad|Kuala Lumpur|Wilayah Persekutuan|Malaysia|3.1488|101.6958|3;"
			+ "4b0587f0f964a520b5a222e3|Masjid Wilayah Persekutuan|Kuala Lumpur|Wilayah Persekutuan|Malaysia|3.1717|101.6697|2;"
			+ "4b0587f0f964a520b6a222e3|Masjid Putra|Putrajaya|Wilayah Persekutuan|Malaysia|2.936|101.6896|4;"
			+ "4b0587f0f964a520b7a222e3|Masjid Sultan Salahuddin Abdul Aziz Shah|Shah Alam|Selangor|Malaysia|3.0786|101.5205|2;"
			+ "4b0587f0f964a520b8a222e3|Masjid Kapitan Keling|George Town|Pulau Pinang|Malaysia|5.417|100.337|1;"
			+ "4b0587f0f964a520b9a222e3|Masjid Sultan|Singapore|Singapore|Singapore|1.3023|103.859|2;"
			+ "4b0587f0f964a520baa222e3|Masjid Omar Ali Saifuddien|Bandar Seri Begawan|Brunei-Muara|Brunei|4.8895|114.9398|2;"
			+ "4b0587f0f964a520bba222e3|Masjid Istiqlal|Jakarta|Jakarta|Indonesia|-6.1702|106.8311|3";

	static final double NEAR_METRES = 50000;
	static File stateDir;

	public static void main(String[] args) throws Exception {
		stateDir = new File(args.length > 0 ? args[0] : "target/stub-server");
		stateDir.mkdirs();
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
		http.createContext("/", StubServer::handle);
		http.start();

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", StubServer::handle);
		https.start();
		System.out.println("stub server listening on 127.0.0.1:" + httpPort + " and :" + httpsPort);
	}

	/** Makes (once) a self-signed certificate for api.foursquare.com and a trust store holding it. */
	static SSLContext sslContext() throws Exception {
		File keystore = new File(stateDir, "keystore.jks"), truststore = new File(stateDir, "truststore.jks");
		File cert = new File(stateDir, "stub.cer");
		if (!keystore.exists()) {
			keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=api.foursquare.com", "-ext", "SAN=dns:api.foursquare.com",
					"-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit");
			keytool("-exportcert", "-alias", "stub", "-keystore", keystore.getPath(), "-storepass", "changeit",
					"-file", cert.getPath());
			truststore.delete();
			keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
					"-keystore", truststore.getPath(), "-storepass", "changeit");
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		for (String a : args)
			cmd.add(a);
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0)
			throw new IOException("keytool failed: " + cmd);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.endsWith("/esolatjson.php")) {
				String month = timetable(path, q);
				send(ex, month == null ? 404 : 200, "application/json", month == null ? "unknown zone" : month);
			} else if (path.endsWith("/waktusolatliteversion.json")) {
				send(ex, 200, "application/json", version("app_version", "1.0"));
			} else if (path.endsWith("/waktusolatlitesync.php")) {
				send(ex, 200, "application/json", version("sync_version", "1"));
			} else if (path.equals("/maps/api/geocode/json")) {
				send(ex, 200, "application/json", geocode(q.get("latlng")));
			} else if (path.equals("/v2/venues/explore") || path.equals("/v2/venues/search")) {
				// Both paths answer in explore's shape, groups of items each holding a venue, and
				// no credentials or version parameter are checked; Foursquare's search answers
				// with a plain venues list, and its v2 API refuses requests without credentials.
				send(ex, 200, "application/json", venues(q.get("ll")));
			} else if (path.startsWith("/v2/venues/") && path.endsWith("/photos")) {
				send(ex, 200, "application/json", photos(path.split("/")[3], q.get("limit")));
			} else if (path.startsWith("/img/")) {
				// Any /img/ path gets the same kind of 64 by 48 plain PNG, whatever size it names,
				// where Foursquare serves the photo at the size written between prefix and suffix.
				ex.getResponseHeaders().set("Content-Type", "image/png");
				byte[] png = png(path.hashCode());
				ex.sendResponseHeaders(200, png.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(png);
				}
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String version(String key, String fallback) throws IOException {
		Properties p = new Properties();
		File f = new File(stateDir, "versions.properties");
		if (f.exists())
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		return "{\"solat\":[{\"version\":\"" + p.getProperty(key, fallback).trim() + "\"}]}";
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	// ---- timetable ----

	/** The month for a zone of the table, or null for a zone it does not serve. */
	static String timetable(String path, Map<String, String> q) {
		String zone = q.getOrDefault("zon", "").toLowerCase(Locale.ROOT);
		double[] z = null;
		for (String entry : ZONES.split(";")) {
			String[] f = entry.trim().split(" ");
			if (f[0].equals(zone))
				z = new double[] { Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]) };
		}
		if (z == null)
			return null;
		StringBuilder sb = new StringBuilder("{\"solat\":[");
		{
			int year = Integer.parseInt(q.get("tahun")), month = Integer.parseInt(q.get("bulan"));
			boolean malaysia = !path.contains("/singapore/") && !path.contains("/brunei/") && !path.contains("/indonesia/");
			boolean dhuha = path.contains("/brunei/") || path.contains("/indonesia/");
			int days = java.time.YearMonth.of(year, month).lengthOfMonth();
			for (int day = 1; day <= days; day++) {
				double[] t = times(year, month, day, z[0], z[1], z[2]);
				int subuh = minutes(t[0]), syuruk = minutes(t[1]);
				if (day > 1)
					sb.append(',');
				sb.append(String.format(Locale.ROOT, "{\"date\":\"%02d\",\"imsak\":\"%s\",\"subuh\":\"%s\",\"syuruk\":\"%s\",",
						day, clock(subuh - 10), clock(subuh), clock(syuruk)));
				if (dhuha)
					sb.append("\"dhuha\":\"").append(clock(syuruk + 28)).append("\",");
				sb.append(String.format(Locale.ROOT, "\"zohor\":\"%s\",\"asar\":\"%s\",\"maghrib\":\"%s\",",
						clock(minutes(t[2])), clock(minutes(t[3])), clock(minutes(t[4]))));
				if (malaysia)
					sb.append("\"iswak\":\"").append(clock(minutes(t[5]))).append("\",\"direction\":\"")
							.append(direction(z[0], z[1])).append("\"}");
				else
					sb.append("\"isyak\":\"").append(clock(minutes(t[5]))).append("\"}");
			}
		}
		return sb.append("]}").toString();
	}

	static int minutes(double hours) {
		return (int) Math.round(hours * 60);
	}

	/** The feed's forms: "05:42" before noon, "1:10" (12-hour) after. */
	static String clock(int minutes) {
		int h = minutes / 60, m = minutes % 60;
		if (h < 12)
			return String.format(Locale.ROOT, "%02d:%02d", h, m);
		return String.format(Locale.ROOT, "%d:%02d", h > 12 ? h - 12 : h, m);
	}

	static double sin(double d) { return Math.sin(Math.toRadians(d)); }
	static double cos(double d) { return Math.cos(Math.toRadians(d)); }

	/** JAKIM's rule: {subuh (20 degrees), syuruk, zohor, asar (Shafi'i), maghrib, isyak (18 degrees)}. */
	static double[] times(int year, int month, int day, double lat, double lng, double tz) {
		int y = month <= 2 ? year - 1 : year, m = month <= 2 ? month + 12 : month;
		double a = Math.floor(y / 100.0), b = 2 - a + Math.floor(a / 4.0);
		double jd = Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + day + b - 1524.5 - lng / 360.0;
		double d = jd - 2451545.0 + 0.5;
		double g = fix(357.529 + 0.98560028 * d, 360), q = fix(280.459 + 0.98564736 * d, 360);
		double l = fix(q + 1.915 * sin(g) + 0.020 * sin(2 * g), 360), e = 23.439 - 0.00000036 * d;
		double dec = Math.toDegrees(Math.asin(sin(e) * sin(l)));
		double ra = fix(Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))) / 15.0, 24);
		double eqt = q / 15.0 - ra;
		eqt -= 24 * Math.round(eqt / 24);
		double noon = 12 + tz - lng / 15.0 - eqt;
		double asr = -Math.toDegrees(Math.atan2(1, 1 + Math.tan(Math.toRadians(Math.abs(lat - dec)))));
		return new double[] { noon - arc(20, lat, dec), noon - arc(0.833, lat, dec), noon, noon + arc(asr, lat, dec),
				noon + arc(0.833, lat, dec), noon + arc(18, lat, dec) };
	}

	static double fix(double v, double range) {
		v = v - range * Math.floor(v / range);
		return v < 0 ? v + range : v;
	}

	static double arc(double angle, double lat, double dec) {
		return Math.toDegrees(Math.acos((-sin(angle) - sin(lat) * sin(dec)) / (cos(lat) * cos(dec)))) / 15.0;
	}

	/** The qiblah bearing as the feed writes it: "292&#176; 30&#8242; 15&#8243;". */
	static String direction(double lat, double lng) {
		double kLat = 21.4225, kLng = 39.8262, dl = Math.toRadians(kLng - lng);
		double bearing = fix(Math.toDegrees(Math.atan2(Math.sin(dl),
				cos(lat) * Math.tan(Math.toRadians(kLat)) - sin(lat) * Math.cos(dl))), 360);
		int seconds = (int) Math.round(bearing * 3600);
		return String.format(Locale.ROOT, "%d&#176; %d&#8242; %d&#8243;", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	// ---- places and mosques ----

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + cos(lat1) * cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String geocode(String latlng) {
		if (latlng == null || !latlng.contains(","))
			return "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
		double lat = Double.parseDouble(latlng.split(",")[0]), lng = Double.parseDouble(latlng.split(",")[1]);
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String entry : PLACES.split(";")) {
			String[] f = entry.split("\\|");
			double distance = metres(lat, lng, Double.parseDouble(f[4]), Double.parseDouble(f[5]));
			if (distance < bestDistance) {
				bestDistance = distance;
				best = f;
			}
		}
		if (bestDistance > NEAR_METRES)
			return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
		// One result with four components is given; Google's answer usually holds several results,
		// each with more components, a geometry and a place id.
		return "{\"results\":[{\"address_components\":["
				+ component(best[0], "locality") + "," + component(best[1], "administrative_area_level_1") + ","
				+ component(best[2], "country") + "," + component(best[3], "postal_code") + "],\"formatted_address\":"
				+ quote(best[0] + ", " + best[1] + ", " + best[2]) + "}],\"status\":\"OK\"}";
	}

	static String component(String name, String type) {
		return "{\"long_name\":" + quote(name) + ",\"short_name\":" + quote(name) + ",\"types\":[\"" + type
				+ "\",\"political\"]}";
	}

	static String venues(String ll) {
		if (ll == null || !ll.contains(","))
			return "{\"meta\":{\"code\":400,\"errorType\":\"param_error\",\"errorDetail\":\"Must provide parameter ll\"},\"response\":{}}";
		double lat = Double.parseDouble(ll.split(",")[0]), lng = Double.parseDouble(ll.split(",")[1]);
		List<String> items = new ArrayList<>();
		for (String entry : MOSQUES.split(";")) {
			String[] f = entry.split("\\|");
			long distance = Math.round(metres(lat, lng, Double.parseDouble(f[5]), Double.parseDouble(f[6])));
			// The radius parameter that Foursquare's explore takes is ignored: every mosque within
			// 50 km is listed, in table order, with no ranking.
			if (distance > NEAR_METRES)
				continue;
			items.add("{\"venue\":{\"id\":" + quote(f[0]) + ",\"name\":" + quote(f[1]) + ",\"location\":{\"distance\":"
					+ distance + ",\"city\":" + quote(f[2]) + ",\"state\":" + quote(f[3]) + ",\"country\":" + quote(f[4])
					+ ",\"lat\":" + f[5] + ",\"lng\":" + f[6] + "},\"categories\":[{\"id\":\"4bf58dd8d48988d138941735\","
					+ "\"name\":\"Mosque\",\"icon\":{\"prefix\":\"https://api.foursquare.com/img/categories/mosque_\","
					+ "\"suffix\":\".png\"}}],\"photos\":{\"count\":" + f[7] + ",\"groups\":[{\"type\":\"venue\",\"items\":[{"
					+ "\"prefix\":\"https://api.foursquare.com/img/" + f[0] + "/\",\"suffix\":\"/1.png\"}]}]}}}");
		}
		return "{\"meta\":{\"code\":200},\"response\":{\"groups\":[{\"type\":\"Recommended Places\",\"items\":["
				+ String.join(",", items) + "]}]}}";
	}

	static String photos(String venueId, String limit) {
		int count = 0;
		for (String entry : MOSQUES.split(";")) {
			String[] f = entry.split("\\|");
			if (f[0].equals(venueId))
				count = Integer.parseInt(f[7]);
		}
		int max = limit == null ? 100 : Integer.parseInt(limit);
		List<String> items = new ArrayList<>();
		for (int i = 1; i <= Math.min(count, max); i++)
			items.add("{\"id\":\"" + venueId + "-" + i + "\",\"prefix\":\"https://api.foursquare.com/img/" + venueId
					+ "/\",\"suffix\":\"/" + i + ".png\",\"width\":64,\"height\":48}");
		return "{\"meta\":{\"code\":200},\"response\":{\"photos\":{\"count\":" + count + ",\"items\":["
				+ String.join(",", items) + "]}}}";
	}

	/** A small solid picture whose colour follows the asked path. */
	static byte[] png(int seed) throws IOException {
		int w = 64, h = 48;
		byte[] raw = new byte[h * (w * 3 + 1)];
		byte r = (byte) (80 + (seed & 0x7f)), g = (byte) (80 + ((seed >> 8) & 0x7f)), b = (byte) (80 + ((seed >> 16) & 0x7f));
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int i = y * (w * 3 + 1) + 1 + x * 3;
				raw[i] = r;
				raw[i + 1] = g;
				raw[i + 2] = b;
			}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[raw.length + 64];
		int len = deflater.deflate(buf);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", java.util.Arrays.copyOf(buf, len));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
