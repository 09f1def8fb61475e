// Stand-in for the restaurant's PHP server, which can't be had: it serves the sample restaurant of a
// data folder (xml/, upload/images/, setting and promotion files, news.html, update/) under
// /belvezo/ and keeps orders and waiter calls in memory. Used by the README start command and the tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers HTTP requests under /belvezo/ with one handler: named endpoints are answered in code,
 * and any other path is served as a file from the data folder only when it stays inside that
 * folder. handle and waiterCalls are synchronized, so the waiter calls, reservations, order lines
 * and id counters are touched by one request at a time. Query and POST form fields are merged into
 * one multi-valued map, and one() gives the first trimmed value, or an empty string when the field
 * is missing. A posted order makes a new reservation id, or keeps the id it names when it updates
 * a known one, and its lines get ids from a separate counter. total() recomputes a reservation's
 * sum from its lines and stores it on the reservation. Any exception becomes a 500 reply carrying
 * the exception text, and the exchange is always closed.
 */
public class RestaurantServer {

	/** One ordered line: Status 0 ordered, 3 preparing, 4 prepared, 5 served. */
	static class Line {
		int id, menuId, count, status;
		String reservation, name;
		double price;
	}

	private final HttpServer http;
	private final Path data;
	private final List<String> calls = new ArrayList<String>();
	private final Map<String, Map<String, String>> reservations = new LinkedHashMap<String, Map<String, String>>();
	private final List<Line> lines = new ArrayList<Line>();
	private int lastReservation, lastLine;

	private RestaurantServer(int port, Path dataDir) throws IOException {
		data = dataDir.toAbsolutePath().normalize();
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/belvezo/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e));
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	public static RestaurantServer start(int port, Path dataDir) throws IOException {
		return new RestaurantServer(port, dataDir);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized List<String> waiterCalls() {
		return new ArrayList<String>(calls);
	}

	public static void main(String[] args) throws IOException {
		RestaurantServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8181,
				Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("Restaurant server stand-in serving " + s.data + " at http://localhost:" + s.port()
				+ "/belvezo/ (type localhost:" + s.port() + " in ServerSetting)");
	}

	private synchronized void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().substring("/belvezo/".length());
		Map<String, List<String>> q = new HashMap<String, List<String>>();
		form(ex.getRequestURI().getRawQuery(), q);
		boolean post = ex.getRequestMethod().equals("POST");
		if (post) {
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
		}
		switch (path) {
		case "get_list_xml.php":
		case "get_list_images.php":
			try (Stream<Path> files = Files.list(data.resolve(path.contains("xml") ? "xml" : "upload/images"))) {
				send(ex, 200, "text/plain", files.map(f -> f.getFileName() + "\n").sorted().collect(Collectors.joining()));
			}
			return;
		case "api/callwaiter.php":
			if (post) {
				String room = one(q, "id");
				if (room.isEmpty()) {
					send(ex, 400, "text/plain", "no room");
					return;
				}
				calls.add(room);
				System.out.println("Waiter called to room " + room);
			}
			send(ex, 200, "text/plain", "OK");
			return;
		case "api/get-tax-and-currency.php":
			String tax = "", currency = "";
			for (Map<String, String> row : rows("xml/setting.xml")) {
				if (row.get("Variable").equals("Tax")) tax = row.get("Value");
				if (row.get("Variable").equals("Currency")) currency = row.get("Value");
			}
			json(ex, "{\"data\":[{\"tax_n_currency\":{\"Variable\":\"Tax\",\"Value\":" + q(tax)
					+ "}},{\"tax_n_currency\":{\"Variable\":\"Currency\",\"Value\":" + q(currency) + "}}]}");
			return;
		case "slider.php":
			StringBuilder page = new StringBuilder("<html><body style=\"margin:0\">");
			for (Map<String, String> p : rows("promotions.xml")) {
				if (p.get("Abbreviation").equals(one(q, "abbreviation"))) {
					page.append("<a href=\"javascript:window.roid.getPromotion(").append(p.get("Id")).append(")\"><img src=\"")
							.append(p.get("Picture")).append("\" height=\"").append(one(q, "height")).append("\"> ")
							.append(p.get("Promote_Text")).append("</a><br>");
				}
			}
			send(ex, 200, "text/html; charset=utf-8", page.append("</body></html>").toString());
			return;
		case "api/get-promotion-detail.php":
			String detail = "";
			for (Map<String, String> p : rows("promotions.xml")) {
				if (p.get("Id").equals(one(q, "Id"))) {
					detail = "{\"Promotion_detail\":{\"Picture\":" + q(p.get("Picture")) + ",\"Item_Id\":" + p.get("Item_Id")
							+ ",\"Item_Name\":" + q(p.get("Item_Name")) + ",\"Promote_Price\":" + p.get("Promote_Price")
							+ ",\"Promote_Text\":" + q(p.get("Promote_Text")) + ",\"Promote_Color\":" + q(p.get("Promote_Color"))
							+ ",\"Coupon_Code\":" + q(p.get("Coupon_Code")) + ",\"Price\":" + p.get("Price") + "}}";
				}
			}
			json(ex, "{\"data\":[" + detail + "]}");
			return;
		case "api/add-reservation.php":
		case "api/update-reservation.php":
			reserve(ex, q, path.contains("update"));
			return;
		case "api/get-orderlist-by-tableid.php":
			List<String> orders = new ArrayList<String>();
			for (Line l : lines) {
				if (reservations.get(l.reservation).get("table_id").equals(one(q, "table_id"))) {
					orders.add("{\"order\":{\"reservation_id\":" + l.reservation + ",\"order_id\":" + l.id + ",\"menu_name\":"
							+ q(l.name) + ",\"price\":" + l.price + ",\"menu_id\":" + l.menuId + ",\"count\":" + l.count
							+ ",\"Status\":" + l.status + "}}");
				}
			}
			json(ex, "{\"data\":[" + String.join(",", orders) + "]}");
			return;
		case "api/update-order-dining.php":
		case "admin/set-status.php":
			Line line = line(one(q, "order_id"));
			String value = one(q, path.contains("status") ? "status" : "quantity");
			if (line == null || !value.matches(path.contains("status") ? "[0345]" : "[1-9]\\d*")) {
				send(ex, 400, "text/plain", "unknown order or bad value");
				return;
			}
			if (path.contains("status")) {
				line.status = Integer.parseInt(value);
			} else {
				line.count = Integer.parseInt(value);
				total(line.reservation);
			}
			json(ex, "{\"success\":1}");
			return;
		case "api/delete-orderlist-by-id.php":
			List<String> ids = List.of(one(q, "orderlistid").split(","));
			lines.removeIf(l -> ids.contains(String.valueOf(l.id)));
			json(ex, "{\"success\":1}");
			return;
		case "api/delete-order-by-id.php":
			reservations.remove(one(q, "orderid"));
			lines.removeIf(l -> !reservations.containsKey(l.reservation));
			json(ex, "{\"success\":1}");
			return;
		case "api/update-totalprice.php":
			String rid = one(q, "reservation_id");
			if (!reservations.containsKey(rid)) {
				send(ex, 404, "text/plain", "unknown reservation");
				return;
			}
			json(ex, "{\"total\":" + total(rid) + "}");
			return;
		case "update/version.json":
			Properties v = new Properties();
			try (java.io.Reader r = Files.newBufferedReader(data.resolve("update/version.properties"))) {
				v.load(r);
			}
			json(ex, "{\"versionCode\":" + Integer.parseInt(v.getProperty("versionCode").trim()) + ",\"versionName\":"
					+ q(v.getProperty("versionName")) + ",\"updateInfo\":" + q(v.getProperty("updateInfo", "")) + ",\"apk\":\"update/app.apk\"}");
			return;
		case "api/check-license.php":
			json(ex, "{\"valid\":false}");
			return;
		default:
			Path file = data.resolve(path).normalize();
			if (!file.startsWith(data) || !Files.isRegularFile(file)) {
				send(ex, 404, "text/plain", "not found: " + path);
				return;
			}
			String type = path.endsWith(".xml") ? "text/xml" : path.endsWith(".png") ? "image/png"
					: path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
			send(ex, 200, type, Files.readAllBytes(file));
		}
	}

	/** Stores the posted order as a new reservation, or adds it to reservation_id's; answers the id. */
	private void reserve(HttpExchange ex, Map<String, List<String>> q, boolean update) throws IOException {
		List<String> menuIds = q.getOrDefault("menu_id", List.of()), names = q.getOrDefault("menu_name", List.of()),
				counts = q.getOrDefault("quantity", List.of()), prices = q.getOrDefault("price", List.of());
		String type = one(q, "order_type");
		if (one(q, "table_id").isEmpty() || menuIds.isEmpty() || names.size() != menuIds.size() || counts.size() != menuIds.size()
				|| prices.size() != menuIds.size() || !List.of("dining", "takeaway", "reservation").contains(type)) {
			send(ex, 400, "text/plain", "table_id, order_type and at least one complete line are needed");
			return;
		}
		List<Line> added = new ArrayList<Line>();
		try {
			for (int i = 0; i < menuIds.size(); i++) {
				Line l = new Line();
				l.menuId = Integer.parseInt(menuIds.get(i));
				l.name = names.get(i);
				l.count = Integer.parseInt(counts.get(i));
				if (l.count < 1) throw new NumberFormatException("quantity " + l.count);
				l.price = Double.parseDouble(prices.get(i));
				added.add(l);
			}
		} catch (NumberFormatException e) {
			send(ex, 400, "text/plain", "bad number: " + e.getMessage());
			return;
		}
		String given = one(q, "reservation_id");
		String id = update && reservations.containsKey(given) ? given : String.valueOf(++lastReservation);
		Map<String, String> r = new HashMap<String, String>();
		for (String field : List.of("table_id", "name", "phone", "comment", "order_type")) {
			r.put(field, one(q, field));
		}
		reservations.put(id, r);
		StringBuilder out = new StringBuilder();
		for (Line l : added) {
			l.id = ++lastLine;
			l.reservation = id;
			lines.add(l);
			out.append("\n  ").append(l.count).append(" x ").append(l.name).append(" (menu ").append(l.menuId).append(") at ").append(l.price);
		}
		System.out.println("Order " + id + " (" + type + ") for table " + r.get("table_id") + ", " + r.get("name") + " " + r.get("phone")
				+ ", comment \"" + r.get("comment") + "\":" + out + "\n  total " + total(id));
		send(ex, 200, "text/plain", id);
	}

	private double total(String reservation) {
		double total = 0;
		for (Line l : lines) {
			if (l.reservation.equals(reservation)) total += l.count * l.price;
		}
		reservations.get(reservation).put("total", String.valueOf(total));
		return total;
	}

	private Line line(String id) {
		for (Line l : lines) {
			if (String.valueOf(l.id).equals(id)) return l;
		}
		return null;
	}

	/** The Table records of an XML file of the data folder, each as its child elements' texts. */
	private List<Map<String, String>> rows(String name) throws Exception {
		NodeList tables = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data.resolve(name).toFile())
				.getElementsByTagName("Table");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < tables.getLength(); i++) {
			Map<String, String> row = new HashMap<String, String>();
			for (Node n = tables.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) row.put(n.getNodeName(), n.getTextContent().trim());
			}
			rows.add(row);
		}
		return rows;
	}

	private static void form(String raw, Map<String, List<String>> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.computeIfAbsent(key, k -> new ArrayList<String>())
					.add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static String one(Map<String, List<String>> q, String key) {
		return q.getOrDefault(key, Collections.singletonList("")).get(0).trim();
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body);
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
