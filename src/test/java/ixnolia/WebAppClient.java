/*
 * Sends blocking GET and POST requests through one shared HttpClient to BASE plus a path, so tests
 * pass only the path and query. Every request of an instance goes through the same CookieManager,
 * so a test that keeps one client keeps one server session, while each new instance starts with no
 * cookies.
 */
package ixnolia;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * HTTP to the web app that Jetty runs from the exploded war (port from "jetty.port"), keeping
 * cookies, and so the session, across its requests.
 */
public class WebAppClient {

	/**
	 * The port defaults to 8080 when the property is not set; BASE has no trailing slash, so each
	 * path must begin with "/".
	 */
	public static final String BASE = "http://localhost:" + System.getProperty("jetty.port", "8080");

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	public HttpResponse<String> get(String path) throws IOException, InterruptedException {
		return client.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public HttpResponse<byte[]> getBytes(String path) throws IOException, InterruptedException {
		return client.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	public String text(String path) throws IOException, InterruptedException {
		return get(path).body();
	}

	/**
	 * Only sets the Content-Type header and sends the body as text, so a multipart body must be
	 * built by the caller with a boundary matching contentType.
	 */
	public HttpResponse<String> post(String path, String contentType, String body) throws IOException, InterruptedException {
		HttpRequest request = HttpRequest.newBuilder(URI.create(BASE + path)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}
}
