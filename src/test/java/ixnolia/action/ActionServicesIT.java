/*
 * Each test drives one HelloAction method through its "!method.gen" URL and checks the text that
 * method prints. Each test has its own client, so cookies and session carry across requests within
 * a test only. The mail test binds port 3025 itself, so that port must be free while it runs.
 */
package ixnolia.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ixnolia.WebAppClient;

/**
 * The services of Action and CaptchaFilter, over HTTP against the running web app.
 */
class ActionServicesIT {

	private final WebAppClient web = new WebAppClient();

	@Test
	void uploadGivesFieldsAndFilesAndCleansUp() throws Exception {
		// Hand-built multipart body with boundary "b": the field "title" with "Doc", and the file
		// "up.txt" whose content "hello upload" is 12 bytes, the 12 the assertions expect.
		String body = "--b\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nDoc\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhello upload\r\n--b--\r\n";
		// upload() prints one line per item; splitting on an optional CR tolerates println's
		// platform line separator.
		String[] lines = web.post("/demo/hello!upload.gen", "multipart/form-data; boundary=b", body).body().split("\r?\n");
		assertEquals("title=Doc", lines[0]);
		assertTrue(lines[1].startsWith("up.txt=12@"), lines[1]);
		File saved = new File(lines[1].substring("up.txt=12@".length()));
		// The file is expected under temp/upload with its sent name, and to be gone once the
		// request has ended, so the saved path only holds during the action.
		assertTrue(saved.getCanonicalPath().endsWith("temp/upload/up.txt"), saved.getPath());
		assertFalse(saved.exists());
	}

	@Test
	void downloadSavesTheUrlAndRecordsFailures() throws Exception {
		String url = URLEncoder.encode(WebAppClient.BASE + "/static/demo.json", StandardCharsets.UTF_8);
		// Fields are status|fileName|fileSize|loading|messages as printed by download(); a good
		// fetch of demo.json expects size "42B", loading 100 and no message.
		assertEquals("true|demo.json|42B|100|null", web.text("/demo/hello!download.gen?url=" + url));
		// Replacing "demo" in the encoded URL gives /static/none.json; with no "save" the file
		// name is expected to follow the URL, with a 404 message and loading 0.
		assertEquals("false|none.json|null|0|The URL answered 404.",
				web.text("/demo/hello!download.gen?url=" + url.replace("demo", "none")));
		// A save name climbing out with ../../ is expected to fail after the 42 bytes were
		// fetched, keeping the name as given.
		assertEquals("false|../../out.json|42B|0|The file could not be saved.",
				web.text("/demo/hello!download.gen?save=../../out.json&url=" + url));
	}

	@Test
	void mailArrivesWithItsSignature() throws Exception {
		// Started before the request so the app's send can connect, and stopped in finally so port
		// 3025 is freed for other tests.
		GreenMail smtp = new GreenMail(new ServerSetup(3025, "localhost", "smtp"));
		smtp.start();
		try {
			assertEquals("true", web.text("/demo/hello!mail.gen?to=ann@localhost&subject=Hi&body=Text"));
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage message = smtp.getReceivedMessages()[0];
			assertEquals("Hi", message.getSubject());
			// The sender and the trailing signature are not in the request, so they are expected
			// to be added by the app.
			assertEquals("IxnoLiaSDF <noreply@localhost>", message.getFrom()[0].toString());
			String text = GreenMailUtil.getBody(message);
			assertTrue(text.startsWith("Text") && text.endsWith("IxnoLiaSDF Demo"), text);
		} finally {
			smtp.stop();
		}
	}

	@Test
	void cookiesAreWrittenEncodedReadAndRemoved() throws Exception {
		// One client for all requests, so the cookies set here are sent back by the later calls.
		web.get("/demo/hello!setCookies.gen?value=abc");
		String[] cookies = web.text("/demo/hello!showCookies.gen").split("\\|");
		assertEquals("abc", cookies[0]);
		assertEquals("abc", cookies[1]);
		// The third field is the raw sealed value of "secret", so it must differ from the plain
		// text.
		assertNotEquals("abc", cookies[2]);
		web.get("/demo/hello!removeCookies.gen");
		// After removal each read gives null, printed as the word "null".
		assertEquals("null|null|null", web.text("/demo/hello!showCookies.gen"));
	}

	@Test
	void messagesComeFromTheI18nFile() throws Exception {
		assertEquals("Hello, Eve!\nWelcome, Eve!\ndemo.missing",
				web.text("/demo/hello!message.gen?name=Eve").trim().replace("\r", ""));
		// %245 decodes to "$5", which must appear literally in both messages.
		assertEquals("Hello, $5!\nWelcome, $5!\ndemo.missing",
				web.text("/demo/hello!message.gen?name=%245").trim().replace("\r", ""));
	}

	@Test
	void captchaIsAJpegWhoseCodeStaysInTheSession() throws Exception {
		// Before any image is fetched the session holds no captcha, so the action prints "none".
		assertEquals("none", web.text("/demo/hello!captcha.gen?code=WRONG"));
		HttpResponse<byte[]> image = web.getBytes("/captcha.jpg");
		assertEquals("image/jpeg", image.headers().firstValue("Content-Type").get());
		assertNotNull(ImageIO.read(new ByteArrayInputStream(image.body())));
		// Fetching /captcha.jpg stored a code in the same session; the stub's alphabet has no O,
		// so "WRONG" can never match, and the failure count goes from 0 to 1.
		assertEquals("false 1", web.text("/demo/hello!captcha.gen?code=WRONG"));
	}
}
