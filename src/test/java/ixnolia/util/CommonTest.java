/*
 * Checks Common.formatUrl, which fills ${...} tokens from a map, with the date tokens taken from
 * its "dateline" millis, and Common.getAccessPath, which places a result name under the app folder
 * or under /ui/.
 */
package ixnolia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommonTest {

	@Test
	void formatUrlFillsDateTokensFromTheDatelineAndMapKeys() {
		Map<String, Object> prm = new HashMap<String, Object>();
		// Calendar months are zero-based, so Calendar.MAY is expected to give "05" in ${MM}.
		prm.put("dateline", new GregorianCalendar(2024, Calendar.MAY, 7, 13, 45, 9).getTimeInMillis());
		prm.put("name", "ann");
		assertEquals("2024/05/07/13-45-09/ann.txt",
				Common.formatUrl("${yyyy}/${MM}/${dd}/${HH}-${mm}-${ss}/${name}.txt", prm));
	}

	@Test
	void formatUrlKeepsTheDatelineItUsed() {
		Map<String, Object> prm = new HashMap<String, Object>();
		// With no dateline in the map, formatUrl is expected to add one and use it, so the output
		// equals the value it put into prm.
		String url = Common.formatUrl("${dateline}", prm);
		assertEquals(String.valueOf(prm.get("dateline")), url);
	}

	@Test
	void accessPathIsTheAppsOnlyForItsOwnResults() {
		// With true as the third argument an app's result is taken from /ui/, and with no app
		// (null) /ui/ is used as well.
		assertEquals("/apps/shop/x.ftl", Common.getAccessPath("x.ftl", "/apps/shop/", false));
		assertEquals("/ui/x.ftl", Common.getAccessPath("x.ftl", "/apps/shop/", true));
		assertEquals("/ui/x.ftl", Common.getAccessPath("x.ftl", null, false));
	}
}
