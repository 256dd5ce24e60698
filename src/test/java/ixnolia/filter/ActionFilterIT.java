/*
 * Requests pages of the running app and checks the exact text of each rendered template, redirect,
 * static file or dev-mode message. The expected strings tie these tests to the shipped demo
 * templates and action config.
 */
package ixnolia.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import ixnolia.WebAppClient;

/**
 * ActionFilter routing and rendering, over HTTP against the running web app.
 */
class ActionFilterIT {

	private final WebAppClient web = new WebAppClient();

	@Test
	void rendersEachEngineAndTheGlobalResult() throws Exception {
		// The same greeting through JSP, FreeMarker and Velocity; "IxnoLiaSDF 4.0a" is expected in
		// each, so every template gets more than the "name" parameter.
		assertEquals("<p>JSP: Hello, Ann! IxnoLiaSDF 4.0a</p>", web.text("/demo/hello!jsp.gen?name=Ann").trim());
		assertEquals("<p>FreeMarker: Hello, Ann! IxnoLiaSDF 4.0a</p>", web.text("/demo/hello!ftl.gen?name=Ann").trim());
		assertEquals("<p>Velocity: Hello, Ann! IxnoLiaSDF 4.0a</p>", web.text("/demo/hello!vm.gen?name=Ann").trim());
		// failed() returns ERROR, rendered through the global result "error", which prints the
		// action errors in brackets.
		assertEquals("<p>Error: [Something failed]</p>", web.text("/demo/hello!failed.gen").trim());
	}

	@Test
	void noneResultLeavesTheResponseToTheAction() throws Exception {
		// Compared without trim: a NONE result must add nothing to what the action wrote.
		assertEquals("Hello JSPGener!", web.text("/demo/hello.gen"));
	}

	@Test
	void redirectsAndPassesOtherUrisToTheContainer() throws Exception {
		// A .gen URI under /old/ is expected to get a 302 to /demo/hello.gen.
		HttpResponse<String> redirect = web.get("/old/anything.gen");
		assertEquals(302, redirect.statusCode());
		assertTrue(redirect.headers().firstValue("Location").get().endsWith("/demo/hello.gen"));
		// Non-action URIs are left to the container: a present file is served with 200, an absent
		// one gives 404.
		HttpResponse<String> json = web.get("/static/demo.json");
		assertEquals(200, json.statusCode());
		assertTrue(json.body().contains("\"IxnoLiaSDF\""));
		assertEquals(404, web.get("/static/none.json").statusCode());
	}

	@Test
	void devModeReportsWhatCannotRun() throws Exception {
		// The exact texts printed for a reserved method, a missing action class, an undefined
		// method, a result with no mapping and a missing template file.
		assertEquals("This is reserved method, can not be used: service[example.action.HelloAction]",
				web.text("/demo/hello!service.gen"));
		assertEquals("Unable to compile class: example.action.NothingAction", web.text("/demo/nothing.gen"));
		assertEquals("The method is undefined: nope[example.action.HelloAction]", web.text("/demo/hello!nope.gen"));
		assertEquals("Could not find result: input[example.action.HelloAction: missing]", web.text("/demo/hello!missing.gen"));
		String lost = web.text("/demo/hello!lost.gen");
		// Only the ends are checked, because the start of the path depends on where the war is
		// exploded.
		assertTrue(lost.startsWith("This template file is not exist: ") && lost.endsWith("/ui/demo/lost.jsp"), lost);
	}

	@Test
	void appActionUsesItsOwnRoutesAndTemplates() throws Exception {
		// The app's shop.ftl prints "Shop" and the name, but no version.
		assertEquals("<p>Shop: Hello, Bob! IxnoLiaSDF</p>", web.text("/apps/shop/hello!ftl.gen?name=Bob").trim());
	}

	@Test
	void parsesTemplateTextWithEachEngineAndKeepsFileTemplates() throws Exception {
		// Trimmed and stripped of CR so println's line separator does not matter.
		assertEquals("ftl: Cy\nvm: Cy\njsp: Cy", web.text("/demo/hello!string.gen?name=Cy").trim().replace("\r", ""));
		// A file template rendered after the text parses must still come out whole.
		assertEquals("<p>FreeMarker: Hello, Di! IxnoLiaSDF 4.0a</p>", web.text("/demo/hello!ftl.gen?name=Di").trim());
	}
}
