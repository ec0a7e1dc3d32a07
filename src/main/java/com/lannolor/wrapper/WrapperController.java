/*
 * Runs the portal as a state machine over _screen: show, showMainMenu and popup build each screen
 * through the WrapperMenuProvider, and the three menuAction overloads route its commands by the
 * current screen. Server exchanges go through request, which shows a progress bar, form-encodes
 * the values and POSTs them; each Request is its own HTTP listener, and onResponse drops any
 * answer whose Request is no longer _request, so Back cancels a wait by clearing that field. The
 * stored configuration is parsed at construction and replaced only when a newly fetched one
 * parses; billing and the link items read the country, operator, vendors and links it yields. Each
 * SMS records its kind in _smsKind so that onSmsSent can route the result to the portal screen,
 * the game's listener or both.
 */
package com.lannolor.wrapper;

import com.lannolor.agave.IData;
import com.lannolor.agave.ISMSConnection;
import com.lannolor.agave.J2MESystemFactory;
import com.lannolor.agave.Main;
import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.net.InternetConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.TextField;

import org.kxml.Xml;
import org.kxml.parser.ParseEvent;
import org.kxml.parser.StartTag;
import org.kxml.parser.XmlParser;

/**
 * Drives the portal (game state 26) through the WrapperMenuProvider, talks to the wrapper server
 * (configuration, news, leaderboards, sign-in: POST to the address of the JAD property Wrapper-URL
 * followed by the request's path, answers in XML) and sends the billing SMS.
 *
 * Record store "wraprms": 0 configuration (the server's XML), 1 nick, 2 login, 3 password,
 * 4 remember ("true"/"false"), 5-7 empty, 8 UserStats (the session's event log).
 */
public final class WrapperController {

	/** JAD property holding the server's address, ending with '/' */
	private static final String URL_PROPERTY = "Wrapper-URL";

	static final String STORE = "wraprms";
	private static final int REC_CONFIG = 0;
	private static final int REC_NICK = 1;
	private static final int REC_LOGIN = 2;
	private static final int REC_PASSWORD = 3;
	/**
	 * The record holds String.valueOf of a boolean, so the constructor and onResponse compare it
	 * against "true".
	 */
	private static final int REC_REMEMBER = 4;
	/** records written on first use: 0-8, so that UserStats finds its record 8 */
	private static final int RECORDS = 9;
	static final int REC_STATS = 8;

	/** Portal items; their ids index GameLogic.ICONS_IDS */
	private static final int ITEM_PLAY = 0;
	private static final int ITEM_NEWS = 1;
	private static final int ITEM_LEADERBOARDS = 2;
	private static final int ITEM_RECOMMEND = 3;
	private static final int ITEM_PROFILE = 4;
	private static final int ITEM_MORE_GAMES = 6;
	private static final int ITEM_BILLING = 8;
	private static final int ITEM_HELP = 9;
	/**
	 * The identity list 0-11 makes a main-menu row equal to its item id, which also indexes
	 * ITEM_NAMES and LINKS; ids without a case in open (5, 6, 7, 10, 11) reach its default branch
	 * and use LINKS.
	 */
	private static final int[] ITEMS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
	/**
	 * Also used as the titles of the screens that the items open, e.g. ITEM_NAMES[ITEM_NEWS] on
	 * the news list.
	 */
	private static final String[] ITEM_NAMES = {"Play", "News", "Leaderboards", "Recommend", "Profile",
		"Update", "More games", "Home", "Billing", "Help", "Facebook", "Twitter"};
	/** Names of the configured links (<u n="..." h="..."/>) of the items that open an address */
	private static final String[] LINKS = {null, null, null, null, null,
		"update", "games", "home", null, null, "facebook", "twitter"};

	/** Screens */
	private static final int MAIN = 0;
	/**
	 * _screen holds one of these; WAIT while _request is null means an SMS, not a server answer,
	 * is awaited.
	 */
	private static final int NEWS_LIST = 1;
	private static final int NEWS_ITEM = 2;
	private static final int LEADERBOARD = 3;
	private static final int RECOMMEND = 4;
	private static final int PROFILE = 5;
	private static final int BILLING = 6;
	private static final int HELP = 7;
	/** progress bar: waiting for the server or for an SMS */
	private static final int WAIT = 8;

	/** Server requests; PATHS[type] follows the server's address */
	private static final int REQ_CONFIG = 0;
	private static final int REQ_NEWS = 1;
	private static final int REQ_LEADERBOARD = 2;
	private static final int REQ_SIGN_IN = 3;
	/**
	 * For example, a news request goes to the Wrapper-URL value followed by "news".
	 */
	private static final String[] PATHS = {"config", "news", "leaderboard", "signin"};

	/** SMS kinds */
	private static final int SMS_GAME = 1;
	/**
	 * SMS_GAME results go only to the listener; _smsKind returns to 0 once a result is handled.
	 */
	private static final int SMS_PORTAL = 2;
	private static final int SMS_RECOMMEND = 3;

	/** Names of the form fields, the keys of menuAction's Hashtable */
	private static final String[] PROFILE_FIELDS = {"login", "password", "nick", "remember"};
	/**
	 * Key of the phone number in the recommend form's values.
	 */
	private static final String PHONE_FIELD = "phone";

	/**
	 * deviceProperty tries these in order and takes the first non-empty value; the same holds for
	 * the MCC list.
	 */
	private static final String[] MNC_PROPERTIES = {"com.sonyericsson.net.cmnc", "com.sonyericsson.net.mnc", "phone.mnc", "mnc"};
	private static final String[] MCC_PROPERTIES = {"com.sonyericsson.net.cmcc", "com.sonyericsson.net.mcc", "phone.mcc", "mcc"};

	private static final String TEXT_WELCOME = "Welcome";
	private static final String TEXT_HELLO = "Hello, ";
	private static final String TEXT_CONNECTING = "Connecting";
	private static final String TEXT_SENDING = "Sending SMS";
	private static final String TEXT_NO_CONNECTION = "The server cannot be reached. Please try again later.";
	private static final String TEXT_NOT_AVAILABLE = "Not available yet: the portal has not reached the server.";
	private static final String TEXT_NO_NEWS = "No news.";
	private static final String TEXT_SENT = "The SMS has been sent.";
	private static final String TEXT_NOT_SENT = "The SMS could not be sent.";
	private static final String TEXT_SIGNED_IN = "Signed in as ";
	private static final String TEXT_RECOMMEND = "Enter a friend's phone number and send the recommendation.";
	private static final String TEXT_RECOMMEND_SMS = "Play [G] with me! ";
	/**
	 * Each placeholder is replaced once in show(BILLING): quantity "100", price "1.99" and
	 * currency "EUR" give "100 gems: 1.99 EUR".
	 */
	private static final String TEXT_GOOD = "[Q] gems: [P] [C]";
	private static final String[] PROFILE_LABELS = {"Login", "Password", "Nick", "Remember me"};
	private static final String TEXT_HELP =
		"Play: start the game.\n"
		+ "News: the latest news.\n"
		+ "Leaderboards: the best players of the campaign and of survival, and your rank.\n"
		+ "Recommend: tell a friend about the game by SMS.\n"
		+ "Profile: sign in or register; your nick is used in the game.\n"
		+ "Billing: buy gems by SMS; the price is shown beside each pack.\n"
		+ "Update, More games, Home, Facebook, Twitter: open the page in the browser.";

	/**
	 * Single instance, created on the first getWrapperController call.
	 */
	private static WrapperController _controller;

	private WrapperMenuProvider _provider;
	private WrapperEventListener _listener;

	/**
	 * Command ids match the ids that the menuAction overloads switch on: 101 OK, 103 back, 104
	 * next, 105 previous, 107 send.
	 */
	private final WCommand _ok = new WCommand("OK", 101);
	private final WCommand _back = new WCommand("Back", 103);
	private final WCommand _next = new WCommand("Next", 104);
	private final WCommand _previous = new WCommand("Previous", 105);
	private final WCommand _send = new WCommand("Send", 107);

	private IData _data;
	private String _serverUrl;
	/**
	 * 1 (EN by setLanguage's list) until setLanguage is called.
	 */
	private int _language = 1;

	private String _nick;
	private String _login;
	private String _password;
	private boolean _remember;

	/** configuration */
	private Country _country;
	private Operator _operator;
	private Vector _vendors = new Vector();
	private Hashtable _links = new Hashtable();
	/**
	 * Set only after a server configuration parsed in this run, so start asks the server at most
	 * once per run unless the request fails.
	 */
	private boolean _configFetched;
	/** the previous session's UserStats summary, sent with the configuration request */
	private String _lastSession;

	private int _screen;
	/**
	 * True while a popup covers _screen; the next menuAction of any id just closes it and rebuilds
	 * _screen.
	 */
	private boolean _popup;
	/** request whose answer is awaited, null if none */
	private Request _request;

	/** news: String[]{title, text, base64 image} */
	private Vector _news = new Vector();
	/**
	 * Stays in range because show(NEWS_ITEM) offers Previous only above 0 and Next only below the
	 * last index.
	 */
	private int _newsIndex;

	/** leaderboard shown: board 1 campaign, 2 survival */
	private int _board;
	private String _boardTitle;
	/**
	 * Value of the "h" attribute, passed to the provider with the rows.
	 */
	private int _boardRow;
	private String[] _ranks;
	private String[] _names;
	private String[] _scores;

	/**
	 * Created on the first send and reused; its listener is attached once.
	 */
	private ISMSConnection _sms;
	private int _smsKind;

	/**
	 * Only the send result matters here; received messages are ignored.
	 */
	private final ISMSListener _smsListener = new ISMSListener() {
		public void notifySmsSent(int status) {
			onSmsSent(status);
		}

		public void notifySmsReceived(String message) {
		}
	};

	/** A server request; it takes its own answer */
	private final class Request implements IHttpListener {
		/**
		 * One of the REQ_ constants; onResponse switches on it.
		 */
		final int type;
		/**
		 * The caller's table after request added "lang"; sign-in reads the login, password and
		 * remember values back from it.
		 */
		final Hashtable values;

		Request(int type, Hashtable values) {
			this.type = type;
			this.values = values;
		}

		public void notifyHttpResponse(int status, String response) {
			// The Request passes itself, letting onResponse tell a current answer from a stale
			// one.
			onResponse(this, status, response);
		}

		public void dataDownloaded(int read, int total) {
			// Only the awaited request moves the bar; 512 of 2048 bytes read shows 25.
			if (this == _request) _provider.updateProgressBar(read * 100 / total);
		}
	}


	private WrapperController() {
		_serverUrl = Main.getInstance().getAppProperty(URL_PROPERTY);
		_data = new IData(STORE, (byte) 0);
		// Only an empty store is filled: records 0 to 8 are written in order with empty strings so
		// that every later load finds its record.
		if (_data.isEmpty()) {
			for (int i = 0; i < RECORDS; i++) _data.save("", i);
		}
		_nick = load(REC_NICK);
		_login = load(REC_LOGIN);
		_password = load(REC_PASSWORD);
		// Missing or empty records load as "", which leaves remember off.
		_remember = load(REC_REMEMBER).equals(String.valueOf(true));
		_lastSession = load(REC_STATS);
		// On first use the stored configuration is "", parse returns null and the fields keep
		// their defaults; _configFetched stays false either way, so start still asks the server.
		parseConfig(load(REC_CONFIG));
	}

	public static WrapperController getWrapperController() {
		if (_controller == null) _controller = new WrapperController();
		return _controller;
	}

	public final void setWrapperMenuProvider(WrapperMenuProvider provider) {
		_provider = provider;
	}

	public final void setWrapperEventListener(WrapperEventListener listener) {
		_listener = listener;
	}

	/** Language of the server's answers: 1 EN, 2 DE, 3 IT, 4 ES, 5 AR, 6 FR, 8 PT, 13 RU, 14 PL */
	public final void setLanguage(int language) {
		_language = language;
	}

	/** Shows the portal; the configuration is fetched once a session */
	public final void start() {
		// Already fetched in this run: no second configuration request.
		if (_configFetched) {
			showMainMenu();
			return;
		}
		Hashtable values = new Hashtable();
		String s;
		// MCC and MNC are sent only when the device reports a non-empty value.
		if ((s = deviceProperty(MCC_PROPERTIES)) != null) values.put("mcc", s);
		if ((s = deviceProperty(MNC_PROPERTIES)) != null) values.put("mnc", s);
		// Games played since the last accepted configuration; onResponse resets the count once the
		// server has taken it.
		values.put("gp", String.valueOf(_listener.gamesPlayed()));
		// The previous session's log is sent only while not empty; onResponse clears it after a
		// successful configuration.
		if (_lastSession.length() > 0) values.put("st", _lastSession);
		request(REQ_CONFIG, values);
	}

	/** Ends the session of the event log */
	public static void quit() {
		UserStats.getStats().finishSession();
	}

	//////////////////////////// Commands //////////////////////////////

	/** 102 cancel, 103 back, 104 next, 105 previous; 101 closes a popup */
	public final void menuAction(int id) {
		// Any command first closes an open popup and redraws the screen beneath it.
		if (_popup) {
			_popup = false;
			show(_screen);
			return;
		}
		switch (id) {
			case 102:
			case 103:
				// Clearing _request makes a late answer be ignored by onResponse; Back from a news
				// item returns to the list, from anywhere else to the main menu.
				_request = null;
				show(_screen == NEWS_ITEM ? NEWS_LIST : MAIN);
				break;
			case 104:
			case 105:
				if (_screen == NEWS_ITEM) {
					// Next adds 1 and Previous subtracts 1 to pick the neighbouring item.
					_newsIndex += id == 104 ? 1 : -1;
					show(NEWS_ITEM);
				} else if (_screen == LEADERBOARD) {
					// On the leaderboard, Next loads board 2 and Previous board 1, each by a new
					// server request.
					requestLeaderboard(id == 104 ? 2 : 1);
				}
				break;
			default:
				break;
		}
	}

	/** 101 on a menu: the item marked true is chosen */
	public final void menuAction(int id, boolean[] selected) {
		// Index of the first marked row; with none marked, or a command other than 101, nothing
		// happens.
		int index = 0;
		while (index < selected.length && !selected[index]) index++;
		if (id != 101 || index == selected.length) return;
		switch (_screen) {
			case MAIN:
				open(ITEMS[index]);
				break;
			case NEWS_LIST:
				_newsIndex = index;
				show(NEWS_ITEM);
				break;
			case BILLING:
				// _screen becomes WAIT without a Request, so onSmsSent sees the portal waiting for
				// this SMS.
				_screen = WAIT;
				_provider.createProgressBar(TEXT_SENDING, new WCommand[]{_back});
				// The row index matches getVirtualGoods' sorted order, the same order
				// show(BILLING) lists.
				sendBillingSms(getVirtualGoods()[index].id, _nick, SMS_PORTAL);
				break;
			default:
				break;
		}
	}

	/** 107 on the recommend menu (the phone number), 101 on the user form (login, password, nick, remember) */
	public final void menuAction(int id, Hashtable values) {
		if (_screen == RECOMMEND && id == 107) {
			String url = (String)_links.get("home");
			// The MIDlet-Name property replaces [G], then the configured "home" address is
			// appended when present: a MIDlet named Quest gives "Play Quest with me! " and the
			// address.
			String text = replace(TEXT_RECOMMEND_SMS, "[G]", Main.getInstance().getAppProperty("MIDlet-Name"))
				+ (url != null ? url : "");
			_screen = WAIT;
			_provider.createProgressBar(TEXT_SENDING, new WCommand[]{_back});
			sendSms((String)values.get(PHONE_FIELD), text, SMS_RECOMMEND);
		} else if (_screen == PROFILE && id == 101) {
			// The form values (login, password, nick, remember) are posted as they are, with the
			// language added.
			request(REQ_SIGN_IN, values);
		}
	}

	private void open(int item) {
		switch (item) {
			case ITEM_PLAY:
				_listener.requestContinue();
				break;
			case ITEM_NEWS:
				request(REQ_NEWS, new Hashtable());
				break;
			case ITEM_LEADERBOARDS:
				requestLeaderboard(1);
				break;
			case ITEM_RECOMMEND:
				show(RECOMMEND);
				break;
			case ITEM_PROFILE:
				_screen = PROFILE;
				// The password is prefilled only when remembered; the checkbox gets "true" or
				// "false".
				_provider.createUserForm(ITEM_NAMES[ITEM_PROFILE], PROFILE_LABELS,
						new String[]{_login, _remember ? _password : "", _nick, String.valueOf(_remember)},
						new int[]{TextField.ANY, TextField.PASSWORD, TextField.ANY, Choice.MULTIPLE},
						new WCommand[]{_ok, _back}, PROFILE_FIELDS);
				break;
			case ITEM_BILLING:
				// Billing opens only when the configuration lists at least one virtual good.
				if (getVirtualGoods().length > 0) {
					show(BILLING);
				} else {
					popup(TEXT_NOT_AVAILABLE);
				}
				break;
			case ITEM_HELP:
				show(HELP);
				break;
			default:
				// Item ids reaching here all have a link name; the address comes from the
				// configuration's <u> elements.
				String url = (String)_links.get(LINKS[item]);
				if (url == null) {
					popup(TEXT_NOT_AVAILABLE);
				} else if (_listener.goToURL(url)) {
					// the device opens the address only after the MIDlet has ended
					_listener.requestQuit();
				} else {
					// The address could not be opened: stay in the portal.
					showMainMenu();
				}
				break;
		}
	}

	//////////////////////////// Screens //////////////////////////////

	private void show(int screen) {
		// _screen is set before building so that the next command is routed to this screen.
		_screen = screen;
		switch (screen) {
			case NEWS_LIST:
				String[] titles = new String[_news.size()];
				for (int i = 0; i < titles.length; i++) titles[i] = ((String[])_news.elementAt(i))[0];
				_provider.createListMenu(ITEM_NAMES[ITEM_NEWS], titles, new WCommand[]{_ok, _back});
				break;
			case NEWS_ITEM:
				String[] news = (String[])_news.elementAt(_newsIndex);
				Vector cmds = new Vector();
				if (_newsIndex > 0) cmds.addElement(_previous);
				// Previous and Next are offered only where a neighbouring item exists, keeping
				// _newsIndex in range.
				if (_newsIndex < _news.size() - 1) cmds.addElement(_next);
				cmds.addElement(_back);
				_provider.createTextMenu(news[0], news[1], news[2], commands(cmds));
				break;
			case LEADERBOARD:
				_provider.createLeaderboard(_boardTitle, _boardRow, _ranks, _names, _scores,
						_board == 1 ? new WCommand[]{_next, _back} : new WCommand[]{_previous, _back});
				break;
			case RECOMMEND:
				_provider.createRecommendMenu(ITEM_NAMES[ITEM_RECOMMEND], TEXT_RECOMMEND,
						new WCommand[]{_send, _back}, PHONE_FIELD);
				break;
			case BILLING:
				// Rows follow getVirtualGoods' ascending id order, which menuAction relies on to
				// map a row to a good.
				VirtualGood[] goods = getVirtualGoods();
				String[] items = new String[goods.length];
				for (int i = 0; i < goods.length; i++) {
					items[i] = replace(replace(replace(TEXT_GOOD, "[Q]", goods[i].quantity),
							"[P]", getTariffForVirtualGood(goods[i].id)), "[C]", getCurrency());
				}
				_provider.createListMenu(ITEM_NAMES[ITEM_BILLING], items, new WCommand[]{_ok, _back});
				break;
			case HELP:
				_provider.createTextMenu(ITEM_NAMES[ITEM_HELP], TEXT_HELP, null, new WCommand[]{_back});
				break;
			default:
				// MAIN, WAIT and any other value fall back to the main menu.
				showMainMenu();
				break;
		}
	}

	private void showMainMenu() {
		_screen = MAIN;
		// Any popup is closed here, so callers that want one call popup afterwards.
		_popup = false;
		boolean[] notices = new boolean[ITEMS.length];
		// other games are on offer
		for (int i = 0; i < _vendors.size(); i++) {
			// More games is flagged when any vendor lists at least one game; no other item is ever
			// flagged.
			if (((Vendor)_vendors.elementAt(i)).games.length > 0) notices[ITEM_MORE_GAMES] = true;
		}
		// Greets by nick once one is set, otherwise shows the plain welcome.
		_provider.createMainMenu(_nick.length() > 0 ? TEXT_HELLO + _nick : TEXT_WELCOME, ITEM_NAMES, ITEMS,
				notices, new WCommand[]{_ok});
	}

	private void popup(String text) {
		// _screen is left unchanged, so closing the popup rebuilds the screen beneath it.
		_popup = true;
		_provider.showPopup(text, new WCommand[]{_ok});
	}

	private static WCommand[] commands(Vector v) {
		WCommand[] cmds = new WCommand[v.size()];
		v.copyInto(cmds);
		return cmds;
	}

	//////////////////////////// Server //////////////////////////////

	private void requestLeaderboard(int board) {
		// Kept so that show(LEADERBOARD) offers the commands of this board.
		_board = board;
		Hashtable values = new Hashtable();
		values.put("board", String.valueOf(board));
		values.put("nick", _nick);
		values.put("login", _login);
		request(REQ_LEADERBOARD, values);
	}

	/** POSTs the values (and the language) to the server's address + PATHS[type]; the progress bar shows meanwhile */
	private void request(int type, Hashtable values) {
		// Adds the language to the caller's own table, which the Request then keeps.
		values.put("lang", String.valueOf(_language));
		// Replacing _request makes any earlier pending answer stale.
		_request = new Request(type, values);
		_screen = WAIT;
		_popup = false;
		_provider.createProgressBar(TEXT_CONNECTING, new WCommand[]{_back});

		Hashtable encoded = new Hashtable();
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			// Only values are percent-encoded; keys are used as they are.
			encoded.put(key, urlEncode((String)values.get(key)));
		}
		InternetConnection connection = new InternetConnection(_serverUrl + PATHS[type], 2);
		connection.setListener(_request);
		connection.setProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.send(encoded, null);
	}

	/** status: 1 answered, 2 network error, 3 the server answered an error */
	private void onResponse(Request request, int status, String response) {
		// A stale answer (cancelled or superseded) is dropped without touching the screen.
		if (request != _request) return;
		_request = null;

		if (request.type == REQ_CONFIG) {
			// The answer is stored only when it arrived and parsed; otherwise the configuration
			// already in use is kept.
			if (status == 1 && parseConfig(response)) {
				_data.save(response, REC_CONFIG);
				_configFetched = true;
				// The server now holds the session log and games count, so both start over.
				_lastSession = "";
				_listener.resetGamesPlayed();
			}
			// without the server the stored configuration stays in use
			showMainMenu();
			return;
		}

		// Any status other than 1, or an answer with no elements, counts as a failed connection.
		Vector elements = status == 1 ? parse(response) : null;
		if (elements == null) {
			showMainMenu();
			// The popup follows showMainMenu because showMainMenu clears _popup.
			popup(TEXT_NO_CONNECTION);
			return;
		}
		switch (request.type) {
			case REQ_NEWS:
				// <ns><n t="title" im="base64 image">text</n>...</ns>
				_news.removeAllElements();
				for (int i = 0; i < elements.size(); i++) {
					StartTag t = tag(elements, i);
					if (t.getName().equals("n")) _news.addElement(new String[]{t.getValue("t"), text(elements, i), t.getValue("im")});
				}
				if (_news.isEmpty()) {
					showMainMenu();
					popup(TEXT_NO_NEWS);
				} else {
					show(NEWS_LIST);
				}
				break;
			case REQ_LEADERBOARD:
				// <lb t="title" h="row where the player's part begins"><r k="rank" n="name" s="score"/>...</lb>
				Vector rows = new Vector();
				for (int i = 0; i < elements.size(); i++) {
					StartTag t = tag(elements, i);
					if (t.getName().equals("lb")) {
						_boardTitle = t.getValue("t");
						_boardRow = Integer.parseInt(t.getValue("h"));
					} else if (t.getName().equals("r")) {
						rows.addElement(t);
					}
				}
				// The three arrays are filled in the order the <r> rows arrive.
				_ranks = new String[rows.size()];
				_names = new String[rows.size()];
				_scores = new String[rows.size()];
				for (int i = 0; i < rows.size(); i++) {
					StartTag t = (StartTag)rows.elementAt(i);
					_ranks[i] = t.getValue("k");
					_names[i] = t.getValue("n");
					_scores[i] = t.getValue("s");
				}
				show(LEADERBOARD);
				break;
			case REQ_SIGN_IN:
				// <u n="nick"/> signed in, <e>reason</e> refused
				String nick = null;
				// Used when the answer holds neither a nick nor an <e> reason.
				String error = TEXT_NO_CONNECTION;
				for (int i = 0; i < elements.size(); i++) {
					StartTag t = tag(elements, i);
					if (t.getName().equals("u")) nick = t.getValue("n");
					else if (t.getName().equals("e")) error = text(elements, i);
				}
				if (nick == null) {
					showMainMenu();
					popup(error);
					return;
				}
				// Nothing is stored until the server confirms the sign-in.
				_login = (String)request.values.get(PROFILE_FIELDS[0]);
				_remember = String.valueOf(true).equals(request.values.get(PROFILE_FIELDS[3]));
				_password = _remember ? (String)request.values.get(PROFILE_FIELDS[1]) : "";
				// Login and password are stored only when remembered; otherwise empty strings
				// overwrite them.
				_data.save(_remember ? _login : "", REC_LOGIN);
				_data.save(_password, REC_PASSWORD);
				_data.save(String.valueOf(_remember), REC_REMEMBER);
				// The nick comes from the server's answer, not from the form.
				setNick(nick);
				showMainMenu();
				popup(TEXT_SIGNED_IN + nick);
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the configuration: <w> with the country (Country.toXml), vendors (Vendor.toXml) and
	 * links <u n="name" h="address"/>. The operator is the one whose MNC the device reports, else
	 * the country's first.
	 */
	private boolean parseConfig(String xml) {
		// The elements are walked flat in document order: each <o> becomes the operator that later
		// <sm>, <s> and <l> elements attach to, and each <v> starts the game list that later <g>
		// elements fill.
		Vector elements = parse(xml);
		if (elements == null) return false;

		Country country = null;
		Operator operator = null;
		Operator first = null;
		Vector vendors = new Vector();
		Vector vendorNames = new Vector();
		Vector games = null;
		Hashtable links = new Hashtable();
		for (int i = 0; i < elements.size(); i++) {
			StartTag t = tag(elements, i);
			String name = t.getName();
			if (name.equals("c")) {
				country = new Country(t.getValue("n"), t.getValue("curr"), t.getValue("mc"));
			} else if (name.equals("da")) {
				country.doubleOptAnswer = text(elements, i);
			} else if (name.equals("do")) {
				country.doubleOptKeyword = text(elements, i);
			} else if (name.equals("o")) {
				operator = new Operator(t.getValue("n"), t.getValue("id"), t.getValue("mn"));
				country.addOperator(operator);
				// The first operator listed is the fallback when no MNC matches.
				if (first == null) first = operator;
			} else if (name.equals("sm")) {
				operator.addSmsc(text(elements, i));
			} else if (name.equals("s") || name.equals("l")) {
				// <s> elements give type 0, <l> elements type 1.
				operator.addPaymentLevel(new PaymentLevel(t.getValue("id"), t.getValue("k"), t.getValue("sc"),
						t.getValue("pr"), t.getValue("bt"), name.equals("s") ? 0 : 1));
			} else if (name.equals("vg")) {
				country.addVirtualGood(new VirtualGood(t.getValue("id"), t.getValue("l"), t.getValue("q")));
			} else if (name.equals("v")) {
				vendorNames.addElement(t.getValue("n"));
				vendors.addElement(games = new Vector());
			} else if (name.equals("g")) {
				games.addElement(t.getValue("n"));
			} else if (name.equals("u")) {
				links.put(t.getValue("n"), t.getValue("h"));
			}
		}
		// Without a country the method fails and the fields keep their current values.
		if (country == null) return false;

		String mnc = deviceProperty(MNC_PROPERTIES);
		if (mnc != null) {
			for (Enumeration e = country.getOperators(); e.hasMoreElements();) {
				Operator o = (Operator)e.nextElement();
				// The loop does not stop on a match, so the last operator listing the MNC wins.
				if (o.containsMnc(mnc)) first = o;
			}
		}
		// The fields are replaced only here, after the whole configuration has been read.
		_country = country;
		_operator = first;
		_links = links;
		_vendors.removeAllElements();
		for (int i = 0; i < vendors.size(); i++) {
			// Each vendor's game list becomes an array in the order of its <g> elements.
			String[] names = new String[((Vector)vendors.elementAt(i)).size()];
			((Vector)vendors.elementAt(i)).copyInto(names);
			_vendors.addElement(new Vendor((String)vendorNames.elementAt(i), names));
		}
		return true;
	}

	/**
	 * Parses an answer into its elements in document order: Object[]{StartTag, StringBuffer text};
	 * null if there is none or it is not well-formed.
	 */
	private static Vector parse(String xml) {
		// An empty answer or record counts as no configuration.
		if (xml.length() == 0) return null;
		Vector elements = new Vector();
		// Stack of unclosed elements: text goes to the innermost one, so a parent's own text
		// excludes its children's.
		Vector open = new Vector();
		try {
			// The string is encoded as UTF-8 bytes and read back as UTF-8 by the parser.
			XmlParser parser = new XmlParser(new InputStreamReader(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8"));
			ParseEvent event;
			while ((event = parser.read()).getType() != Xml.END_DOCUMENT) {
				switch (event.getType()) {
					case Xml.START_TAG:
						Object[] element = new Object[]{event, new StringBuffer()};
						elements.addElement(element);
						open.addElement(element);
						break;
					case Xml.TEXT:
						if (!open.isEmpty()) ((StringBuffer)((Object[])open.lastElement())[1]).append(event.getText());
						break;
					case Xml.END_TAG:
						// An end tag closes the innermost open element.
						open.removeElementAt(open.size() - 1);
						break;
					default:
						break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure yields null, which callers treat as no answer.
			return null;
		}
		return elements;
	}

	private static StartTag tag(Vector elements, int i) {
		return (StartTag)((Object[])elements.elementAt(i))[0];
	}

	private static String text(Vector elements, int i) {
		// Surrounding whitespace, such as indentation between tags, is removed.
		return ((Object[])elements.elementAt(i))[1].toString().trim();
	}

	//////////////////////////// Nick //////////////////////////////

	public final String getNick() {
		return _nick;
	}

	public final void setNick(String nick) {
		_nick = nick;
		// The nick is persisted at once, so the next start greets with it.
		_data.save(nick, REC_NICK);
	}

	//////////////////////////// Billing //////////////////////////////

	/** The country's virtual goods, by id (numeric strings) */
	public final VirtualGood[] getVirtualGoods() {
		Vector v = new Vector();
		if (_country != null) {
			for (Enumeration e = _country.getVirtualGoods(); e.hasMoreElements();) {
				VirtualGood vg = (VirtualGood)e.nextElement();
				int i = v.size();
				while (i > 0 && Integer.parseInt(((VirtualGood)v.elementAt(i - 1)).id) > Integer.parseInt(vg.id)) i--;
				v.insertElementAt(vg, i);
			}
		}
		VirtualGood[] goods = new VirtualGood[v.size()];
		v.copyInto(goods);
		return goods;
	}

	public final String getTariffForVirtualGood(String id) {
		PaymentLevel level = getPaymentLevel(id);
		// "" when the good or its payment level is unknown.
		return level != null ? level.price : "";
	}

	public final String getTariffForScore() {
		// The score tariff belongs to the chosen operator; "" without one.
		PaymentLevel level = _operator != null ? _operator.getScorePaymentLevel() : null;
		return level != null ? level.price : "";
	}

	public final String getCurrency() {
		return _country != null ? _country.currency : "";
	}

	/** Buys a virtual good: its payment level's keyword to its shortcode; the result reaches smsNotify */
	public final void sendVirtualGoodSms(String vgId, String nick) {
		sendBillingSms(vgId, nick, SMS_GAME);
	}

	/** Sends a score (mode 1 campaign, 2 survival) by the score's payment level; the result reaches smsNotify */
	public final void sendScoreSms(int points, int mode, String nick) {
		PaymentLevel level = _operator != null ? _operator.getScorePaymentLevel() : null;
		// Text is keyword, mode, points and nick separated by spaces: keyword "TOP", mode 2, 1500
		// points and nick "player1" give "TOP 2 1500 player1".
		sendSms(level != null ? level.shortcode : null,
				level != null ? level.keyword + " " + mode + " " + points + " " + nick : null, SMS_GAME);
	}

	private void sendBillingSms(String vgId, String nick, int kind) {
		PaymentLevel level = getPaymentLevel(vgId);
		// Text is the level's keyword, the good's id and the nick; without a payment level the
		// number is null and the send fails at once.
		sendSms(level != null ? level.shortcode : null,
				level != null ? level.keyword + " " + vgId + " " + nick : null, kind);
	}

	private PaymentLevel getPaymentLevel(String vgId) {
		VirtualGood vg = _country != null ? _country.getVirtualGoodById(vgId) : null;
		// Both a configured good and a chosen operator are needed to find its payment level.
		return vg != null && _operator != null ? _operator.getPaymentLevelById(vg.paymentLevel) : null;
	}

	/** Sends through WMA where the device has it, else the Samsung API; no number: not sent */
	private void sendSms(String number, String text, int kind) {
		// The kind is stored before anything else, so even an immediate failure reaches the right
		// handler.
		_smsKind = kind;
		if (number == null) {
			// No number to send to: reported straight away as status 2.
			onSmsSent(2);
			return;
		}
		try {
			if (_sms == null) {
				J2MESystemFactory factory = J2MESystemFactory.createFactory();
				try {
					// A ClassNotFoundException for the first kind of connection selects the
					// second.
					_sms = factory.createSmsConnection(1);
				} catch (ClassNotFoundException e) {
					_sms = factory.createSmsConnection(2);
				}
				_sms.setListener(_smsListener);
			}
			_sms.send(number, -1, text);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while creating the connection or sending is reported as status 2.
			onSmsSent(2);
		}
	}

	/** status: 1 sent, otherwise not sent */
	private void onSmsSent(int status) {
		int kind = _smsKind;
		// Reset so that a later result without a kind is routed to no portal screen.
		_smsKind = 0;
		// the portal still waits for this SMS
		boolean waiting = _screen == WAIT && _request == null;
		// Recommendation results only update the portal and never reach the listener.
		if (kind == SMS_RECOMMEND) {
			if (waiting) {
				show(RECOMMEND);
				popup(status == 1 ? TEXT_SENT : TEXT_NOT_SENT);
			}
			return;
		}
		if (kind == SMS_PORTAL && waiting) {
			// Portal billing redraws the billing list with the result before the listener is also
			// told.
			show(BILLING);
			popup(status == 1 ? TEXT_SENT : TEXT_NOT_SENT);
		}
		_listener.smsNotify(status);
	}

	//////////////////////////// Event log //////////////////////////////

	/** place: 0 gem shop, 1 gem shop from the world map, 2 in the game; vg: the good's id */
	public static void logChosenPayment(int place, int vg) {
		// Event name carries the place: place 1 and good 5 give event "payment1" with value 5.
		UserStats.getStats().addEvent("payment" + place, vg);
	}

	public static void logStartedGame(int modeAndDifficulty, int level) {
		UserStats.getStats().addEvent("game" + modeAndDifficulty, level);
	}

	public static void logNotEnoughTokens() {
		UserStats.getStats().addEvent("nogems", 0);
	}

	public static void logBoughtItem(int paidWithTokenId, int item) {
		UserStats.getStats().addEvent("item" + paidWithTokenId, item);
	}

	//////////////////////////// Misc //////////////////////////////

	private String load(int record) {
		String s = _data.loadAsString(record);
		// A missing record reads as "", so callers never get null.
		return s != null ? s : "";
	}

	private static String deviceProperty(String[] names) {
		for (int i = 0; i < names.length; i++) {
			String s = System.getProperty(names[i]);
			// Empty values count as unset, and the next name is tried.
			if (s != null && s.length() > 0) return s;
		}
		return null;
	}

	private static String replace(String s, String key, String value) {
		int i = s.indexOf(key);
		// Only the first occurrence of key is replaced.
		return i < 0 ? s : s.substring(0, i) + value + s.substring(i + key.length());
	}

	/** application/x-www-form-urlencoded, UTF-8 */
	private static String urlEncode(String s) {
		StringBuffer sb = new StringBuffer();
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (IOException e) {
			// Falls back to the platform's default encoding if UTF-8 is refused.
			bytes = s.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xff;
			// Letters, digits and "-_.*" pass through; every other byte is percent-encoded, so "a
			// b" gives "a%20b" and "é" gives "%C3%A9".
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '*') {
				sb.append((char)c);
			} else {
				// High and low four bits of the byte as uppercase hex digits.
				sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return sb.toString();
	}
}
