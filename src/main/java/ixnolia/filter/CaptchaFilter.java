/*
 * Answers every request it receives with a newly generated English captcha JPEG and never calls
 * the rest of the chain. Caching is turned off, the code is stored in the session together with a
 * status value reset to 0, and the image is written to the output stream.
 */
package ixnolia.filter;

import grapes.Captcha;
import grapes.image.Images;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ixnolia.config.CaptchaConfig;
import ixnolia.config.IxnoLiaConfig;

/**
 * 类CaptchaFilter.java的实现描述：输出验证码图片
 */
public class CaptchaFilter implements Filter {

	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		httpResponse.addHeader(IxnoLiaConfig.POWERED_BY, IxnoLiaConfig.URL);
		if (httpRequest.getProtocol().compareTo("HTTP/1.0") == 0)
			httpResponse.setHeader("Pragma", "no-cache");
		else {
			httpResponse.setHeader("Cache-Control", "no-store");
		}
		httpResponse.setDateHeader("Expires", 0L);
		httpResponse.setContentType("image/jpeg");

		// Creates a session if none exists so the code can be stored for later checking.
		HttpSession	session = httpRequest.getSession(true);
		ServletOutputStream out = httpResponse.getOutputStream();
		
		BufferedImage bufimg = null;
		try {
			String captcha = "";
			//get a captcha code
			Captcha captch = new Captcha();
			bufimg = captch.getBufferedImage(Captcha.CaptchaType.english);
			captcha = captch.getCaptcha();
			
	        //Save the captcha for checking
			session.removeAttribute(CaptchaConfig.SESSION_CAPTCHA_KEY);
			session.setAttribute(CaptchaConfig.SESSION_CAPTCHA_KEY, captcha);
			session.removeAttribute(CaptchaConfig.SESSION_CAPTCHA_STAT);
			// Each new image replaces the stored code and resets the status to 0.
			session.setAttribute(CaptchaConfig.SESSION_CAPTCHA_STAT, 0);
			Images.writeImage(bufimg, out);
			out.flush();
		} catch (Exception e) {
			// Errors are only printed; the content type is already image/jpeg, so the client may
			// receive an empty body, and the finally block still closes the stream.
			e.printStackTrace();
		} finally {
			out.close();
		}
	}
}
