/*
 * Abstract MIDlet base that keeps its instance in a static field and drives the application
 * lifecycle. On the first startApp it gets the Display, calls the subclass's initialize(), which
 * must call initApp so the static screen exists, and then starts the canvas. Later startApp calls
 * show the main canvas again and notify the logic of an interruption, as pauseApp does. initApp
 * wraps the given MainLogic in a MainScreen, creates a full game canvas and sets the capability
 * flags that the static has…Support accessors report.
 */
package com.lannolor.agave;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public abstract class Main extends MIDlet
{
	public static final int IMAGE_MIDP20 = 1;
	public static final int IMAGE_MIDP10 = 2;
	public static final int IMAGE_NOKIA = 3;


	public static final int CANVAS = 1;
	public static final int GAMECANVAS = 2;
	public static final int FULLGAMECANVAS = 3;
	public static final int NOKIACANVAS = 4;

	private static Main main;

	private boolean mainMidletCreated = false;

	private static Display display;

	private static Displayable mainCanvas;

	private MainLogic mainLogic;

	private static MainScreen screen;

	private static boolean _supportsServiceRepaints;

	private static boolean _supportsLandscapeMode;

	private static boolean _supportsCommands;

	private static boolean _supportsBackBuffer;

	private static boolean _supportsManualInterrupts;

	private static boolean _supportsTouchScreen;

	private static boolean _supportsExtendedKeyboard;

	private static boolean _fixClipRect;
	
	private static boolean _fixImageSize;
	
	private static boolean _fixGarbageCollector;
	
	private static int _imageType;
	

	/**
	 * Constructor
	 */
	public Main()
	{
		// getInstance returns null until a MIDlet has been constructed, and after that it returns
		// the last instance constructed.
		main = this;
	}
	
	public static Main getInstance()
	{
		return main;
	}

	/**
	 * Override startApp
	 */
	public void startApp()
	{
		// start or resume MIDlet
		if ( !mainMidletCreated )
		{
			// The flag is set before initialize, so a resume after pause takes the else branch and
			// does not rebuild the display and screen.
			mainMidletCreated = true;

			// get the display
			display = Display.getDisplay( this );

			// ask the child to initialize
			initialize();

			// start the service
			screen.startCanvas();
		}
		else
		{
			display.setCurrent( mainCanvas );
            mainLogic.notifyInterruption();
		}
	}

	public void pauseApp()
	{
		mainLogic.notifyInterruption();
	}

	public void destroyApp( boolean unconditional )
	{
		notifyDestroyed();
	}

	public void exitMidlet()
	{
		// The logic is paused before destroyApp, which only calls notifyDestroyed and releases
		// nothing itself.
		mainLogic.pause( true );

		destroyApp( true );
	}
	
	public void setView( Displayable d )
	{
		// The screen's buffered key is reported as released before another Displayable takes over
		// the display.
		screen.keyReleased( screen.getKeyBuffer() );
		display.setCurrent( d );
	}
	
	public Displayable getMainView()
	{
		return mainCanvas;
	}
	
	/**
	 * Implementations must call initApp from here, because startApp calls screen.startCanvas right
	 * afterwards and needs the screen that initApp creates.
	 */
	protected abstract void initialize();

	/**
	 * Initialize the main canvas and display it
	 * @param logic
	 * @throws ClassNotFoundException
	 */
	protected final void initApp( MainLogic logic ) throws ClassNotFoundException 
	{
		// The screen must be assigned before the helper calls below, because useManualInterrupts,
		// setMaxFps, setKeyBack and setKeyClear all act on it.
		mainLogic = logic;
		screen = new MainScreen( mainLogic, this );
		mainCanvas = screen.createCanvas( FULLGAMECANVAS, screen );
		_supportsServiceRepaints = true;
		_supportsLandscapeMode = false;
		_supportsCommands = false;
		_supportsBackBuffer = false;
		_supportsTouchScreen = false;
		_supportsExtendedKeyboard = false;
		useManualInterrupts();
		setMaxFps();
		setKeyBack();
		setKeyClear();
		_fixClipRect = false;
		_fixImageSize = false;
		_fixGarbageCollector = false;

		// display is assigned in startApp before initialize runs, so initApp only works when it is
		// reached from that path.
		display.setCurrent( mainCanvas );
	}
	
	/**
	 * initApp never sets _imageType, so it stays 0 until this is called, and 0 matches none of the
	 * IMAGE_ constants.
	 */
	public static final void setImageType( int m )
	{
		_imageType = m;
	}
	
	protected static void setMaxFps()
	{
		screen.setMaxFps();
	}
	
	protected static void useServiceRepaints()
	{
			_supportsServiceRepaints = true;
	}
	
	/**
	 * Like useCommands, useBackBuffer, useTouchScreen and useExtendedKeyboard, this assigns false,
	 * so the matching has…Support accessor keeps returning false.
	 */
	protected static void useLandscapeMode()
	{
		_supportsLandscapeMode = false;
	}
	
	protected static void useCommands()
	{
		_supportsCommands = false;
	}

	protected static void useBackBuffer()
	{
		_supportsBackBuffer = false;
	}
	
	protected static void useTouchScreen()
	{
		_supportsTouchScreen = false;
	}

	protected static void useExtendedKeyboard()
	{
		_supportsExtendedKeyboard = false;
	}

	/**
	 * Turns manual interrupts off and sets the screen's interrupt interval to 0. It needs the
	 * static screen, so it can only be called after initApp has created it.
	 */
	protected static void useManualInterrupts()
	{
		_supportsManualInterrupts = false;
		screen.setInterruptInterval( 0L );
	}
	
	protected static void setKeyBack()
	{
		screen.useKeyBack( true );
	}
	
	protected static void setKeyClear()
	{
		screen.useKeyClear( false );
	}
	
	public static final boolean hasServiceRepaintsSupport()
	{
		return _supportsServiceRepaints;
	}
	
	public static final boolean hasLandscapeSupport()
	{
		return _supportsLandscapeMode;
	}
	
	public static final boolean hasCommandsSupport()
	{
		return _supportsCommands;
	}

	public static final boolean hasTouchScreenSupport()
	{
		return _supportsTouchScreen;
	}

	public static final boolean hasExtendedKeyboardSupport()
	{
		return _supportsExtendedKeyboard;
	}

	public static final boolean hasManualInterruptionSupport()
	{
		return _supportsManualInterrupts;
	}

	/**
	 * Returns a constant false whatever _supportsBackBuffer holds, and the three fix accessors
	 * below also ignore their fields.
	 */
	public static final boolean hasBackBufferSupport()
	{
		return false;
	}
	
	public static final boolean hasClipRectFix()
	{
		return false;
	}
	
	public static final boolean hasImageSizeFix()
	{
		return false;
	}
	
	public static final boolean hasGarbageCollectorFix()
	{
		return false;
	}

	public static final int getImageType()
	{
		return _imageType;
	}
}
