/*
 * Base game logic for a MIDP canvas. Subclasses supply drawing, per-tick logic, key handling and
 * state actions, while this class runs two state machines, buffers input, keeps a menu tree and
 * language tables, and loads sprites and text. Input arriving through the public callbacks is
 * queued in an EventBuffer and replayed at the start of think(), so onKeyEvent, thinkGame and
 * doAction run on the thread that calls think(). A game state change requested with changeState
 * only marks the game FSM as prepared, and think() applies it at the end of the tick. The FSMs are
 * static, so the most recently constructed instance owns them.
 */
package com.lannolor.agave;

import com.lannolor.agave.menu.Container;
import com.lannolor.agave.ui.ExtendedSprite;
import com.lannolor.agave.ui.GameImage;
import com.lannolor.agave.ui.Sprite;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class MainLogic {

	public static int currLang;
	/**
	 * Language display names in the order addLanguage was called; buildLanguageMenu returns them
	 * in this order.
	 */
	private Vector languageOptions = new Vector();
	/**
	 * Display name to language id, read by changeLanguage and getLanguageId.
	 */
	private Hashtable languageIntegerMap = new Hashtable();
	/**
	 * Language id to the short code that loadText puts into the strings file name.
	 */
	private Hashtable languageMap = new Hashtable();
	private int[] rootFonts;
	/**
	 * Language id to that language's font array as given to addDiacriticalFont; bindFonts turns it
	 * into diacriticalFonts, one table per root font slot.
	 */
	private Hashtable languageFonts = new Hashtable();
	private Hashtable[] diacriticalFonts;
	private static FSM _gsm; // game state machine
	private static FSM _ssm; // system state machine
	private Stack _stack;
	public static int width;
	public static int height;
	public static int halfWidth;
	public static int landscapeWidth;
	public static int landscapeHeight;
	public static int landscapeHalfWidth;
	private Hashtable menuChildren;
	private Hashtable menuParent;
	private MainScreen _screen;
	public static String strings[];
	public static long counter;
	private EventBuffer _events;
	private boolean _synchEvents;
	private static int fontOffset;
	public static Sprite icons;
	public static String[] imgNames;
	private static int[][] imgData;
	private static String resPathGlobal = "";

	public MainLogic() {
		super();
		_gsm = new FSM();
		_ssm = new FSM();
		_stack = new Stack();
		_events = new EventBuffer();
		menuChildren = new Hashtable();
		menuParent = new Hashtable();
		_synchEvents = true;
		// The system machine enters state 1, then the game machine moves straight to state 11
		// without a thread, so doAction is already called here, during construction and before any
		// subclass constructor body runs.
		pushState(1);
		_gsm.changeState(11, -1, 0, false);
	}

	public final void setCanvasReference(MainScreen canvas) {
		_screen = canvas;
	}

	public static void setResourceData(String[] images, int[][] imgOffset) {
		imgNames = images;
		imgData = imgOffset;
	}

	public static void setResourcePath(String path) {
		resPathGlobal = path;
	}

	protected static boolean isCanvasInitialized() {
		return MainScreen.hasProperDimensions();
	}

	public abstract void notifyInterruption();

	// ------------ INPUT EVENTS -------------
	private final class KeyEvent implements MainLogic.Event {
		private int _key;
		private int _event;

		public KeyEvent(int key, int keyEvent) {
			_key = key;
			_event = keyEvent;
		}

		public final void perform() {
			MainLogic.this.onKeyEvent(_key, _event);
		}
	}

	private final class PointerEvent implements MainLogic.Event {
		public PointerEvent(int x, int y, int event) {}

		public final void perform() {}
	}

	private final class CommandEvent implements MainLogic.Event {
		public CommandEvent(Command c) {}

		public final void perform() {}
	}

	// event manager
	private final class EventBuffer {
		/**
		 * One lock is shared by add and take, so events queued while another thread drains the
		 * buffer are neither lost nor replayed twice.
		 */
		private final Object lockBuffer = new Object();
		private Vector _events = new Vector();

		public EventBuffer() {}

		public final void add(MainLogic.Event event) {
			synchronized (lockBuffer) {
				_events.addElement(event);
			}
		}

		/**
		 * The buffer is drained before any event runs and perform is called outside the lock, so
		 * events queued by a perform wait for the next call.
		 */
		public final void execute() {
			MainLogic.Event[] events = take();
			for (int i = 0; i < events.length; i++) {
				events[i].perform();
			}
		}
		// take events from buffer
		private MainLogic.Event[] take() {
			// Copying and clearing happen in one locked step.
			synchronized (lockBuffer) {
				MainLogic.Event[] events = new MainLogic.Event[_events.size()];
				_events.copyInto(events);
				_events.removeAllElements();
				return events;
			}
		}
	}

	// key event types: 0 pressed, 1 released, 2 repeated
	public final void keyPressed(int keyCode) {
		// With _synchEvents set the key is handled during the next think(); otherwise onKeyEvent
		// runs at once on the caller's thread.
		if (_synchEvents) {
			// store input event in events buffer
			_events.add(new KeyEvent(keyCode, 0));
		} else {			
			onKeyEvent(keyCode, 0);
		}
	}

	public final void keyReleased(int keyCode) {
		if (_synchEvents) {
		_events.add(new KeyEvent(keyCode, 1));
		}
		else {
			onKeyEvent(keyCode, 1);
		}
	}

	public final void keyRepeated(int keyCode) {
		if (_synchEvents) {
			_events.add(new KeyEvent(keyCode, 2));
		}
		else {
			onKeyEvent(keyCode, 2);
		}
	}

	/**
	 * Pointer and command input is only queued, and only while _synchEvents is set.
	 */
	public final void pointerPressed(int x, int y) {
		if (_synchEvents) {
			_events.add(new PointerEvent(x, y, 0));
		}
	}

	public final void pointerReleased(int x, int y) {
		if (_synchEvents) {
			_events.add(new PointerEvent(x, y, 1));
		}
	}

	public final void pointerDragged(int x, int y) {
		if (_synchEvents) {
			_events.add(new PointerEvent(x, y, 2));
		}
	}

	public final void commandAction(Command c) {
		if (_synchEvents) {
			_events.add(new CommandEvent(c));
		}
	}

	/**
	 * Progress is capped at 100 by the FSM, and a threaded changeState resets it to 0.
	 */
	public static void incProgress(int val) {
		_gsm.incLoadProgress(val);
	}

	public static int getProgress() {
		return _gsm.getLoadProgress();
	}

	// end the game
	protected final void finish() {
		_screen.finish();
	}

	protected void pause(boolean state) {}

	// change lang
	protected final void changeLanguage(String lang, String resources, IReader reader) {
		// lang must be a display name registered through addLanguage; the new id is set before
		// loadText so the matching strings file is read.
		currLang = ((Integer) languageIntegerMap.get(lang)).intValue();
		loadText(resources, reader);
	}

	protected final int getLanguageId(String lang) {
		return ((Integer) languageIntegerMap.get(lang)).intValue();
	}

	public static int getCurrLang() {
		return currLang;
	}

	protected final String getSignature(int lang) {
		return (String)languageMap.get(new Integer(lang));
	}

	protected abstract String getNameMenu(int id);

	/**
	 * Registers one language in three views: display name in the menu list, name to id, and id to
	 * file code. Ids outside the switch register nothing.
	 */
	protected final void addLanguage(int lang) {
		switch (lang) {
			case 5: // ES
				languageOptions.addElement("Español");
				languageIntegerMap.put("Español", new Integer(5));
				languageMap.put(new Integer(5), "es");
				break;
			case 1: // DE
				languageIntegerMap.put("Deutsch", new Integer(1));
				languageOptions.addElement("Deutsch");
				languageMap.put(new Integer(1), "de");
				break;
			case 9: // FR
				languageOptions.addElement("Français");
				languageIntegerMap.put("Français", new Integer(9));
				languageMap.put(new Integer(9), "fr");
				break;
			case 4: // IT
				languageIntegerMap.put("Italiano", new Integer(4));
				languageOptions.addElement("Italiano");
				languageMap.put(new Integer(4), "it");
				break;
			case 3: // US
				languageIntegerMap.put("English US", new Integer(3));
				languageOptions.addElement("English US");				
				languageMap.put(new Integer(3), "us");
				break;
			case 0: // PL
				languageIntegerMap.put("Polski", new Integer(0));
				languageOptions.addElement("Polski");				
				languageMap.put(new Integer(0), "pl");
				break;
			case 2: // CZ
				languageIntegerMap.put("Česky", new Integer(2));
				languageOptions.addElement("Česky");
				languageMap.put(new Integer(2), "cz");
				break;
			case 6: // CSS
				languageIntegerMap.put("Simpified Chinese", new Integer(6));
				languageOptions.addElement("Simpified Chinese");
				languageMap.put(new Integer(6), "cs");
				break;
			case 13: // NL
				languageIntegerMap.put("Nederlands", new Integer(13));
				languageOptions.addElement("Nederlands");
				languageMap.put(new Integer(13), "nl");
				break;
			case 15: // VI
				languageIntegerMap.put("Việt", new Integer(15));
				languageOptions.addElement("Việt");
				languageMap.put(new Integer(15), "vi");
				break;
			case 7: // EN
				languageIntegerMap.put("English", new Integer(7));
				languageOptions.addElement("English");				
				languageMap.put(new Integer(7), "en");
				break;
			case 10: // TR
				languageIntegerMap.put("Turkish", new Integer(10));
				languageOptions.addElement("Turkish");
				languageMap.put(new Integer(10), "tr");
				break;
			case 8: // AR
				languageIntegerMap.put("عربي", new Integer(8));
				languageOptions.addElement("عربي");
				languageMap.put(new Integer(8), "ar");
				break;
			case 16: // ID
				languageIntegerMap.put("Bahasa Indonesia", new Integer(16));
				languageOptions.addElement("Bahasa Indonesia");
				languageMap.put(new Integer(16), "id");
				break;
			case 11: // RU
				languageIntegerMap.put("Русский", new Integer(11));
				languageOptions.addElement("Русский");
				languageMap.put(new Integer(11), "ru");
				break;
			case 14: // PT
				languageIntegerMap.put("Português", new Integer(14));
				languageOptions.addElement("Português");
				languageMap.put(new Integer(14), "pt");
				break;
			case 17: // MY
				languageIntegerMap.put("Melayu", new Integer(17));
				languageOptions.addElement("Melayu");
				languageMap.put(new Integer(17), "ms");
				break;
			case 12: // CT
				languageIntegerMap.put("Traditional Chinese", new Integer(12));
				languageOptions.addElement("Traditional Chinese");
				languageMap.put(new Integer(12), "ct");
				break;
		}
	}
	// adds roots font associated with language
	protected final void addRootFont(int[] fonts) {
		rootFonts = fonts;
	}
	// adds diacritical fonts
	protected final void addDiacriticalFont(int lang, int[] fonts) {
		languageFonts.put(new Integer(lang), fonts);
	}

	protected final int getRootFont() {
		return rootFonts[0];
	}

	/**
	 * Valid only after bindFonts; returns the language-to-font table of the first root font slot.
	 */
	protected final Hashtable getDiacriticalFonts() {
		return diacriticalFonts[0];
	}

	/**
	 * For root font slot i, each language maps to element i of its diacritical font array.
	 * Example: two root fonts and language 4 with fonts {20, 21} give diacriticalFonts[0] 4→20 and
	 * diacriticalFonts[1] 4→21. addRootFont must come first, and each language array needs at
	 * least rootFonts.length entries.
	 */
	protected final void bindFonts() {
		int fontsCount = rootFonts.length;
		diacriticalFonts = new Hashtable[fontsCount];
		for (int i = 0; i < fontsCount; i++) {
			diacriticalFonts[i] = new Hashtable();
			Enumeration keys = languageFonts.keys();
			while (keys.hasMoreElements()) {
				int lang = ((Integer) keys.nextElement()).intValue();
				int font = ((int[]) languageFonts.get(new Integer(lang)))[i];
				diacriticalFonts[i].put(new Integer(lang), new Integer(font));
			}
		}
	}

	protected final String[] buildLanguageMenu() {
		String[] options = new String[languageOptions.size()];
		for (int i = 0; i < languageOptions.size(); i++) {
			options[i] = (String) languageOptions.elementAt(i);
		}
		return options;
	}

	/**
	 * id must have a child list; each child id becomes its label through the subclass's
	 * getNameMenu.
	 */
	protected String[] getOptionsMenu(int id) {
		int[] entries = (int[]) menuChildren.get(new Integer(id));
		String[] options = new String[entries.length];

		for (int i = 0; i < entries.length; i++) {
			options[i] = getNameMenu(entries[i]);
		}
		return options;
	}
	// get reference to other menu using menu IDs tree
	protected final int getNextMenu(int id, int index) {
		int[] submenus = (int[]) menuChildren.get(new Integer(id));
		if (submenus == null) {
			return -1;
		}
		return submenus[index];
	}

	protected final int getPrevMenu(int id) {
		Integer parent = (Integer) menuParent.get(new Integer(id));
		if (parent == null) {
			return -1;
		} else {
			return parent.intValue();
		}
	}

	/**
	 * Returns id's position among its parent's children, 0 for an id with no parent, and -1 if the
	 * parent's list no longer holds it.
	 */
	protected final int getIndexMenu(int id) {
		int parentId = getPrevMenu(id);
		if (parentId == -1) {
			return 0;
		}
		int[] children = (int[]) menuChildren
				.get(new Integer(parentId));
		for (int i = 0; i < children.length; i++) {
			if (children[i] == id) {
				return i;				
			}
		}
		return -1;
	}

	/**
	 * Replaces the whole child list of parentID and points each child back at it; children left
	 * out of an earlier list keep their old parent link.
	 */
	protected final void makeMenu(int parentID, int[] childIDs) {
		bindChildren(parentID, childIDs);
		for (int i = 0; i < childIDs.length; i++) {
			bindParent(childIDs[i], parentID);
		}
	}

	/**
	 * Inserts entry into id's child list at index, shifting later entries right; an index outside
	 * 0..length appends. Example: list {4, 7}, entry 9, index 1 gives {4, 9, 7}. If entry is
	 * already listed nothing changes, not even its parent link.
	 */
	protected final void addMenuEntry(int id, int entry, int index) {
		int[] submenuTabOld = (int[]) menuChildren.get(new Integer(id));
		if (submenuTabOld == null) {
			submenuTabOld = new int[0];
		}
		int[] submenuTabNew = new int[submenuTabOld.length + 1];
		int i;
		for (i = 0; i < submenuTabOld.length; i++) {
			if (submenuTabOld[i] == entry) {
				return;
			}
		}
		if (index < 0 || index > submenuTabOld.length) {
			index = submenuTabNew.length - 1;
		}
		int j = 0;
		for (i = 0; i < submenuTabNew.length; i++) {
			if (i == index) {
				submenuTabNew[i] = entry;
			} else {
				submenuTabNew[i] = submenuTabOld[j];
				j++;
			}
		}
		bindChildren(id, submenuTabNew);
		bindParent(entry, id);
	}

	/**
	 * Removes menu id 207 from the child list of its registered parent; 207 must already have a
	 * parent whose list exists. If 207 is not in that list, the list stays as it was.
	 */
	protected final void delMenuEntry() {
		Integer parentID = (Integer) menuParent.get(new Integer(207));
		int[] submenuTabOld = (int[]) menuChildren.get(parentID);
		int[] submenuTabNew = new int[submenuTabOld.length - 1];
		int i = 0;
		boolean contains = false;
		for (i = 0; i < submenuTabOld.length; i++) {
			if (submenuTabOld[i] == 207) {
				contains = true;
			}
		}
		if (contains) {
			int j = 0;
			// j walks the old list and i the new one; on 207, i steps back so that slot takes the
			// next old entry. Example: {3, 207, 5} becomes {3, 5}.
			for (i = 0; i < submenuTabNew.length; i++) {
				if (submenuTabOld[j] == 207) {
					i--;
				} else {
					submenuTabNew[i] = submenuTabOld[j];
				}
				j++;
			}
			bindChildren(parentID, submenuTabNew);
		}
	}

	/**
	 * Each child has one parent; a new binding replaces the old one.
	 */
	private void bindParent(int childID, int parentID) {
		if (menuParent.containsKey(new Integer(childID))) {
			menuParent.remove(new Integer(childID));
		}
		menuParent.put(new Integer(childID), new Integer(parentID));
	}

	private void bindChildren(int parentID, int[] childrenID) {
		if (menuChildren.containsKey(new Integer(parentID))) {
			menuChildren.remove(new Integer(parentID));
		}
		menuChildren.put(new Integer(parentID), childrenID);
	}

	public abstract void drawGame(Graphics gr);

	protected abstract void thinkGame();

	protected abstract void doAction(int state, int subState, int action);

	protected abstract void onKeyEvent(int key, int keyEvent);

	public final void think() {
		// Queued input runs first, so onKeyEvent acts before this tick's thinkGame; if input or an
		// earlier step has already prepared a state change, thinkGame is skipped for this tick.
		if (_synchEvents) {
			// dispatch input events if allowed
			_events.execute();
			// run derived class' think method if no state change has been
			// prepared
			if (!_gsm.isStatePrepared()) {
				thinkGame();
			}
		} else {
			thinkGame();
		}
		// A change prepared during this tick is applied at its end; with a threaded load the
		// current state reads 0 until the loading thread finishes.
		if (_gsm.isStatePrepared()) {
			// change state
			_gsm.changeState();
		}
	}

	public final void draw(Graphics gr) {
		int w = width;
		int h = height;
		// In system state 3, and only when landscape is supported, the clip and clear use the
		// landscape size.
		if (Main.hasLandscapeSupport()) {
			if (_ssm.getState() == 3) {
				w = landscapeWidth;
				h = landscapeHeight;
			}
		}
		gr.setClip(0, 0, w, h);
		// setColor with an int uses only the low 24 bits, so the clear is black.
		gr.setColor(0xFF000000);
		gr.fillRect(0, 0, w, h);
		drawGame(gr);
	}

	/**
	 * Only records the request for the next think(); a later call before then overwrites it.
	 */
	public static void changeState(int state, int subState, int action, boolean threadedLoad) {
		_gsm.prepareState(state, subState, action, threadedLoad);
	}

	/**
	 * Each stack entry is {state, subState}, and pushes always store subState -1.
	 */
	public final void pushState(int newState) {
		_stack.addElement(new int[] { newState, -1 });
		_ssm.changeState(newState, -1, 0, false);
	}

	/**
	 * Drops the top entry and returns the system machine to the one below; the stack must then
	 * still hold an entry, and the constructor's push of state 1 is the bottom.
	 */
	public final void popState() {
		_stack.removeElement(_stack.lastElement());
		int[] state = (int[]) _stack.lastElement();
		_ssm.changeState(state[0], state[1], 0, false);
	}

	public static int getGameState() {
		return _gsm.getState();
	}

	public static int getGameNextState() {
		return _gsm.getNextState();
	}

	public static int getGamePrevState() {
		return _gsm.getPrevState();
	}

	public static int getGameSubState() {
		return _gsm.getSubState();
	}

	public static int getGameNextSubState() {
		return _gsm.getNextSubState();
	}

	public static int getGamePrevSubState() {
		return _gsm.getPrevSubState();
	}

	public static int getSystemState() {
		return _ssm.getState();
	}
	// ---------------------------------------
	// DRAWING TOOLS
	// ---------------------------------------
	public static void drawGradient(Graphics g, int startHeight, int width, int height, int colorBegin, int colorEnd, int stages, int lineHeight) {
		int r1 = colorBegin >> 16 & 0xFF;
		int g1 = colorBegin >> 8 & 0xFF;
		int b1 = colorBegin & 0xFF;
		int r2 = colorEnd >> 16 & 0xFF;
		int g2 = colorEnd >> 8 & 0xFF;
		int b2 = colorEnd & 0xFF;
		int scaledStages = stages << 10;
		int currY = startHeight << 10;
		int dy = height << 10;
		dy /= stages;
		int r;
		int gr;
		int b;
		for (int i = 0; i < lineHeight; i++) {
			// Multiplication binds before the shift, so this is (i*(r2-r1)*1024) / (stages*1024).
			r = r1 + ((i * (r2 - r1) << 10) / scaledStages);
			gr = g1 + ((i * (g2 - g1) << 10) / scaledStages);
			b = b1 + ((i * (b2 - b1) << 10) / scaledStages);
			g.setColor(r, gr, b);
			g.fillRect(0, currY >> 10, width, (dy >> 10) + 1);
			currY += dy;
		}
	}

	/**
	 * Wraps to the full screen width, not to the space right of x, and puts each line one font
	 * height plus one pixel below the previous.
	 */
	public static void drawString(Graphics g, String text, int x, int y, int anchor, Font font) {
		int lineHeight = font.getHeight() + 1;
		String[] lines = Container.wrapText(text, width, font);
		g.setFont(font);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y + (lineHeight * i), anchor);
		}
	}

	// **********************************************
	// RESOURCE LOADER
	// **********************************************
	public static javax.microedition.lcdui.game.Sprite loadSystemSprite(int resIdx) {
		// The two imgData columns go to the MIDP Sprite constructor as frame width and frame
		// height; the reference pixel is then moved to the frame centre so positions are
		// centre-based.
		String resPath = resPathGlobal + "/" + imgNames[resIdx];
		int resID = imgData[resIdx][0];
		int resFrames = imgData[resIdx][1];
		javax.microedition.lcdui.game.Sprite sprite = new javax.microedition.lcdui.game.Sprite(GameImage.createSystemSpriteImage(resPath), resID, resFrames);
		sprite.setRefPixelPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
		return sprite;
	}

	/**
	 * Same layout as loadSystemSprite, but through the custom sprite type and image loader.
	 */
	public static Sprite loadTqmSprite(int resIdx) {
		String resPath = resPathGlobal + "/" + imgNames[resIdx];
		Sprite sprite = new Sprite(GameImage.createTqmSpriteImage(resPath), imgData[resIdx][0], imgData[resIdx][1]);
		sprite.setRefPixelPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
		return sprite;
	}

	/**
	 * The extra frame data comes from the .png.r resource, whose name starts at / rather than at
	 * resPathGlobal.
	 */
	public static ExtendedSprite loadExtendedSprite(int resIdx) {
		String resPath = resPathGlobal + "/" + imgNames[resIdx];
		return new ExtendedSprite(GameImage.createTqmSpriteImage(resPath), getExtSpriteResName(resIdx));
	}

	// **********************************************
	// TOOLS
	// **********************************************
	public static String getFontMapResName(int resIdx) {
		// Unlike the loaders, these names ignore resPathGlobal.
		return "/" + imgNames[resIdx] + ".png.m";
	}

	public static String getExtSpriteResName(int resIdx) {
		return "/" + imgNames[resIdx] + ".png.r";
	}

	public static void disposeImage(int resIdx) {
		String resPath = resPathGlobal + "/" + imgNames[resIdx];
		GameImage.dispose(resPath);
	}

	protected abstract void replaceTemplates();

	/**
	 * A non-empty langEntry is prefixed with /, then the current language code picks the file.
	 * Example: langEntry "data" with currLang 0 registered as pl reads /data/strings_pl.mas; with
	 * no languages registered it reads /data/strings.mas. A read failure is printed, strings keeps
	 * its old value and replaceTemplates is skipped.
	 */
	public final void loadText(String langEntry, IReader reader) {
		if (!langEntry.equals("")) {
			langEntry = "/" + langEntry;
		}
		try {
			if(languageMap.isEmpty()) {
				strings = reader.readLanguage(langEntry + "/strings.mas");
			} else {
				strings = reader.readLanguage(langEntry + "/strings_"
						+ ((String) languageMap.get(new Integer(MainLogic.currLang))) + ".mas");
			}
			replaceTemplates();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces only the first occurrence of key and returns the text unchanged when key is absent.
	 * Example: ("Score: %s", "%s", "12") gives "Score: 12".
	 */
	public static String replaceKeyString(String oldString, String key, String newString) {
		int index = oldString.indexOf(key);
		StringBuffer response = new StringBuffer(oldString);
		if (index != -1) {
			response.delete(index, index + key.length());
			response.insert(index, newString);
		}
		return response.toString();
	}

	protected static void setSystemFontOffset(int offset) {
		fontOffset = offset;
	}

	public static int getSystemFontOffset() {
		return fontOffset;
	}

	public final boolean goToUrl(String url) throws ConnectionNotFoundException {
		return _screen.goToUrl(url);
	}

	// ----------- EVENT INTERFACES ------------
	private interface Event {
		public void perform();
	}

	/**
	 * Holds current, next and previous state and substate, with -1 meaning none. A transition runs
	 * either inside changeState or on a loading thread doing the same steps; the previous values
	 * are visible only during a transition, since assignStates resets them.
	 */
	private final class FSM implements Runnable {
		private Thread _threadLoad;
		private boolean _prepared;
		private int _loadProgress;
		private int _maxLoadProgress = 100;
		/**
		 * Milliseconds the loading thread waits at full progress before switching.
		 */
		private int _maxLoadFullTime = 500;

		private int _currState = -1;
		private int _currSubState = -1;
		private int _nextState = -1;
		private int _nextSubState = -1;
		private int _prevState = -1;
		private int _prevSubState = -1;
		private int _transition;
		private boolean _threadedLoad;

		public FSM() {
			super();
		}

		public final int getState() {
			return _currState;
		}

		public final int getNextState() {
			return _nextState;
		}

		public final int getPrevState() {
			return _prevState;
		}

		public final int getSubState() {
			return _currSubState;
		}

		public final int getNextSubState() {
			return _nextSubState;
		}

		public final int getPrevSubState() {
			return _prevSubState;
		}

		public final int getLoadProgress() {
			return _loadProgress;
		}

		public final boolean isStatePrepared() {
			return _prepared;
		}

		public final void incLoadProgress(int val) {
			_loadProgress += val;
			if (_loadProgress > _maxLoadProgress) {
				_loadProgress = _maxLoadProgress;
			}
		}

		/**
		 * Stores the pending transition and sets the flag that think() polls.
		 */
		public final synchronized void prepareState(int nextState, int nextSubState, int action, boolean threadedLoad) {
			_nextState = nextState;
			_nextSubState = nextSubState;
			_transition = action;
			_threadedLoad = threadedLoad;
			_prepared = true;
		}

		/**
		 * Clears the flag first, then runs the stored transition.
		 */
		public final synchronized void changeState() {
			_prepared = false;
			changeState(_nextState, _nextSubState, _transition, _threadedLoad);
		}

		/**
		 * Previous values are taken from the current ones before loading. Without threadedLoad the
		 * doAction calls and switch happen now; with it, progress restarts at 0, the current state
		 * reads 0 and a new thread runs run().
		 */
		public final synchronized void changeState(int nextState, int nextSubState, int action, boolean threadedLoad) {
			_nextState = nextState;
			_nextSubState = nextSubState;
			_transition = action;
			_prevState = _currState;
			_prevSubState = _currSubState;

			if (!threadedLoad) {
				loadState();
				assignStates();
			} else {
				_loadProgress = 0;
				_currState = 0;
				_threadLoad = new Thread(this);
				_threadLoad.start();
			}
		}

		/**
		 * Loading thread: doAction steps, progress forced to full, a pause of _maxLoadFullTime,
		 * then the switch.
		 */
		public final void run() {
			loadState();
			_loadProgress = _maxLoadProgress;
			try {
				Thread.sleep(_maxLoadFullTime);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			assignStates();
		}

		// actions passed to doAction: 0 init, 1 end, 2 start
		private void loadState() {
			// assign next values to local values
			final int nextState = _nextState;
			final int prevState = _prevState;
			final int nextSubState = _nextSubState;
			final int prevSubState = _prevSubState;
			final int transition = _transition;

			// doAction receives (id, second value, action). With a previous substate and an
			// unchanged state only substates cycle: end the old substate, switch between
			// substates, init the new one. Otherwise the old substate and state end, the state
			// switch runs, then the new state and substate init, with -1 passed for absent ids.
			// Example: the constructor's move to 11 calls doAction(-1,0,1) twice, then (-1,11,2),
			// (11,0,0), (-1,0,0).
			if (prevSubState != -1 && prevState == nextState) {
				doAction(prevSubState, transition, 1);
				doAction(prevSubState, nextSubState, 2);
				doAction(nextSubState, transition, 0);
			} else {
				doAction(prevSubState, transition, 1);
				doAction(prevState, transition, 1);
				doAction(prevState, nextState, 2);
				doAction(nextState, transition, 0);
				doAction(nextSubState, transition, 0);
			}
		}

		/**
		 * Commits the transition and resets next and previous values to -1.
		 */
		private void assignStates() {
			_currState = _nextState;
			_currSubState = _nextSubState;
			_nextState = -1;
			_nextSubState = -1;
			_prevState = -1;
			_prevSubState = -1;
		}

	}
}
