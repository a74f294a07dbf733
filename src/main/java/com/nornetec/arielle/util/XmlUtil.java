package com.nornetec.arielle.util;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.annotation.CheckForNull;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Static DOM and XPath helpers. Documents are namespace-less and written as UTF-8. Failures are
 * thrown as unchecked exceptions. The find methods return null (or an empty list) for what is
 * missing, and accept a null parent; the get methods throw.
 */
public class XmlUtil {

	private XmlUtil() {
	}

	// ------------ documents --------

	public static Document newDocument() {
		return newDocumentBuilder().newDocument();
	}

	/**
	 * A new document with an empty root element of the given name.
	 */
	public static Document newDocument(String rootName) {
		Document document = newDocument();
		addElement(document, rootName);
		return document;
	}

	public static Document stringToDocument(String xml) {
		return parse(new InputSource(new StringReader(xml)));
	}

	public static Document byteArrayToDocument(byte[] xml) {
		return streamToDocument(new ByteArrayInputStream(xml));
	}

	public static Document streamToDocument(InputStream xml) {
		return parse(new InputSource(xml));
	}

	/**
	 * Serializes a document, or a single element, without an XML declaration for an element.
	 */
	public static String documentToString(Node node) {
		StringWriter writer = new StringWriter();
		transform(node, new StreamResult(writer));
		return writer.toString();
	}

	public static byte[] documentToByteArray(Document document) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		documentToStream(document, out);
		return out.toByteArray();
	}

	public static void documentToStream(Document document, OutputStream out) {
		transform(document, new StreamResult(out));
	}

	/**
	 * Deflates the UTF-8 bytes of an XML text, for example to pass it in an intent.
	 */
	public static byte[] pack(String xml) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
			deflater.write(xml.getBytes(Charsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException("failed to pack xml", e);
		}
		return out.toByteArray();
	}

	/**
	 * The inverse of {@link #pack(String)}: the UTF-8 bytes of the XML text.
	 */
	public static byte[] unpack(byte[] packed) {
		try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(packed))) {
			return ByteStreams.toByteArray(in);
		} catch (IOException e) {
			throw new RuntimeException("failed to unpack xml", e);
		}
	}

	// ------------ building --------

	/**
	 * Creates an element and appends it to the parent, which may be the document itself.
	 */
	public static Element addElement(Node parent, String name) {
		Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element element = document.createElement(name);
		parent.appendChild(element);
		return element;
	}

	public static void addText(Element element, String text) {
		element.appendChild(element.getOwnerDocument().createTextNode(text));
	}

	public static void addComment(Element element, String comment) {
		element.appendChild(element.getOwnerDocument().createComment(comment));
	}

	/**
	 * A null value gives an empty attribute.
	 */
	public static Attr newAttribute(Document document, String name, String value) {
		Attr attr = document.createAttribute(name);
		attr.setValue(value == null ? "" : value);
		return attr;
	}

	public static void removeNode(Node node) {
		if (node.getParentNode() != null) {
			node.getParentNode().removeChild(node);
		}
	}

	// ------------ root --------

	public static boolean isRootElement(Document document, String name) {
		return findRootElement(document, name) != null;
	}

	@CheckForNull
	public static Element findRootElement(Document document, String name) {
		Element root = document.getDocumentElement();
		return root != null && name.equals(root.getTagName()) ? root : null;
	}

	/**
	 * Throws when the root element has another name.
	 */
	public static Element getRootElement(Document document, String name) {
		Element root = findRootElement(document, name);
		if (root == null) {
			throw new IllegalArgumentException("root element is not <" + name + ">");
		}
		return root;
	}

	// ------------ children --------

	/**
	 * The first direct child element with the name; null when there is none or the parent is null.
	 */
	@CheckForNull
	public static Element findSingleChildElement(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(((Element) child).getTagName())) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * Like {@link #findSingleChildElement}, but throws when the child is missing.
	 */
	public static Element getSingleChildElement(Element parent, String name) {
		Element child = findSingleChildElement(parent, name);
		if (child == null) {
			throw new IllegalArgumentException("missing element <" + name + ">");
		}
		return child;
	}

	/**
	 * Direct child elements in document order; empty for a null parent.
	 */
	public static ImmutableList<Element> getElementChildren(Element parent) {
		return getElementChildren(parent, null);
	}

	/**
	 * Direct child elements with the name (any name when null) in document order; empty for a null
	 * parent.
	 */
	public static ImmutableList<Element> getElementChildren(Element parent, String name) {
		ImmutableList.Builder<Element> builder = ImmutableList.builder();
		if (parent != null) {
			for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element && (name == null || name.equals(((Element) child).getTagName()))) {
					builder.add((Element) child);
				}
			}
		}
		return builder.build();
	}

	// ------------ content --------

	/**
	 * False for a null element and for one whose text is empty.
	 */
	public static boolean elementIsNotEmpty(Element element) {
		return element != null && !element.getTextContent().isEmpty();
	}

	public static String getTrimmedTextOrEmpty(Element element) {
		return element == null ? "" : element.getTextContent().trim();
	}

	public static String getTrimmedChildContentOrEmpty(Element parent, String childName) {
		return getTrimmedTextOrEmpty(findSingleChildElement(parent, childName));
	}

	/**
	 * The element's trimmed text as an int; the default when the element is missing or its text is
	 * not an integer.
	 */
	public static int getTrimmedIntOr(Element element, int defaultValue) {
		try {
			return Integer.parseInt(getTrimmedTextOrEmpty(element));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long getLongOr(Element parent, String childName, long defaultValue) {
		try {
			return Long.parseLong(getTrimmedChildContentOrEmpty(parent, childName));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Reads a legacy {@code <DoubleValue>1920.0</DoubleValue>} child as an int (1920); the default
	 * when it is missing or not a number.
	 */
	public static int parseLegacyDoubleValuElemToInt(Element element, int defaultValue) {
		String text = getTrimmedChildContentOrEmpty(element, "DoubleValue");
		try {
			return (int) Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	// ------------ XPath --------

	public static ImmutableList<Element> findElementsXpath(Node context, String xpath) {
		return findElementsXpath(compile(xpath), context);
	}

	public static ImmutableList<Element> findElementsXpath(XPathExpression xpath, Node context) {
		NodeList nodes = evaluate(xpath, context);
		ImmutableList.Builder<Element> builder = ImmutableList.builder();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				builder.add((Element) nodes.item(i));
			}
		}
		return builder.build();
	}

	public static NodeList findNodesXpath(Node context, String xpath) {
		return evaluate(compile(xpath), context);
	}

	/**
	 * The one element the path selects; throws when it selects none or several.
	 */
	public static Element findSingleElementXpath(Node context, String xpath) {
		Element element = findSingleOrNoElementXpath(context, xpath);
		if (element == null) {
			throw new IllegalArgumentException("no element for " + xpath);
		}
		return element;
	}

	/**
	 * The one element the path selects, or null when it selects none; throws when it selects
	 * several.
	 */
	@CheckForNull
	public static Element findSingleOrNoElementXpath(Node context, String xpath) {
		ImmutableList<Element> elements = findElementsXpath(context, xpath);
		if (elements.size() > 1) {
			throw new IllegalArgumentException(elements.size() + " elements for " + xpath);
		}
		return elements.isEmpty() ? null : elements.get(0);
	}

	public static String getTrimmedXpathContentOrEmpty(Node context, String xpath) {
		return getTrimmedTextOrEmpty(findSingleOrNoElementXpath(context, xpath));
	}

	// ------------ internals --------

	private static DocumentBuilder newDocumentBuilder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
			trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder();
		} catch (Exception e) {
			throw new RuntimeException("no XML parser", e);
		}
	}

	private static void trySetFeature(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}

	private static Document parse(InputSource source) {
		try {
			return newDocumentBuilder().parse(source);
		} catch (Exception e) {
			throw new RuntimeException("failed to parse XML", e);
		}
	}

	private static void transform(Node node, Result result) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			if (!(node instanceof Document)) {
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			}
			transformer.transform(new DOMSource(node), result);
		} catch (Exception e) {
			throw new RuntimeException("failed to write XML", e);
		}
	}

	private static XPathExpression compile(String xpath) {
		try {
			return XPathFactory.newInstance().newXPath().compile(xpath);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("bad XPath " + xpath, e);
		}
	}

	private static NodeList evaluate(XPathExpression xpath, Node context) {
		try {
			return (NodeList) xpath.evaluate(context, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("failed to evaluate XPath", e);
		}
	}
}
