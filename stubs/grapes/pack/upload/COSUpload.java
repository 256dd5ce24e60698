/*
 * Stand-in for the grapes utility library (not served by any registry): the multipart upload
 * parser that IxnoLiaSDF calls, handing on to COS (com.oreilly.servlet).
 */
package grapes.pack.upload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;

/**
 * Saves the files of a multipart request into a folder and keeps its form fields.
 */
public class COSUpload {

	private final List<Map<String, Object>> uploadFiles = new ArrayList<Map<String, Object>>();
	private final Map<String, Object> parameterMap = new HashMap<String, Object>();

	/**
	 * Parses the request, saving its files under saveFolder; false when the folder can't be made.
	 * A body over maxBytes, or one that is not multipart, throws IOException.
	 */
	public boolean parse(HttpServletRequest request, String saveFolder, int maxBytes, String charset) throws IOException {
		File folder = new File(saveFolder);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return false;
		}
		MultipartRequest multipart = new MultipartRequest(request, folder.getPath(), maxBytes, charset,
				new DefaultFileRenamePolicy());
		for (Enumeration<?> names = multipart.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			parameterMap.put(name, multipart.getParameterValues(name));
		}
		for (Enumeration<?> names = multipart.getFileNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (multipart.getFile(name) != null) {
				Map<String, Object> file = new HashMap<String, Object>();
				file.put("file", multipart.getFile(name));
				file.put("fileName", multipart.getOriginalFileName(name));
				uploadFiles.add(file);
			}
		}
		return true;
	}

	/**
	 * Each saved file as a map: "file" (the saved File) and "fileName" (the client's name).
	 */
	public List<Map<String, Object>> getUploadFiles() {
		return uploadFiles;
	}

	/**
	 * The form fields, each name to its String[] values.
	 */
	public Map<String, Object> getParameterMap() {
		return parameterMap;
	}
}
