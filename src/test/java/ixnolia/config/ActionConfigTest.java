/*
 * Checks ActionConfig against the config files on the test class path. getAnalyze splits a request
 * URI into space, action, method and optional app parts, or gives null for a URI that is no
 * action. getActionMap gives a space's entries merged with the global results, keyed by space
 * name, by space plus template extension and by result name.
 */
package ixnolia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import ixnolia.config.bean.ActionUri;

/**
 * ActionConfig over the shipped ixnolia-action.xml and apps/shop/app-action.xml.
 */
class ActionConfigTest {

	private final ActionConfig config = new ActionConfig();

	/**
	 * The second argument of getAnalyze is null in every test.
	 */
	private ActionUri analyze(String uri) {
		return config.getAnalyze(uri, null);
	}

	@Test
	void splitsAnActionUri() {
		ActionUri uri = analyze("/demo/hello!jsp.gen");
		assertEquals("/demo/", uri.getSpaceName());
		assertEquals("hello", uri.getActionName());
		assertEquals("jsp", uri.getMethodName());
		assertNull(uri.getAppUri());
		// Without "!", or with nothing between "!" and the extension, the method defaults to
		// "execute".
		assertEquals("execute", analyze("/demo/hello.gen").getMethodName());
		assertEquals("execute", analyze("/demo/hello!.gen").getMethodName());
		// A URI with no folder falls in the root space "/".
		assertEquals("/", analyze("/hello.gen").getSpaceName());
	}

	@Test
	void findsTheAppOfAnAppUri() {
		// Under /apps/<alias>/ the app prefix is split off first and the rest is read as a plain
		// URI, so "/store/" becomes the space.
		ActionUri uri = analyze("/apps/shop/store/item!list.gen");
		assertEquals("/apps/shop/", uri.getAppUri());
		assertEquals("shop", uri.getAppAlias());
		assertEquals("/store/", uri.getSpaceName());
		assertEquals("item", uri.getActionName());
		assertEquals("list", uri.getMethodName());
		assertEquals("/", analyze("/apps/shop/item.gen").getSpaceName());
	}

	@Test
	void givesNoActionForOtherUris() {
		// Neither ends in ".gen", the extension checked in the last test, so both give null.
		assertNull(analyze("/static/demo.json"));
		assertNull(analyze("/demo/hello.jsp"));
	}

	@Test
	void mapsASpaceToItsTypeResultsAndTheGlobalResults() {
		Map<String, String> map = config.getActionMap(null, "/demo/");
		// The space key gives the package of its action classes, space plus ".jsp" the template
		// pattern for that engine, and "error" comes from the global results.
		assertEquals("example.action", map.get("/demo/"));
		assertEquals("${space}${action}.jsp", map.get("/demo/.jsp"));
		assertEquals("error.jsp", map.get("error"));
		// Entries of another space, such as the redirect space /old/, are not in the map.
		assertNull(map.get("/old/"));
		// An unknown space gives null, not just the global results.
		assertNull(config.getActionMap(null, "/none/"));
	}

	@Test
	void readsAnAppsOwnRoutesWithTheGlobalResults() {
		// An app's map is read with its app URI and a space relative to it.
		Map<String, String> map = config.getActionMap("/apps/shop/", "/");
		assertEquals("example.action", map.get("/"));
		assertEquals("shop.ftl", map.get("/.ftl"));
		assertEquals("error.jsp", map.get("error"));
	}

	@Test
	void fixesTheExtensionAndTurnsOffAutomaticTemplates() {
		// These are the values the other tests rely on: the result folder, the extension "gen",
		// automatic templates off, and the default template pattern.
		Map<String, String> props = config.getProps();
		assertEquals("/WEB-INF/template/", props.get(ActionConfig.ACTION_RESULT_URI));
		assertEquals("gen", props.get(ActionConfig.ACTION_EXTENSION));
		assertEquals("false", props.get(ActionConfig.ACTION_TEMPLATE_AUTO));
		assertEquals("${space}/${action}_${result}.jsp", props.get(ActionConfig.ACTION_TEMPLATE_DEFAULT));
	}
}
