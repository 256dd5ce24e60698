package ixnolia.parse.provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ServletResponseByteWrapper extends HttpServletResponseWrapper {
	
	private PrintWriter writer;
	private final ByteArrayOutputStream stream;
	
	public ServletResponseByteWrapper(HttpServletResponse response, ByteArrayOutputStream stream) {
		super(response);
		this.stream = stream;
	}
	
	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// Each call returns a new wrapper, but all write into the same shared buffer.
		return new ServletOutputStreamByte(this.stream);
	}

	@Override
	public PrintWriter getWriter() {
		// Uses the platform default encoding; every call gets the same writer.
		if (writer == null) {
			writer = new PrintWriter(new OutputStreamWriter(this.stream));
		}
		return writer;
	}
	
	public void flush() {
		// The writer only exists if the included resource asked for it
		if (writer != null) {
			writer.flush();
		}
	}
	
}
