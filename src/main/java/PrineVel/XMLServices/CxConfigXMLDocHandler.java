package PrineVel.XMLServices;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import PrineVel.CxConfigException;

/**
 * DOM access to the XML config file. A node path is backslash-separated qualified element
 * names from the root, e.g. "cw:ServerConfig\cw:security\cw:RBAC\cw:isturnedon".
 */
public class CxConfigXMLDocHandler
{
	private String path;
	private Document doc;

	public CxConfigXMLDocHandler(String path) throws IOException, ParserConfigurationException, SAXException {
		this.path = path;
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		doc.setXmlStandalone(true);
	}

	/**
	 * The element at nodePath, or null; with create, missing elements are added.
	 */
	public synchronized Element findNode(String nodePath, boolean create) {
		StringTokenizer st = new StringTokenizer(nodePath, "\\");
		Element cur = doc.getDocumentElement();
		if (!st.hasMoreTokens() || !cur.getNodeName().equals(st.nextToken()))
			return null;
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			Element next = null;
			for (Node n = cur.getFirstChild(); n != null && next == null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
					next = (Element) n;
			if (next == null) {
				if (!create)
					return null;
				next = doc.createElement(name);
				cur.appendChild(next);
			}
			cur = next;
		}
		return cur;
	}

	public boolean hasNode(String nodePath) {
		return findNode(nodePath, false) != null;
	}

	/**
	 * The trimmed text of the element; CxConfigException when there is no such element.
	 */
	public synchronized String getValueOfNode(String nodePath) throws CxConfigException {
		Element e = findNode(nodePath, false);
		if (e == null)
			throw new CxConfigException("Config node not found: " + nodePath);
		return e.getTextContent().trim();
	}

	/**
	 * The attribute's value, "" when the element has no such attribute.
	 */
	public synchronized String getAttrValueForNode(String nodePath, String attrName) throws CxConfigException {
		Element e = findNode(nodePath, false);
		if (e == null)
			throw new CxConfigException("Config node not found: " + nodePath);
		return e.getAttribute(attrName);
	}

	// sets the element's text (creating the element when missing) and its attribute attrName, removed when attrValue is null
	public synchronized void setValueOfNode(String nodePath, String value, String attrName, String attrValue) throws CxConfigException {
		Element e = findNode(nodePath, true);
		if (e == null)
			throw new CxConfigException("Config node cannot be created: " + nodePath);
		e.setTextContent(value);
		if (attrValue == null)
			e.removeAttribute(attrName);
		else
			e.setAttribute(attrName, attrValue);
	}

	/**
	 * Writes the document back to its file.
	 */
	public synchronized void save() throws CxConfigException {
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(path)));
		} catch (Exception e) {
			throw new CxConfigException("Cannot write config file " + path + ": " + e);
		}
	}
}
