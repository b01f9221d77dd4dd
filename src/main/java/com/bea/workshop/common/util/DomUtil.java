package com.bea.workshop.common.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility methods for reading xml documents through the DOM.
 */
public final class DomUtil {

    /**
     * Prevents instantiation
     */
    private DomUtil() {
    }

    public static Element root(File f) {
        try {
            return root(builder().parse(f));
        } catch (SAXException e) {
            throw new XmlParseException(e);
        } catch (IOException e) {
            throw new XmlParseException(e);
        }
    }

    /**
     * @param xml the xml text itself
     */
    public static Element root(String xml) {
        return root(new StringReader(xml));
    }

    public static Element root(Reader r) {
        try {
            return root(builder().parse(new InputSource(r)));
        } catch (SAXException e) {
            throw new XmlParseException(e);
        } catch (IOException e) {
            throw new XmlParseException(e);
        }
    }

    /**
     * Returns the child elements of el, in document order.
     */
    public static List<Element> elements(Element el) {
        return elements(el, null);
    }

    /**
     * Returns the child elements of el with the given name, in document order.
     */
    public static List<Element> elements(Element el, String name) {
        List<Element> res = new ArrayList<Element>();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
                res.add((Element) n);
            }
        }
        return res;
    }

    /**
     * Returns the first child element of el with the given name, or null.
     */
    public static Element element(Element el, String name) {
        List<Element> res = elements(el, name);
        return res.isEmpty() ? null : res.get(0);
    }

    public static String text(Element el) {
        return el.getTextContent();
    }

    private static Element root(Document doc) {
        return doc.getDocumentElement();
    }

    private static DocumentBuilder builder() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new XmlParseException(e);
        }
    }
}
