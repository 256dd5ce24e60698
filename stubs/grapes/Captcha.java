/*
 * Stand-in for the grapes utility library (not served by any registry): the captcha image maker
 * that IxnoLiaSDF calls.
 */
package grapes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;

/**
 * Draws a random code into an image and keeps the code.
 */
public class Captcha {

	public enum CaptchaType {
		english
	}

	private static final String ENGLISH = "ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final SecureRandom RANDOM = new SecureRandom();

	private String captcha;

	/**
	 * A new four-character code of the type, drawn with noise lines.
	 */
	public BufferedImage getBufferedImage(CaptchaType type) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(ENGLISH.charAt(RANDOM.nextInt(ENGLISH.length())));
		}
		captcha = code.toString();
		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 80, 30);
		for (int i = 0; i < 6; i++) {
			graphics.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
			graphics.drawLine(RANDOM.nextInt(80), RANDOM.nextInt(30), RANDOM.nextInt(80), RANDOM.nextInt(30));
		}
		graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		for (int i = 0; i < captcha.length(); i++) {
			graphics.setColor(new Color(RANDOM.nextInt(150), RANDOM.nextInt(150), RANDOM.nextInt(150)));
			graphics.drawString(String.valueOf(captcha.charAt(i)), 6 + i * 18, 22 + RANDOM.nextInt(5) - 2);
		}
		graphics.dispose();
		return image;
	}

	/**
	 * The code drawn by the last getBufferedImage.
	 */
	public String getCaptcha() {
		return captcha;
	}
}
