/*
 * Each test loads /demo/hello!tags.gen, which renders tags.jsp, with query parameters that steer
 * the tags, and looks for one paragraph of the page. page() adds the path, and encode()
 * URL-encodes values in UTF-8 for the query string.
 */
package ixnolia.taglib.jstl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import ixnolia.WebAppClient;

/**
 * The tags and EL functions of ixnolia.tld in the example page /ui/demo/tags.jsp, over HTTP
 * against the running web app.
 */
class TagLibraryIT {

	/**
	 * Two items whose titles the rss tag is expected to list as "One|Two".
	 */
	private static final String RSS = "<rss><channel><item><title>One</title></item><item><title>Two</title></item></channel></rss>";

	private final WebAppClient web = new WebAppClient();

	private String page(String query) throws Exception {
		return web.text("/demo/hello!tags.gen?" + query);
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	@Test
	void ifPrintsOnlyTheFirstBranchThatHolds() throws Exception {
		// With a and b both "yes" only branch A prints; the first condition that holds wins.
		assertTrue(page("a=yes&b=yes").contains("<p>if: A</p>"));
		assertTrue(page("a=no&b=yes").contains("<p>if: B</p>"));
		assertTrue(page("a=no&b=no").contains("<p>if: C</p>"));
	}

	@Test
	void fileListsOnePageOfAFolder() throws Exception {
		// Page 1 and page 2 show different files of 2, and a page that is not a number is expected
		// to show page 1.
		assertTrue(page("page=1").contains("<p>file: hello.ftl of 2</p>"));
		assertTrue(page("page=2").contains("<p>file: hello.vm of 2</p>"));
		assertTrue(page("page=two").contains("<p>file: hello.ftl of 2</p>"));
	}

	@Test
	void jsonParsesTextAndUrls() throws Exception {
		assertTrue(page("json=" + encode("{\"name\":\"x\",\"version\":1}")).contains("<p>json: x 1</p>"));
		// The same parameter holding a URL is fetched and parsed; demo.json is expected to give
		// name IxnoLiaSDF and version 4.0a.
		assertTrue(page("json=" + encode(WebAppClient.BASE + "/static/demo.json")).contains("<p>json: IxnoLiaSDF 4.0a</p>"));
	}

	@Test
	void rssParsesTextFilesAndUrlsAndRefusesOtherTypes() throws Exception {
		assertTrue(page("rss=" + encode(RSS)).contains("<p>rss: One|Two</p>"));
		Path feed = Files.createTempFile("feed", ".xml");
		try {
			Files.writeString(feed, RSS);
			// rssType=file reads the path from disk; a file: URI with no type is read as well.
			assertTrue(page("rssType=file&rss=" + encode(feed.toString())).contains("<p>rss: One|Two</p>"));
			assertTrue(page("rss=" + encode(feed.toUri().toString())).contains("<p>rss: One|Two</p>"));
		} finally {
			Files.delete(feed);
		}
		// With rssType=url, raw RSS text is no URL, so the whole page is expected to fail with the
		// template error text.
		String failed = page("rssType=url&rss=" + encode(RSS));
		assertTrue(failed.startsWith("Template parsing errors."), failed);
	}

	@Test
	void functionsGiveTheirResults() throws Exception {
		// since is 5*60000+1000 = 301000 ms before now, so friendTime reads "5 minutes ago" as
		// long as the request takes under a minute.
		String since = String.valueOf(System.currentTimeMillis() - 5 * 60000 - 1000);
		// lines is "a\nb", which nrbr is expected to turn into "a<br>b".
		String page = page("a=yes&lines=" + encode("a\nb") + "&since=" + since);
		assertTrue(page.contains("<p>isEmpty: true true true</p>"), page);
		assertTrue(page.contains("<p>substring: Hello...</p>"));
		assertTrue(page.contains("<p>urlEncode: a+b%26c a b&c</p>"));
		assertTrue(page.contains("<p>nrbr: a<br>b &lt;b&gt;</p>"));
		assertTrue(page.contains("<p>dateTime: 1970-01-02 00:00</p>"));
		assertTrue(page.contains("<p>friendTime: [5 minutes ago]</p>"));
	}
}
