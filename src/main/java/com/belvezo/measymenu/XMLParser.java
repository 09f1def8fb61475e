/*
 * Turns files under the restaurant folder into DOM documents: the two getters read a file as UTF-8
 * text, getDomElement parses that text, and getValue pulls text out of tags. Failures are logged
 * and turned into empty results. A missing file therefore passes through as "" and then as a
 * document with no root element, not as an exception.
 */
package com.belvezo.measymenu;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the XML files the sync saved under <external storage>/restaurant/ and gives their DOM.
 */
public class XMLParser {

	/**
	 * The text of restaurant/<name>, or "" when the file is missing or unreadable.
	 */
	public String getXmlFromSdcard(String name) {
		return readFile(new File(Environment.getExternalStorageDirectory() + "/restaurant/", name));
	}

	/**
	 * The text of restaurant/Theme/<name>, where SelectColor saves the theme.
	 */
	public String getXmlTheme(String name) {
		return readFile(new File(Environment.getExternalStorageDirectory() + "/restaurant/Theme/", name));
	}

	private String readFile(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e("get", "no xml: " + file);
			return "";
		}
	}

	/**
	 * Parses the text; text that is not XML (such as "" for a missing file) gives an empty document.
	 */
	public Document getDomElement(String xml) {
		// Creates a new factory and builder per call; only a parser configuration failure escapes,
		// wrapped as an unchecked exception.
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			try {
				return db.parse(new InputSource(new StringReader(xml)));
			} catch (SAXException e) {
				Log.e("get", "xml: " + e.getMessage());
			} catch (IOException e) {
				Log.e("get", "xml: " + e.getMessage());
			}
			return db.newDocument();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The text of e's first element named tag, or "" when there is none.
	 */
	public String getValue(Element e, String tag) {
		// Searches all descendants, not only direct children, so a nested element with the same
		// tag can be the one returned.
		NodeList n = e.getElementsByTagName(tag);
		return n.getLength() > 0 ? n.item(0).getTextContent() : "";
	}
}
