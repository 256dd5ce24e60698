/*
 * Reads the shipped ixnolia-config.xml through IxnoLiaConfig.getMaps, which gives nested elements
 * as dotted keys and attributes as "@" keys. The tests check defaults, conversion of flags to
 * Booleans, and that the "modify" list holds only enabled entries. The last test loads the class
 * twice in fresh class loaders to show that a file without authkey gets a different key on each
 * load.
 */
package ixnolia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * IxnoLiaConfig over the shipped ixnolia-config.xml.
 */
class IxnoLiaConfigTest {

	private final Map<String, Object> maps = new IxnoLiaConfig().getMaps();

	@Test
	void flattensTheFileIntoDottedKeys() {
		assertEquals("localhost", maps.get("mail.smtp.server"));
		// The port stays the string "3025"; it is not converted to a number.
		assertEquals("3025", maps.get("mail.smtp.port"));
		assertEquals("IxnoLiaDemoKey", maps.get("safe.authkey"));
		// "host.url" is a list of URLs while "host" is one string.
		assertEquals(List.of("http://localhost:8080/"), maps.get("host.url"));
		assertEquals("http://localhost:8080/", maps.get("host"));
	}

	@Test
	void fillsDefaultsAndKeepsTheProgramIdentity() {
		// Values the test expects to be filled in even though the test does not set them.
		assertEquals("static/", maps.get("static.uri"));
		assertEquals(";", maps.get("sms.mobile.gap"));
		assertEquals("UTF-8", maps.get("charset"));
		assertEquals(IxnoLiaConfig.NAME, maps.get("name"));
		assertEquals(IxnoLiaConfig.VERSION, maps.get("version"));
	}

	@Test
	void turnsFlagsIntoBooleans() {
		// Flags are expected as Boolean objects, not as the strings of the XML.
		assertEquals(Boolean.TRUE, maps.get("upload@status"));
		assertEquals(Boolean.TRUE, maps.get("mail@status"));
		assertEquals(Boolean.FALSE, maps.get("sms@status"));
		assertEquals(Boolean.TRUE, maps.get("download@status"));
		assertEquals(Boolean.TRUE, maps.get("iecache"));
		assertEquals(Boolean.TRUE, maps.get("update"));
	}

	@Test
	void listsOnlyTheModifyFilesThatAreOn() {
		// One entry remains: a map with the file under "config" and its title under
		// "config@title"; the raw safe.modify.file keys are not kept.
		assertEquals(List.of(Map.of("config", "WEB-INF/classes/ixnolia-config.xml", "config@title", "Settings")),
				maps.get("modify"));
		assertFalse(maps.containsKey("safe.modify.file"));
		assertFalse(maps.containsKey("safe.modify.file@status"));
	}

	@Test
	void aFileWithoutAuthkeyGetsNoFixedKey() throws Exception {
		Path dir = Files.createTempDirectory("config");
		// A minimal file holding only charset, so no authkey is given.
		Files.writeString(dir.resolve(IxnoLiaConfig.CONFIG_FILE), "<ixnolia><charset>UTF-8</charset></ixnolia>");
		// Two separate loads of the same file; unequal keys show the key is made per load, not
		// fixed.
		assertNotEquals(authkeyOfADeploymentIn(dir), authkeyOfADeploymentIn(dir));
	}

	/**
	 * safe.authkey from IxnoLiaConfig loaded afresh, as by a new web app, with dir first on the class
	 * path.
	 */
	private static Object authkeyOfADeploymentIn(Path dir) throws Exception {
		// dir goes first so its ixnolia-config.xml is found before the one on the normal class
		// path.
		List<URL> path = new ArrayList<URL>(List.of(dir.toUri().toURL()));
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			path.add(new File(entry).toURI().toURL());
		}
		ClassLoader caller = Thread.currentThread().getContextClassLoader();
		// The parent is the platform loader, not the application loader, so IxnoLiaConfig and its
		// static state are loaded anew by this loader instead of reused; try-with-resources closes
		// the loader.
		try (URLClassLoader loader = new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			// The context loader is switched too, so lookups through it also find the temporary
			// file; finally puts the caller's loader back.
			Thread.currentThread().setContextClassLoader(loader);
			// Reflection is needed because a class from this loader is not the IxnoLiaConfig type
			// the test was compiled against, so a cast would fail.
			Object config = loader.loadClass(IxnoLiaConfig.class.getName()).getConstructor().newInstance();
			return ((Map<?, ?>) config.getClass().getMethod("getMaps").invoke(config)).get("safe.authkey");
		} finally {
			Thread.currentThread().setContextClassLoader(caller);
		}
	}
}
