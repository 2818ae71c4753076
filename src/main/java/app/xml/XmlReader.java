package app.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses the whole stream into a DOM once, in the constructor; later lookups only search that
 * tree.
 */
public class XmlReader {

	private Document document = null;
	private Element root = null;

	public XmlReader(InputStream in) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// keep external entities out of parsed documents where the parser supports it
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (ParserConfigurationException ignored) {
			// feature not supported by this parser
		}
		try {
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
			// feature not supported by this parser
		}
		DocumentBuilder dBuilder = null;
		try {
			dBuilder = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Every construction failure ends in the same unchecked exception, so callers need not
			// catch checked ones.
			throw new RuntimeException("xml init error");
		}
		try {
			document = dBuilder.parse(in);
		} catch (DOMException e) {
			throw new RuntimeException("xml init error");
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("xml init error");
		} catch (SAXException e) {
			throw new RuntimeException("xml init error");
		}
		// Set only after a successful parse; a failed constructor leaves no instance behind.
		root = document.getDocumentElement();
	}

	public List<Element> findElements(String name, Element parent) {
		return this.findElements(name, parent, true);
	}

	/**
	 * With deep true, returns every matching descendant in document order; with false, only direct
	 * children of parent.
	 */
	public List<Element> findElements(String name, Element parent, boolean deep) {
		List<Element> elements = new ArrayList<Element>();
		// Searches parent's descendants at any depth, and "*" matches every element.
		NodeList nodeList = parent.getElementsByTagName(name);
		int i;
		if (deep) {
			for (i = 0; i < nodeList.getLength(); i++)
				elements.add((Element) nodeList.item(i));
		} else {
			for (i = 0; i < nodeList.getLength(); i++) {
				// Skips nodes without a parent before comparing them with parent.
				if (nodeList.item(i).getParentNode() == null)
					continue;
				else if (nodeList.item(i).getParentNode().equals(parent)) {
					elements.add((Element) nodeList.item(i));
				}
			}
		}
		return elements;
	}

	public Element getRoot() {
		return root;
	}
}
