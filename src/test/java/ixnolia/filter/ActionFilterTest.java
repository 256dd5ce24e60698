/*
 * Runs ActionFilter in the JVM with servlet objects from Fakes, where every method not in the
 * answer map gives null, false or zero. init is given no FilterConfig. The first test changes the
 * map returned by IxnoLiaConfig.getMaps in place and puts true back in finally, because the filter
 * is expected to read that same map.
 */
package ixnolia.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

import ixnolia.Fakes;
import ixnolia.config.IxnoLiaConfig;

class ActionFilterTest {

	@Test
	void multipartRequestIsRefusedWhileUploadIsOff() throws Exception {
		Map<String, Object> config = new IxnoLiaConfig().getMaps();
		// Written into the map itself, not a copy, so the filter sees it; finally restores true,
		// the value the shipped file gives.
		config.put("upload@status", false);
		try {
			ActionFilter filter = new ActionFilter();
			filter.init(null);
			StringWriter body = new StringWriter();
			HttpServletRequest request = Fakes.of(HttpServletRequest.class,
					Map.of("getServletPath", "/demo/hello!upload.gen", "getContentType", "multipart/form-data; boundary=b",
							"getSession", Fakes.of(HttpSession.class, Map.of())));
			HttpServletResponse response = Fakes.of(HttpServletResponse.class, Map.of("getWriter", new PrintWriter(body)));
			// A null chain: the refused request must not be passed on.
			filter.doFilter(request, response, null);
			// The exact refusal text is expected instead of upload() running.
			assertEquals("Upload status is false, please check the config file[ixnolia-config.xml].", body.toString());
		} finally {
			config.put("upload@status", true);
		}
	}

	@Test
	void aFailureFurtherDownTheChainReachesTheContainer() throws Exception {
		ActionFilter filter = new ActionFilter();
		filter.init(null);
		HttpServletRequest request = Fakes.of(HttpServletRequest.class,
				Map.of("getServletPath", "/static/demo.json", "getSession", Fakes.of(HttpSession.class, Map.of())));
		ServletException failure = new ServletException("Not served");
		// assertSame checks that the very exception the chain threw leaves doFilter, not a wrapper
		// of it.
		assertSame(failure, assertThrows(ServletException.class, () -> filter.doFilter(request,
				Fakes.of(HttpServletResponse.class, Map.of()), (chainRequest, chainResponse) -> {
					throw failure;
				})));
	}
}
