/*
 * A plain stand-in for the wrapper server, not the real one. It lets the portal of the game
 * (com.lannolor.wrapper.WrapperController) be run on this machine: a JDK HTTP server on the
 * loopback address that answers the requests the controller sends, from a small static
 * configuration, a few news, two leaderboards and an in-memory table of users.
 * It is no part of the game and stays out of the MIDlet JAR.
 *
 * Start: java -cp <classes> wrapperserver.WrapperServer [port]   (default 8765, as in the JAD's
 * Wrapper-URL). The controller POSTs application/x-www-form-urlencoded values (always "lang")
 * to these paths and reads XML:
 *   /config       mcc, mnc, gp (games played), st (the last session's event log)
 *                 -> <w> country (as Country.toXml writes it), vendors (Vendor.toXml), links
 *                    <u n="update|games|home|facebook|twitter" h="address"/> </w>
 *   /news         -> <ns><n t="title" im="base64 PNG">text</n>...</ns>
 *   /leaderboard  board (1 campaign, 2 survival), nick, login
 *                 -> <lb t="title" h="row"><r k="rank" n="name" s="score"/>...</lb>
 *                    h: the row where the player's part begins (after the top five, when the
 *                    player is further down), else the player's row
 *   /signin       login, password, nick, remember -> <u n="nick"/> or <e>reason</e>
 *                 (an unknown login is registered with its password and nick)
 *   /update, /games, /home, /facebook, /twitter  -> a plain HTML page (the links' target)
 */
package wrapperserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class WrapperServer implements HttpHandler {

	static final int DEFAULT_PORT = 8765;

	private static final String[] LINKS = {"update", "games", "home", "facebook", "twitter"};

	private static final String[][] NEWS = {
		{"Fantasy Defense is out", "Defend your castle against orcs, skeletons and demons across "
			+ "three worlds: grass, ice and lava. Twenty-one campaign levels wait for you."},
		{"Survival mode", "How long can your castle stand? Survival sends endless waves on three "
			+ "roads. Send your score and climb the survival leaderboard."},
		{"Gem packs", "Gems unlock secret defenders, elixirs and castle upgrades. Four packs are on "
			+ "offer in the Billing menu."}
	};

	private static final Color[] NEWS_COLORS = {new Color(0x2E7D32), new Color(0x1565C0), new Color(0xC62828)};

	/** board -> name -> score */
	private final Map<Integer, Map<String, Integer>> boards = new HashMap<Integer, Map<String, Integer>>();
	/** login -> {password, nick} */
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	private final String base;
	private final String[] newsImages = new String[NEWS.length];

	WrapperServer(String base) throws IOException {
		this.base = base;
		users.put("knight", new String[]{"castle", "SirLancelot"});

		Map<String, Integer> campaign = new HashMap<String, Integer>();
		Map<String, Integer> survival = new HashMap<String, Integer>();
		String[] names = {"Morgana", "Ragnar", "Elowen", "Thorin", "Isolde", "Gawain", "Brienne",
			"Cedric", "Rowena", "Percival", "Ysolde", "Bors"};
		for (int i = 0; i < names.length; i++) {
			campaign.put(names[i], 98000 - i * 6500);
			survival.put(names[(i + 5) % names.length], 64000 - i * 4700);
		}
		campaign.put("SirLancelot", 21000);
		survival.put("SirLancelot", 9000);
		boards.put(1, campaign);
		boards.put(2, survival);

		for (int i = 0; i < NEWS.length; i++) newsImages[i] = newsImage(NEWS_COLORS[i]);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new WrapperServer("http://127.0.0.1:" + port + "/"));
		server.start();
		System.out.println("wrapper server stand-in on http://127.0.0.1:" + port + "/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> values = values(exchange);
		String answer;
		String type = "text/xml; charset=utf-8";
		if (path.equals("config")) {
			System.out.println("config: lang=" + values.get("lang") + " mcc=" + values.get("mcc") + " mnc="
					+ values.get("mnc") + " games played=" + values.get("gp") + " last session=" + values.get("st"));
			answer = config();
		} else if (path.equals("news")) {
			answer = news();
		} else if (path.equals("leaderboard")) {
			answer = leaderboard(parseInt(values.get("board")), values.get("nick"));
		} else if (path.equals("signin")) {
			answer = signIn(value(values, "login"), value(values, "password"), value(values, "nick"));
		} else if (indexOf(LINKS, path) >= 0) {
			type = "text/html; charset=utf-8";
			answer = "<html><body><h1>Fantasy Defense: " + path + "</h1><p>Stand-in page of the wrapper server.</p></body></html>";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** One country (the ITU test network's MCC 001), one operator, four gem packs, one vendor */
	String config() {
		StringBuilder sb = new StringBuilder("<w>");
		sb.append("<c n=\"Test Network\" curr=\"EUR\" mc=\"001\">");
		sb.append("<o id=\"1\" n=\"Loopback Mobile\" mn=\"01,02\">");
		sb.append("<sm>+10010000001</sm>");
		sb.append(level("s", "9", "FDSCORE", "80800", "0.49"));
		sb.append(level("l", "1", "FDGEMS", "80801", "0.99"));
		sb.append(level("l", "2", "FDGEMS", "80802", "1.99"));
		sb.append(level("l", "3", "FDGEMS", "80803", "3.99"));
		sb.append(level("l", "4", "FDGEMS", "80804", "7.99"));
		sb.append("</o>");
		// ids are the packs' indices in ascending quantity, as the game looks them up
		int[] quantities = {10, 25, 60, 150};
		for (int i = 0; i < quantities.length; i++) {
			sb.append("<vg id=\"").append(i).append("\" l=\"").append(i + 1).append("\" q=\"").append(quantities[i]).append("\"/>");
		}
		sb.append("</c>");
		sb.append("<v n=\"Lannolor\"><g n=\"Fantasy Defense\"/><g n=\"Castle Siege\"/><g n=\"Dragon Keep\"/></v>");
		for (int i = 0; i < LINKS.length; i++) {
			sb.append("<u n=\"").append(LINKS[i]).append("\" h=\"").append(base).append(LINKS[i]).append("\"/>");
		}
		sb.append("</w>");
		return sb.toString();
	}

	private static String level(String tag, String id, String keyword, String shortcode, String price) {
		return "<" + tag + " id=\"" + id + "\" k=\"" + keyword + "\" sc=\"" + shortcode + "\" pr=\"" + price + "\" bt=\"MT\"/>";
	}

	String news() {
		StringBuilder sb = new StringBuilder("<ns>");
		for (int i = 0; i < NEWS.length; i++) {
			sb.append("<n t=\"").append(escape(NEWS[i][0])).append("\" im=\"").append(newsImages[i]).append("\">")
				.append(escape(NEWS[i][1])).append("</n>");
		}
		sb.append("</ns>");
		return sb.toString();
	}

	/** A small PNG: a castle silhouette on a coloured sky, base64 */
	private static String newsImage(Color sky) throws IOException {
		BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(sky);
		g.fillRect(0, 0, 64, 40);
		g.setColor(new Color(0x5D4037));
		g.fillRect(0, 34, 64, 6);
		g.setColor(new Color(0xBDBDBD));
		g.fillRect(14, 16, 36, 18);
		g.fillRect(10, 8, 10, 26);
		g.fillRect(44, 8, 10, 26);
		for (int x = 10; x < 54; x += 4) g.fillRect(x, x < 20 || x >= 44 ? 5 : 13, 2, 3);
		g.setColor(new Color(0x3E2723));
		g.fillRect(28, 24, 8, 10);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	/** Top five, then the player with a neighbour on each side; or the first eight rows when the player is among them */
	synchronized String leaderboard(int board, String nick) {
		if (board != 2) board = 1;
		if (nick == null || nick.length() == 0) nick = "You";
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<String, Integer> e : boards.get(board).entrySet()) rows.add(new Object[]{e.getKey(), e.getValue()});
		if (!boards.get(board).containsKey(nick)) rows.add(new Object[]{nick, 0});
		rows.sort((a, b) -> ((Integer)b[1]).compareTo((Integer)a[1]));
		int player = 0;
		while (!rows.get(player)[0].equals(nick)) player++;

		List<Integer> shown = new ArrayList<Integer>();
		int h;
		if (player < 8) {
			for (int i = 0; i < Math.min(8, rows.size()); i++) shown.add(i);
			h = player;
		} else {
			for (int i = 0; i < 5; i++) shown.add(i);
			int from = player == rows.size() - 1 ? player - 2 : player - 1;
			for (int i = from; i < from + 3; i++) shown.add(i);
			h = 5;
		}
		StringBuilder sb = new StringBuilder("<lb t=\"").append(board == 1 ? "Campaign" : "Survival")
			.append("\" h=\"").append(h).append("\">");
		for (int i : shown) {
			sb.append("<r k=\"").append(i + 1).append("\" n=\"").append(escape((String)rows.get(i)[0]))
				.append("\" s=\"").append(rows.get(i)[1]).append("\"/>");
		}
		sb.append("</lb>");
		return sb.toString();
	}

	/** Signs in; an unknown login is registered. A nick given replaces the stored one. */
	synchronized String signIn(String login, String password, String nick) {
		if (login.length() == 0) return "<e>Enter a login.</e>";
		String[] user = users.get(login);
		if (user == null) {
			if (password.length() == 0) return "<e>Enter a password to register.</e>";
			user = new String[]{password, nick.length() > 0 ? nick : login};
			users.put(login, user);
			System.out.println("signin: registered " + login);
		} else if (!user[0].equals(password)) {
			return "<e>Wrong login or password.</e>";
		} else if (nick.length() > 0) {
			user[1] = nick;
		}
		System.out.println("signin: " + login + " as " + user[1]);
		return "<u n=\"" + escape(user[1]) + "\"/>";
	}

	/** The query's and the body's form values */
	private static Map<String, String> values(HttpExchange exchange) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) decode(query, values);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
		decode(new String(body.toByteArray(), "UTF-8"), values);
		return values;
	}

	private static void decode(String form, Map<String, String> values) throws IOException {
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) values.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static String value(Map<String, String> values, String key) {
		String s = values.get(key);
		return s != null ? s.trim() : "";
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static int indexOf(String[] a, String s) {
		for (int i = 0; i < a.length; i++) if (a[i].equals(s)) return i;
		return -1;
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
