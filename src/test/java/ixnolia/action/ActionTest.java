/*
 * Runs Action and ActionException directly in the JVM with no container; the mail test installs an
 * ActionContext by hand and removes it in finally so later tests on the same thread do not see it.
 */
package ixnolia.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import ixnolia.config.IxnoLiaConfig;

class ActionTest {

	@Test
	void sendMailSendsNothingWhileMailIsOff() {
		// The config is copied before "mail@status" is switched off, so the map returned by
		// getMaps keeps its value.
		Map<String, Object> config = new HashMap<String, Object>(new IxnoLiaConfig().getMaps());
		config.put("mail@status", false);
		Map<String, Object> context = new HashMap<String, Object>();
		context.put(ActionContext.IXNOLIA_CONFIG, config);
		ActionContext.setContext(new ActionContext(context));
		GreenMail smtp = new GreenMail(new ServerSetup(3025, "localhost", "smtp"));
		smtp.start();
		try {
			// With mail off, sendMail is expected to return false and the running SMTP server to
			// receive nothing.
			assertFalse(new Action().sendMail("ann@localhost", "Hi", "Text", 0));
			assertEquals(0, smtp.getReceivedMessages().length);
		} finally {
			smtp.stop();
			ActionContext.removeContext();
		}
	}

	@Test
	void actionExceptionKeepsItsMessageOutsideARequest() {
		String message = new ActionException("Stock is out").getMessage();
		// Outside a request only the end of the message is checked, since the bracketed part
		// before it is not fixed here.
		assertTrue(message.endsWith("]:Stock is out"), message);
	}
}
