package emulator;

import java.io.IOException;
import java.io.InputStream;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.app.classloader.ClassPreprocessor;
import org.microemu.app.classloader.InstrumentationConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class the way MicroEmulator runs the MIDlet: the game's classes (com.lannolor, org.kxml)
 * and the test itself are loaded by one class loader that instruments them as MicroEmulator's
 * MIDletClassLoader does (resource loading through the MIDlet's loader, as on a phone), so the test
 * reaches the game's classes directly. MIDP, the stand-ins of stubs/ and JUnit come from the class path.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {

	/** Each test class gets the game's classes anew, with their static state as at a MIDlet's first start. */
	public EmulatorRunner(Class<?> testClass) throws InitializationError, ClassNotFoundException {
		// Reloads the test class through a new GameClassLoader, so its references to game classes
		// bind to fresh instrumented copies; initialize=true runs the test's static initializers
		// there.
		super(Class.forName(testClass.getName(), true, new GameClassLoader(EmulatorRunner.class.getClassLoader())));
		// EmulatorSupport is outside com.lannolor, so it is loaded once by the parent and shared
		// by all test classes; start() sets up only on its first call.
		EmulatorSupport.start();
		// Resources are looked up through the runner's own loader, which sees the class path.
		MIDletResourceLoader.classLoader = EmulatorRunner.class.getClassLoader();
	}

	/** Loads the game's classes (and tests) instrumented, everything else from the parent. */
	public static final class GameClassLoader extends ClassLoader {

		private final InstrumentationConfig config = new InstrumentationConfig();

		public GameClassLoader(ClassLoader parent) {
			super(parent);
			// Thread creation in the game's code is instrumented as well.
			config.setEnhanceThreadCreation(true);
		}

		protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Everything else goes parent-first, so MIDP, the stubs and JUnit are shared with the
			// runner.
			if (!name.startsWith("com.lannolor.") && !name.startsWith("org.kxml.")) {
				return super.loadClass(name, resolve);
			}
			// A second defineClass for the same name would throw LinkageError, so a class already
			// defined here is reused.
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				// Reads the bytes from the parent instead of letting it load the class, so the
				// instrumented copy defined here is the only one the game sees.
				InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
				if (in == null) {
					throw new ClassNotFoundException(name);
				}
				try {
					byte[] code = ClassPreprocessor.instrument(in, config);
					c = defineClass(name, code, 0, code.length);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						// nothing left to read
					}
				}
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}
}
