/*
 * Configures ProperProvider with a file pattern and a locale and reads the demo messages; a
 * missing key, and any key of a provider never configured, give the key itself back.
 */
package ixnolia.i18n.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ProperProviderTest {

	@Test
	void readsAPropertiesFileForTheLocale() {
		ProperProvider provider = new ProperProvider();
		provider.configure("messages*.properties", Locale.US);
		assertEquals("Hello, Eve!", provider.getValue("demo.greeting", "Eve"));
		assertEquals("Welcome, Eve!", provider.getValue("demo.welcome", Map.<String, Object>of("name", "Eve")));
		// A value holding "$" and a backslash must come out unchanged.
		assertEquals("Welcome, $5\\!", provider.getValue("demo.welcome", Map.<String, Object>of("name", "$5\\")));
		assertEquals("demo.missing", provider.getValue("demo.missing"));
		// A provider that was never configured returns the key.
		assertEquals("demo.greeting", new ProperProvider().getValue("demo.greeting"));
	}
}
