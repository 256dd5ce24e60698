/*
 * A servlet output stream that copies every byte written to it into the given
 * ByteArrayOutputStream, so included output can be captured in memory.
 */
package ixnolia.parse.provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class ServletOutputStreamByte extends ServletOutputStream {
	
	private final ByteArrayOutputStream stream;
	
	public ServletOutputStreamByte(ByteArrayOutputStream stream) {
		this.stream = stream;
	}
	
	@Override
	public void write(byte[] b, int off, int len) {
		stream.write(b, off, len);
	}
	
	@Override
	public void write(int b) throws IOException {
		stream.write(b);
	}
	
}
