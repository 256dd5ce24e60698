/*
 * Stand-in for the grapes utility library (not served by any registry): the image helper that
 * IxnoLiaSDF calls, handing on to ImageIO.
 */
package grapes.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Image output.
 */
public class Images {

	/**
	 * Writes the image as JPEG.
	 */
	public static void writeImage(BufferedImage image, OutputStream out) throws IOException {
		if (!ImageIO.write(image, "jpeg", out)) {
			throw new IOException("No JPEG writer");
		}
	}
}
