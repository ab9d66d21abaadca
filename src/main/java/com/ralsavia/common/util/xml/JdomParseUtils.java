/*
 * Parses XML from a string, a file or an open stream into a JDOM document and returns its root
 * element, and selects elements under a given element by XPath. Each parse builds a new SAXBuilder
 * through createBuilder, then overwrites the doc and root fields, so an instance keeps only its
 * latest parse. Parse and XPath errors are rethrown as XMLParseException.
 */
package com.ralsavia.common.util.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

public class JdomParseUtils {

	private Document doc = null;

	private Element root = null;

	public final List<Element> getListByXPath(Element es, String xpath)
			throws XMLParseException {
		try {
			// XPath.selectNodes returns a raw List, so this cast assumes the expression selects
			// only elements.
			@SuppressWarnings("unchecked")
			List<Element> list = XPath.selectNodes(es, xpath);
			return list;
		} catch (JDOMException e) {
			throw new XMLParseException(e);
		}
	}

	public final Element getRootElement(String xmlStr) throws XMLParseException {
		StringReader read = new StringReader(xmlStr);
		InputSource source = new InputSource(read);
		SAXBuilder sb = createBuilder();
		try {
			doc = sb.build(source);
		} catch (Exception e) {
			throw new XMLParseException(e);
		}
		root = doc.getRootElement();
		return root;
	}

	public final Element getRootElement(File file) throws XMLParseException {
		SAXBuilder sb = createBuilder();

		// The try-with-resources closes the stream opened here, even when parsing fails.
		try (FileInputStream in = new FileInputStream(file)) {
			doc = sb.build(in);
		} catch (Exception e) {
			throw new XMLParseException(e);
		}
		root = doc.getRootElement();
		return root;
	}

	public final Element getRootElement(FileInputStream fin)
			throws XMLParseException {
		SAXBuilder sb = createBuilder();

		// The caller keeps ownership of fin, and this overload does not close it.
		try {
			doc = sb.build(fin);
		} catch (Exception e) {
			throw new XMLParseException(e);
		}
		root = doc.getRootElement();
		return root;
	}

	// Builder that does not resolve external entities.
	private static SAXBuilder createBuilder() {
		SAXBuilder sb = new SAXBuilder();
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return sb;
	}
}
