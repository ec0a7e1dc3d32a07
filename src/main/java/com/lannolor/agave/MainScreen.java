package com.lannolor.agave;

import com.lannolor.agave.system.canvas.MIDP2Canvas;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>This class serves as an abstract layer between MIDP and the game canvas.
 * This is the bridge to draw the game and to dispatch input and interruption events.
 * </p>
 */
public final class MainScreen {

	private MainLogic mainLogic;
	private Main main;
	private Canvas _activeCanvas;
	private Thread _thread;
	public boolean wantFinish = false;

	private int _limitMs;
	private static int frameTick;

	private Image backBuffer;
	private Graphics backBufferGraphics;

	private boolean _keyBack, _keyClear;

	private String _platformName;
	private long _interruptInterval;

	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * boot this class and register it in the game logic
	 * @constructor MainScreen
	 * @param mainLogic
	 * @param main
	 */
	public MainScreen(MainLogic mainLogic, Main main) {

		// init variables
		this.mainLogic = mainLogic;
		this.main = main;

		// let mainLogic know that now canvas is instantiated
		// and he can safely get a reference to it
		this.mainLogic.setCanvasReference(this);

		// mark that the backBuffer image is not created
		backBuffer = null;
		backBufferGraphics = null;

		_platformName = System.getProperty("microedition.platform");
	}

	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Method calls every time the screen is resized or rotated.
	 * @param width Width of the canvas.
	 * @param height Height of the canvas.
	 *
	 */
	public final void setSize(int width, int height) {
		// These fields are written whatever the orientation. With landscape support on, a
		// landscape size therefore also makes hasProperDimensions return false.
		MainLogic.width = width;
		MainLogic.height = height;
		MainLogic.halfWidth = MainLogic.width / 2;
		sizeChanged(width, height);
	}

	/**
	 * Should not be executed manually. <p>Use setSize() for internal library purposes.</p>
	 *
	 */
	public static void sizeChanged(int width, int height) {
		// With landscape support on, a landscape size updates only the landscape fields, and any
		// other size updates only the portrait fields.
		if (Main.hasLandscapeSupport()) {
			if (width > height) {
				MainLogic.landscapeWidth = width;
				MainLogic.landscapeHeight = height;
				MainLogic.landscapeHalfWidth = MainLogic.landscapeWidth / 2;
			} else {
				MainLogic.width = width;
				MainLogic.height = height;
				MainLogic.halfWidth = MainLogic.width / 2;
			}
		} else {
			MainLogic.width = width;
			MainLogic.height = height;
			MainLogic.halfWidth = MainLogic.width / 2;
		}
	}

	/**
	 * Is the dimension is properly set.
	 * @return
	 */
	public static boolean hasProperDimensions() {
		// Only a wider-than-tall size counts as improper, and only when landscape support is on. A
		// square size is proper.
		if (Main.hasLandscapeSupport()){
			if (MainLogic.width > MainLogic.height) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Creates the back buffer image with the current screen dimensions.
	 */
	public final void createBackBuffer() {
		// The image takes the size current at this call. draw uses backBufferGraphics when
		// back-buffer support is on, so this must run first and again after a resize.
		backBuffer = Image.createImage(MainLogic.width, MainLogic.height);
		backBufferGraphics = backBuffer.getGraphics();
	}

	/**
	 * Method to set the value of the interrupt interval. If the interval between 2 points
	 * exceeds this value, interrup must be triggered. The interval is always set to 0.
	 * @param interval value of the interval time in milliseconds.
	 */
	public final void setInterruptInterval(long interval) {
		_interruptInterval = 0;
	}

	/**
	 * Method sets the minimum frame period in milliseconds, limiting the frame rate.
	 */
	public final void setMaxFps() {
		_limitMs = 62;
	}
	
	/**
	 * Method informs the game that the functional key for going back is available.
	 * @param use
	 */
	public final void useKeyBack(boolean use){
		_keyBack = true;
	}

	/**
	 * Method informs the game that the functional key for clearing is not available.
	 * @param use
	 */
	public final void useKeyClear(boolean use){
		_keyClear = false;
	}
	
	/**
	 * Method to go to a URL. Actually, this method requests a platform to parse
	 * the URL. Then, the user confirms a dialog that leads to an Internet Browser.
	 * @param url
	 * @return confirmed
	 * @throws ConnectionNotFoundException
	 */
	public final boolean goToUrl(String url) throws ConnectionNotFoundException {
		// Under MIDP, platformRequest returns true when the MIDlet must exit before the request
		// can be handled.
		return main.platformRequest(url);
	}

	/**
	 * Method that tells that the game is ready to quit when he is ready
	 * to finish the game by pressing the functional key to exit.
	 *
	 */
	public final void finish() {
		wantFinish = true;
	}

	/**
	 * Method to exit the game.
	 */
	public final void exit() {
		// inform best moment to finish
		if (wantFinish)
			main.exitMidlet();
	}

	/**
	 * <p>Method that retrieves the boolean value with the game that wants finished.</p>
	 *
	 * @return wantFinish
	 */
	public final boolean isReadyToFinish() {
		return wantFinish;
	}

	/**
	 * Method that identifies if the platform has a key for clear.
	 *
	 * @return _keyClear
	 */
	public final boolean hasKeyClear() {
		return _keyClear;
	}

	/**
	 * <p>Method to retrieve the name of the used platform, as reported by the
	 * "microedition.platform" system property.</p>
	 *
	 * @return _platformName
	 */
	public final String getPlatformName() {
		return _platformName;
	}

	/**
	 * Returns the raw code of the last pressed key.
	 */
	public final int getKeyBuffer() {
		return keyBuffer;
	}

	/**
	 * This method is the <em>brain</em> of all. All the game logic is managed here.
	 * This hook method is automatically called by the library in a loop.
	 */
	public final void think() {
		System.currentTimeMillis();

		// send repeated key events while a key is held down
		int repeated = keyBuffer;
		// Repeats are checked only once per think call, so their spacing can be no finer than the
		// loop period. With both delays at 50 ms and a 62 ms frame, a repeat fires on every frame
		// while the key is held.
		if (checkKeyRepeated) {
			long now = System.currentTimeMillis();
			if (beginKeyRepeated) {
				if (now - keyPressedTime > KEY_REPEAT_TIME_FIRST) {
					beginKeyRepeated = false;
					keyPressedTime = now;
					mainLogic.keyRepeated(translateKeyCode(repeated));
				}
			} else if (now - keyPressedTime > KEY_REPEAT_TIME_NORMAL) {
				keyPressedTime = now;
				mainLogic.keyRepeated(translateKeyCode(repeated));
			}
		}
		
		mainLogic.think();
		MainLogic.counter++;
		System.currentTimeMillis();
	}

	/**
	 * This method dispatches the order to draw the game on the canvas.
	 * This hook method is automatically called by the library in a loop.
	 * @param g
	 */
	public final void draw(Graphics g) {
		System.currentTimeMillis();
		if (Main.hasBackBufferSupport()) {
			drawImpl(backBufferGraphics);
			// The whole frame is drawn off-screen and then copied at the origin in one call.
			g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		} else {
			drawImpl(g);
		}
		if (Main.hasGarbageCollectorFix()){
			Runtime.getRuntime().gc();
		}
		System.currentTimeMillis();
	}

	private void drawImpl(Graphics g) {
		mainLogic.draw(g);
	}

	/**
	 * This method limits the frame rate by sleeping for the rest of the frame period.
	 * This hook method is automatically called by the library in a loop.
	 * @param tick
	 */
	public final void tick(int tick) {
		// A period over 500 ms is treated as exactly one frame period, so no sleep follows. With
		// _limitMs at 62, a tick of 20 sleeps 42 ms and a tick of 600 does not sleep. Until
		// setMaxFps is called _limitMs is 0, and only a negative tick causes a sleep.
		if (tick > 500) {
			// se a diferenca na
			// frequencia de execucao
			// for muito grande,
			// usar fixo
			frameTick = _limitMs;
		} else {
			frameTick = tick;
		}
		long time;
		if ((time = _limitMs - frameTick) > 0) {
			// pause the game for
			// _limitMs - realExecutionFrequency
			frameTick = _limitMs;
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method dispatches the order to check if has pass in the specified time
	 * interval. It implements the interrupt notification interface.
	 * @param prevTime previous checked time
	 * @param currTime current checked time
	 */
	public final void handleInterruption(long prevTime, long currTime) {
		// _interruptInterval is 0 here, so any currTime later than prevTime sends the notification
		// and equal times do not.
		if (currTime - prevTime > _interruptInterval) {
			// sends the interrupt notification (e.g. as notifyShow and
			// notifyHide)
			mainLogic.notifyInterruption();
		}
	}
	
	
	// key repeat delays in milliseconds
	public static int KEY_REPEAT_TIME_FIRST = 50;
	public static int KEY_REPEAT_TIME_NORMAL = 50;
	
	private int keyBuffer;
	private long keyPressedTime;
	private boolean checkKeyRepeated;
	private boolean beginKeyRepeated;

	/**
	 * This method receives a pressed key. It is automatically called by the library
	 * @param key
	 */
	public final void keyPressed(int key) {
		keyBuffer = key;
	  	checkKeyRepeated = true;
	  	beginKeyRepeated = true;
	  	// The timestamp is taken before dispatch, so the first repeat delay counts from the press
	  	// itself and not from the end of mainLogic.keyPressed.
	  	keyPressedTime = System.currentTimeMillis();
		mainLogic.keyPressed(translateKeyCode(key));
	}

	/**
	 * This method receives a released key. It is automatically called by the library
	 * @param key
	 */
	public final void keyReleased(int key) {
		// Only releasing the most recently pressed key stops repeating. Releasing an earlier key
		// leaves the held key repeating.
		if (key == keyBuffer) {
			// stop repeating a key after key released.
			checkKeyRepeated = false;
		}
		mainLogic.keyReleased(translateKeyCode(key));
	}

	/**
	 * This method receive pointer events. It is automatically called by the library
	 * @param tx
	 * @param ty
	 */
	public final void pointerPressed(int tx, int ty) {
		mainLogic.pointerPressed(tx, ty);
	}

	/**
	 * This method receive pointer events. It is automatically called by the library
	 * @param tx
	 * @param ty
	 */
	public final void pointerReleased(int tx, int ty) {
		mainLogic.pointerReleased(tx, ty);
	}

	/**
	 * This method receive pointer events. It is automatically called by the library
	 * @param tx
	 * @param ty
	 */
	public final void pointerDragged(int tx, int ty) {
		mainLogic.pointerDragged(tx, ty);
	}

	/**
	 * This method receive interruption events. It is automatically called by the library
	 * @see void handleInterruption()
	 */
	public final void showNotify() {
		mainLogic.notifyInterruption();
	}

	/**
	 * This method receive interruption events. It is automatically called by the library
	 * @see void handleInterruption()
	 */
	public final void hideNotify() {
		mainLogic.notifyInterruption();
	}
	
	// /////////////////////////////////
	// INPUT METHODS
	// /////////////////////////////////
	/**
	 * This method forwards a command to the game logic.
	 * @param c
	 */
	public final void commandAction(Command c) {
		mainLogic.commandAction(c);
	}

	
	private final int[] autodetectKeyState = new int[10];
	private final int extendedKeyState[][] = new int[20][3];
	private final int auxCounter[] = new int[20];
	
	
	/**
	 * This method detects soft key events and translates key codes to correct values.
	 * 
	 * @param keyCode 
	 * @return the normalized key code
	 */
	private int translateKeyCode(int keyCode) {
		int idx = Integer.MAX_VALUE;
		// Slots are scanned in order and the first match wins. When slots 8 and 9 hold the same
		// code, index 8 is returned.
		int i;
		for (i = 0; i < 10; i++) {
			if (autodetectKeyState[i] == keyCode) {
				idx = i;
				break;
			}
		}
		switch (idx) {
		case 0: // left
			idx = 88;
			break;
		case 1: // up
			idx = 85;
			break;
		case 2: // right
			idx = 86;
			break;
		case 3: // down
			idx = 87;
			break;
		case 4: // center
			idx = 91;
			break;
		case 5: // soft left
			idx = 89;
			break;
		case 6: // soft right
			idx = 90;
			break;
		case 7: // confirm
			idx = 92;
			break;
		case 8: // end
			idx = 95;
			break;
		case 9: // clear
			idx = 96;
			break;
		// Codes found in no slot are passed through unchanged, so undetected keys reach the game
		// logic as raw codes.
		default:
			return keyCode;
		}
		return idx;
	}

	
	// Modify the following block only if you want add support for a new keyboard

	/**
	 * <p>Method that allows auto detection of the values of the soft or special keys
	 * according to the specific platform. This method works with genericity and
	 * identifies such keys by scanning a fixed list of candidate key codes.</p>
	 * <p>Generally, this call is not needed, but some older and some newer platforms
	 * require this.</p>
	 * <p>You can add support for a new or other unknown platform modifying this method.</p>
	 *
	 * @param _platformName is the name of the platform retrieved by getPlatformName()
	 * @param _keyClear whether a separate clear key is used
	 */
	public final void retrieveKeyCodes(String _platformName, boolean _keyClear) {
		// generic
		for (int i = 0; i < 10; i++) {
			// Integer.MAX_VALUE marks an empty slot. The reset makes a repeated call detect from
			// scratch rather than keep earlier results.
			autodetectKeyState[i] = Integer.MAX_VALUE;
		}
		for (int i = 0; i < 20; i++) {
			for (int j = 0; j < 3; j++) {
				extendedKeyState[i][j] = Integer.MAX_VALUE;
			}
		}
		for (int j = 0; j < 20; j++) {
			auxCounter[j] = 0;
		}

		// The order of this list matters: each slot keeps the first code assigned to it, because
		// every assignment below is guarded by isRetrieved.
		int[] keyCodes = {122, 80, 30, 29, 28, 27, 26, 25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11,
				10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, -1, -4, -5, -2, -3, -8, -9, -10, -16, -11, -6, -7, -12, -13, -14,
				-15, -17, -18, -19, -20, -21, -22, -23, -24, -25, -26, -27, -28, -29, -30, -59, -60, -61, -62, -202,
				-203, -204};

		for (int i = 0; i < keyCodes.length; i++) {
			int keyCode = keyCodes[i];

			int gameCode = Integer.MAX_VALUE;
			boolean hasGameCode = false;
			String keyName = "n/a";
			boolean hasKeyName = false;
			try {
				// getGameAction and getKeyName may throw for codes the device does not know, so
				// each is caught on its own. A null key name fails at toLowerCase, leaving keyName
				// as "n/a" and hasKeyName false.
				gameCode = _activeCanvas.getGameAction(keyCode);
				hasGameCode = true;
			} catch (Exception e) {
			}
			try {
				keyName = _activeCanvas.getKeyName(keyCode).toLowerCase();
				hasKeyName = true;
			} catch (Exception e) {
			}

			// eh teclado?
			boolean pula = isStandardKeyboardKeyCode(keyCode);

			if (hasGameCode && gameCode != Integer.MAX_VALUE && !pula) {
				// These cases are the Canvas game action constants: UP is 1, LEFT 2, RIGHT 5, DOWN
				// 6 and FIRE 8. For FIRE the "n/a" name is not excluded, so a code with no name
				// can still become the center key.
				switch (gameCode) {
				case 8:
					if (!isRetrieved(4) && !contains(keyName, "soft")
							&& !contains(keyName, "call")
							&& !contains(keyName, "send")
							&& !contains(keyName, "confirm")
							&& !contains(keyName, "enter")
							&& !contains(keyName, "space")
							&& !keyName.equals("z")) {
						autodetectKeyState[4] = keyCode;
					}
					break;
				case 1:
					if (!isRetrieved(1) && !contains(keyName, "selection")
							&& !contains(keyName, "wybor")
							&& !contains(keyName, "n/a")) {
						autodetectKeyState[1] = keyCode;
					}
					break;
				case 2:
					if (!isRetrieved(0) && !contains(keyName, "selection")
							&& !contains(keyName, "wybor")
							&& !contains(keyName, "n/a")) {
						autodetectKeyState[0] = keyCode;
					}
					break;
				case 5:
					if (!isRetrieved(2) && !contains(keyName, "selection")
							&& !contains(keyName, "wybor")
							&& !contains(keyName, "n/a")) {
						autodetectKeyState[2] = keyCode;
					}
					break;

				case 6:
					if (!isRetrieved(3) && !contains(keyName, "selection")
							&& !contains(keyName, "wybor")
							&& !contains(keyName, "n/a")) {
						autodetectKeyState[3] = keyCode;
					}
					break;

				default:
					break;
				}
			}

			// The name pass runs after the game action pass for the same code, so one code can
			// fill one slot here and a different slot above.
			boolean knownKeyName = hasKeyName && keyName != null && !keyName.equals("n/a");
			if (knownKeyName && !pula) {
				if (contains(keyName, "soft")) {
					if (!isRetrieved(5) && (contains(keyName, "1") ||
							contains(keyName, "left"))) {
						autodetectKeyState[5] = keyCode;
					}
					if (!isRetrieved(6) && (contains(keyName, "2") ||
							contains(keyName, "4") ||
							contains(keyName, "right")
							)) {
						autodetectKeyState[6] = keyCode;
					}
					// A soft key named with "3" goes to slot 8 when its code is -8 and to slot 7
					// otherwise, never to both.
					if (!isRetrieved(7) && contains(keyName, "3")) {
						// nokia confirma
						// com 3
						if (keyCode != -8) {
							autodetectKeyState[7] = keyCode;
						}
					}
					if (!isRetrieved(8) && contains(keyName, "3")) {
						// nokia encerra
						// com 3
						if (keyCode == -8) {
							autodetectKeyState[8] = keyCode;
						}
					}
				} else if (!contains(keyName, "selection")
						&& !contains(keyName, "wybor"))
				{
					if (contains(keyName, "action")) { // sony
						if (!isRetrieved(5) && contains(keyName, "left")) {
							autodetectKeyState[5] = keyCode;
						}
						if (!isRetrieved(6) && contains(keyName, "right")) {
							autodetectKeyState[6] = keyCode;
						}
					} else if (contains(keyName, "game")) {
						// four way sony
						if (!isRetrieved(5) && containsAfterGamePrefix(keyName, "a")) {
							autodetectKeyState[5] = keyCode;
						}
						if (!isRetrieved(6) && containsAfterGamePrefix(keyName, "b")) {
							autodetectKeyState[6] = keyCode;
						}
					} else if (contains(keyName, "z")) {
						if (!isRetrieved(7)) {
							autodetectKeyState[7] = keyCode;
						}
					} else if (!isRetrieved(4) &&
					// centro
							(contains(keyName, "navi-center") ||
									contains(keyName, "center") ||
									contains(keyName, "select"))
					) {
						autodetectKeyState[4] = keyCode;
					} else if (!isRetrieved(0) &&
					// esquerda
							contains(keyName, "left")
							&& !contains(keyName, "action")
					// evita fourway sony
					) {
						autodetectKeyState[0] = keyCode;
					} else if (!isRetrieved(2) &&
					// direita
							contains(keyName, "right")
							&& !contains(keyName, "action")
					// evita fourway sony
					) {
						autodetectKeyState[2] = keyCode;
					} else if (!isRetrieved(1) &&
					// cima
							contains(keyName, "up")
							&& !contains(keyName, "side")
							&& !contains(keyName, "scroll")
							&& !contains(keyName, "vol")
							&& !contains(keyName, "flip")
					) {
						autodetectKeyState[1] = keyCode;
					} else if (!isRetrieved(3) &&
					// baixo
							contains(keyName, "down")
							&& !contains(keyName, "side")
							&& !contains(keyName, "scroll")
							&& !contains(keyName, "vol")
							&& !contains(keyName, "flip")
					) {
						autodetectKeyState[3] = keyCode;
					} else if (!isRetrieved(8) &&
					// encerra
							(contains(keyName, "end") ||
									contains(keyName, "on/off") ||
									contains(keyName, "back") ||
									contains(keyName, "call")
							)) {
						autodetectKeyState[8] = keyCode;
					} else if (!(_keyClear && isRetrieved(9))
							&& !(!_keyClear && isRetrieved(8))
							&& (contains(keyName, "clear") ||
									contains(keyName, "del") ||
									(keyName.equals("c") && gameCode == 0)
							)) {
						if (_keyClear) {
							autodetectKeyState[9] = keyCode;
						} else {
							autodetectKeyState[9] = keyCode;
							autodetectKeyState[8] = keyCode;
						}
					}

				} else
				// selecao
				{
					if (!isRetrieved(5)
							&&
							// esquerda
							(contains(keyName, "left") ||
									contains(keyName, "lewo"))) {
						autodetectKeyState[5] = keyCode;
					}
					if (!isRetrieved(6)
							&&
							// direita
							(contains(keyName, "right") ||
									contains(keyName, "prawo"))) {
						autodetectKeyState[6] = keyCode;
					}

				}

			}
		}

		int platformType = 0;
		if (_platformName != null) {
			String platformName = _platformName;
			String platformNameLowerCase = null;
			if (platformName != null)
				platformNameLowerCase = platformName.toLowerCase();
			if (platformNameLowerCase != null) {
				// The checks run in order and the first match wins, so a name containing several
				// tokens gets the earliest type.
				if (contains(platformNameLowerCase, "sony") // Sony-Ericsson
						|| contains(platformNameLowerCase, "ericsson")) {
					platformType = 1;
				} else if (contains(platformNameLowerCase, "nokia")) {
					platformType = 2;
				} else if (contains(platformNameLowerCase, "symbian os")) {
					platformType = 100;
				} else if (contains(platformNameLowerCase, "symbianj2me")) {
					platformType = 101;
				}
			}
		}

		// swap the soft keys when only -6/-7 were detected
		if (autodetectKeyState[7] == Integer.MAX_VALUE
				&& autodetectKeyState[8] == Integer.MAX_VALUE
				&& autodetectKeyState[9] == Integer.MAX_VALUE
				&& autodetectKeyState[5] == -6
				&& autodetectKeyState[6] == -7) {

			int leftSoftKey = autodetectKeyState[5];
			int rightSoftKey = autodetectKeyState[6];

			autodetectKeyState[5] = rightSoftKey;
			autodetectKeyState[6] = leftSoftKey;
		}

		// fall back to known key codes for keys that were not detected
		for (int i = 0; i < autodetectKeyState.length; i++) {

			// Only empty slots are filled. With platformType 0 none are, and those keys keep the
			// raw-code passthrough in translateKeyCode.
			if (!isRetrieved(i)) {
				int value = Integer.MAX_VALUE;
				switch (platformType) {
				case 1: // Sony Ericsson
					switch (i) {
					case 0:
						value = -3;
						break;
					case 1:
						value = -1;
						break;
					case 2:
						value = -4;
						break;
					case 3:
						value = -2;
						break;
					case 4:
						value = -5;
						break;
					case 5:
						value = -6;
						break;
					case 6:
						value = -7;
						break;
					case 8:
						value = -11;
						break;
					default:
						break;
					}
					break;
				case 2: // Nokia
					switch (i) {
					case 0:
						value = -3;
						break;
					case 1:
						value = -1;
						break;
					case 2:
						value = -4;
						break;
					case 3:
						value = -2;
						break;
					case 4:
						value = -5;
						break;
					case 5:
						value = -6;
						break;
					case 6:
						value = -7;
						break;
					default:
						break;
					}
					break;
				case 100: // Symbian OS
					switch (i) {
					case 4:
						value = 13;
						break;
					default:
						break;
					}
					break;
				case 101: // SymbianJ2ME
					switch (i) {
					case 4:
						value = -5;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}

				if (value != Integer.MAX_VALUE) {
					autodetectKeyState[i] = value;
				}
			}
		}
	}
	
	private static boolean isStandardKeyboardKeyCode(int keyCode) {
		if ((keyCode >= 48 && keyCode <= 57) || (keyCode == '*') || (keyCode == '#')) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The input must not be null. Callers check the key name or platform name before calling.
	 */
	private static boolean contains(String inputString, String findString) {
		if (inputString.indexOf(findString) != -1)
			return true;
		else
			return false;
	}
	
	private static boolean containsAfterGamePrefix(String inputString, String findString) {
		if (inputString.indexOf(findString, 4) != -1)
			return true;
		else
			return false;
	}

	private boolean isRetrieved(int i) {
		if (autodetectKeyState[i] != Integer.MAX_VALUE) {
			return true;
		} else {
			return false;
		}
	}

	// Support of Canvas Engines
	// -------------------------
	/**
	 * This method start a new thread for the canvas. It is automatically called by the library
	 */
	public final void startCanvas() {
		// createCanvas must run first, and the canvas must implement Runnable or this cast fails.
		// Each call starts another thread.
		_thread = new Thread((Runnable) _activeCanvas);
		_thread.start();
	}

	/**
	 * This method instantiates the canvas.
	 * @param support
	 * @param mainScreen
	 */
	public final Displayable createCanvas(int support, MainScreen mainScreen)
			throws ClassNotFoundException {

		_activeCanvas = createMIDP2Canvas(mainScreen, true);
		return _activeCanvas;
	}

	// create support: MIDP2
	private static Canvas createMIDP2Canvas(MainScreen mainScreen,
			boolean hideStatus) throws ClassNotFoundException {

		// check if it is possible to create a object of given type
		Class.forName("javax.microedition.lcdui.game.GameCanvas");

		// create the canvas
		Canvas canvas = null;
		Class clazzMIDP2Canvas = Class
				.forName("com.lannolor.agave.system.canvas.MIDP2Canvas");
		try {
			canvas = (Canvas) clazzMIDP2Canvas.newInstance();

			((MIDP2Canvas) canvas).init(mainScreen, hideStatus);

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// If instantiation fails, the error is only printed and null is returned.
		return canvas;
	}

}
