/*
 * Stand-in for the grapes utility library (not served by any registry): the XML reader that
 * IxnoLiaSDF calls, handing on to dom4j.
 */
package grapes.pack.xml;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * An XML document read from a stream, a file, XML text or the URL of a document.
 */
public class XMLConvert {

	private final Document document;

	public XMLConvert(InputStream in) {
		try {
			document = new SAXReader().read(in);
		} catch (DocumentException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public XMLConvert(File file) {
		try {
			document = new SAXReader().read(file);
		} catch (DocumentException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Parses the text when it starts with '<' once trimmed, else reads the document at that URL.
	 */
	public XMLConvert(String xml) {
		try {
			SAXReader reader = new SAXReader();
			document = xml.trim().startsWith("<") ? reader.read(new StringReader(xml)) : reader.read(xml);
		} catch (DocumentException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public Document getXmlOperate() {
		return document;
	}

	/**
	 * Each leaf element under the root at that path by its dotted path ("mail.smtp.server") and
	 * each attribute as "path@name" ("mail@status"); null when the path names no element.
	 */
	public Map<String, Object> getMap(String rootPath) {
		Element root = (Element) document.selectSingleNode(rootPath);
		if (root == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		for (Object child : root.elements()) {
			putElement(map, (Element) child, ((Element) child).getName());
		}
		return map;
	}

	private void putElement(Map<String, Object> map, Element element, String path) {
		for (Object attribute : element.attributes()) {
			map.put(path + "@" + ((Attribute) attribute).getName(), ((Attribute) attribute).getValue());
		}
		if (element.elements().isEmpty()) {
			map.put(path, element.getTextTrim());
		}
		for (Object child : element.elements()) {
			putElement(map, (Element) child, path + "." + ((Element) child).getName());
		}
	}

	/**
	 * The /rss/channel/item entries, each a map of child element name to its text.
	 */
	public List<Map<String, String>> getRSS() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Object node : document.selectNodes("/rss/channel/item")) {
			Map<String, String> item = new HashMap<String, String>();
			for (Object child : ((Element) node).elements()) {
				item.put(((Element) child).getName(), ((Element) child).getTextTrim());
			}
			items.add(item);
		}
		return items;
	}
}
