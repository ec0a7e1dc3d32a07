package emulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.log.Logger;
import org.microemu.util.JadProperties;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator 2.0.4 inside a plain JUnit JVM (no window, java.awt.headless=true).
 *
 * <pre>
 * EmulatorSupport.reset();                       // @Before: start once per JVM, fresh in-memory RMS,
 *                                                // no app properties, a neutral current MIDlet
 * EmulatorSupport.setAppProperty("Key", "v");    // what MIDlet.getAppProperty answers
 * MyMIDlet m = (MyMIDlet) EmulatorSupport.newMIDlet(MyMIDlet.class);
 * EmulatorSupport.startApp(m);                   // MIDlet.startApp the way the AMS calls it
 * EmulatorSupport.key(m, Canvas.KEY_NUM5);       // keyPressed+keyReleased on the current Displayable
 * Image screen = EmulatorSupport.snapshot(m);    // paint the current Displayable into an Image
 * </pre>
 *
 * Same setup as org.microemu.app.Headless: Common + an EmulatorContext with NoUiDisplayComponent,
 * J2SEInputMethod, J2SEDeviceDisplay, J2SEFontManager; Common.initParams with "--rms memory" creates the
 * default device (176x220 full screen canvas, 176x176 normal canvas), the Launcher and the RecordStoreManager.
 */
public final class EmulatorSupport {

	private static Common common;

	/** The Common of start(); reset() puts it back after launchJad replaced it. */
	private static Common base;

	/** getAppProperty answers from here first, then from a JAD/manifest loaded by launchJad. */
	private static final Map<String, String> appProperties = new HashMap<String, String>();

	private EmulatorSupport() {
	}

	/** Headless context as in org.microemu.app.Headless; resources from the current MIDlet's class (or the test class path). */
	static EmulatorContext newContext() {
		// One instance per Common; each component is created once with it.
		return new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			// The current MIDlet's class is tried first; ClassLoader names take no leading "/", so
			// it is stripped for the fallback.
			public InputStream getResourceAsStream(String name) {
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				if (m != null) {
					InputStream in = m.getClass().getResourceAsStream(name);
					if (in != null) {
						return in;
					}
				}
				String n = name.startsWith("/") ? name.substring(1) : name;
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				if (cl == null) {
					cl = EmulatorSupport.class.getClassLoader();
				}
				return cl.getResourceAsStream(n);
			}

			// No platform request is ever served.
			public boolean platformRequest(String url) {
				return false;
			}
		};
	}

	/** Emulator core with the answers of getAppProperty under the test's control. */
	static final class TestCommon extends Common {
		TestCommon(EmulatorContext context) {
			super(context);
		}

		/**
		 * containsKey lets a key mapped to null override too: it answers null without falling back
		 * to the JAD.
		 */
		public String getAppProperty(String key) {
			synchronized (appProperties) {
				if (appProperties.containsKey(key)) {
					return appProperties.get(key);
				}
			}
			return super.getAppProperty(key);
		}
	}

	/** Sets up device, fonts, display and in-memory RMS once per JVM. */
	public static synchronized void start() {
		// Idempotent: later calls return at once.
		if (common != null) {
			return;
		}
		// Must come before the context builds AWT-backed device parts.
		System.setProperty("java.awt.headless", "true");
		Logger.setLocationEnabled(false); // no "\t  at-class.method(File.java:n)" line under each log line
		common = new TestCommon(newContext());
		List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory"));
		common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		MIDletBridge.setThreadMIDletContext(null);
		// Kept so reset() can restore this Common after a later launchJad.
		base = common;
	}

	/** Does nothing; current MIDlet for code that needs one (Image.createImage(String) reads resources via it). */
	public static final class HostMIDlet extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	/**
	 * For @Before: starts the emulator once, empties RMS and app properties and makes a fresh HostMIDlet the
	 * current MIDlet. Image.createImage(String) loads through MIDletBridge.getCurrentMIDlet().getClass()
	 * .getResourceAsStream(name) and fails with "could not be found" when there is no current MIDlet.
	 */
	public static MIDlet reset() {
		start();
		// Restored before resetRms, which installs the new store on the bridge's emulator; in the
		// other order the empty RMS would go to the replaced Common.
		common = base;
		MIDletBridge.setMicroEmulator(base);
		resetRms();
		clearAppProperties();
		// Last, so the host MIDlet ends as the current MIDlet.
		return newMIDlet(HostMIDlet.class);
	}

	/** Replaces the RecordStoreManager with an empty in-memory one (call in @Before). */
	public static void resetRms() {
		start();
		MemoryRecordStoreManager m = new MemoryRecordStoreManager();
		m.init(common);
		((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(m);
	}

	public static void setAppProperty(String key, String value) {
		// Synchronized because getAppProperty can run on the MIDlet's own threads.
		synchronized (appProperties) {
			appProperties.put(key, value);
		}
	}

	public static void clearAppProperties() {
		synchronized (appProperties) {
			appProperties.clear();
		}
	}

	/** Loads all "Key: value" lines of a JAD (or manifest) file as app properties. */
	public static void loadAppProperties(File jadOrManifest) throws IOException {
		JadProperties p = new JadProperties();
		InputStream in = new FileInputStream(jadOrManifest);
		try {
			p.read(in);
		} finally {
			in.close();
		}
		// Keys already set are overwritten with the file's values.
		for (Object k : p.getMainAttributes().keySet()) {
			setAppProperty(k.toString(), p.getMainAttributes().getValue(k.toString()));
		}
	}

	/**
	 * Constructs a MIDlet subclass the way the AMS does: on a fresh MIDletContext (MIDlet's constructor
	 * registers itself in the calling thread's context) and makes it the current MIDlet.
	 */
	public static MIDlet newMIDlet(Class<? extends MIDlet> type) {
		start();
		// Cleared before construction, so the MIDlet registers in a new context instead of an
		// earlier MIDlet's.
		MIDletBridge.setThreadMIDletContext(null);
		try {
			// Needs an accessible no-arg constructor; any failure comes out as a RuntimeException.
			MIDlet m = type.newInstance();
			MIDletBridge.setCurrentMIDlet(m);
			return m;
		} catch (Exception e) {
			throw new RuntimeException("cannot construct " + type.getName(), e);
		} finally {
			// Cleared again even on failure, so the context does not leak into the next
			// construction.
			MIDletBridge.setThreadMIDletContext(null);
		}
	}

	public static MIDletAccess access(MIDlet m) {
		return MIDletBridge.getMIDletAccess(m);
	}

	/** Calls startApp through MicroEmulator's MIDletAccess (sets it current first, as the AMS does). */
	public static void startApp(MIDlet m) throws Exception {
		access(m).startApp();
		flush(m);
	}

	public static void destroyApp(MIDlet m) throws Exception {
		access(m).destroyApp(true);
	}

	public static DisplayAccess displayAccess(MIDlet m) {
		Display.getDisplay(m); // creates the Display and its DisplayAccess on first use
		return access(m).getDisplayAccess();
	}

	public static Displayable current(MIDlet m) {
		return Display.getDisplay(m).getCurrent();
	}

	/** Waits until the MIDlet's queued events (keys, callSerially, setCurrent) ran and a pending repaint was painted. */
	public static void flush(MIDlet m) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		Display d = Display.getDisplay(m);
		// The queue runs in order, so this runnable runs only after every event queued before it.
		d.callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		// Fails after 5 s instead of waiting forever on a blocked event thread.
		if (!done.await(5, TimeUnit.SECONDS)) {
			throw new IllegalStateException("event queue did not drain in 5 s");
		}
		// repaints are coalesced and run later than callSerially: force the pending one now
		access(m).getDisplayAccess().serviceRepaints();
	}

	/** keyPressed + keyReleased of a MIDP key code on the current Displayable, then waits for it. */
	public static void key(MIDlet m, int keyCode) throws InterruptedException {
		DisplayAccess da = displayAccess(m);
		// Both events go in before the single flush, so the handler sees a whole press.
		da.keyPressed(keyCode);
		da.keyReleased(keyCode);
		flush(m);
	}
}
