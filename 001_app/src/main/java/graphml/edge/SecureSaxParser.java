/*
 * Parses XML through a SAX reader only after turning off doctype or external entity handling, and
 * refuses to parse at all when the parser accepts neither setting. parse builds a non-validating
 * reader, asks disableExternalEntities to configure it, then attaches the handler and reads the
 * input.
 */
package graphml.edge;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Helper class for parsing XML with {@link SAXParser} instances that do not
 * resolve external entities.
 */
class SecureSaxParser {

	private static final String DISALLOWED_MESSAGE = "XML processing is disallowed because the XML processor implementation is vulnerable to external entity injection.";

	/**
	 * Static helper only; no instances are created.
	 */
	private SecureSaxParser() {
	}

	static void parse(InputSource inputSource, ContentHandler contentHandler)
			throws IOException, ParserConfigurationException, SAXException {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setValidating(false);
		SAXParser parser = parserFactory.newSAXParser();
		XMLReader reader = parser.getXMLReader();

		// The check runs before the handler is attached and the input is read, so an
		// unconfigurable parser throws without consuming any input.
		boolean disabled = disableExternalEntities(reader);
		if (!disabled) {
			throw new ParserConfigurationException(DISALLOWED_MESSAGE);
		}
		reader.setContentHandler(contentHandler);
		reader.parse(inputSource);
	}

	private static boolean disableExternalEntities(XMLReader reader) {
		// Either doctype declarations are rejected, or all external DTD and entity loading is off.
		boolean success = false;
		// The compound operators evaluate both sides, so every feature is attempted even after an
		// earlier one has already succeeded or failed.
		success |= setFeatureQuietly(
				reader, "http://apache.org/xml/features/disallow-doctype-decl", true);

		success |= setFeatureQuietly(
				reader, "http://xerces.apache.org/xerces2-j/features.html#disallow-doctype-decl", true);

		boolean entitiesDisabled = true;
		entitiesDisabled &= setFeatureQuietly(
				reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		entitiesDisabled &= setFeatureQuietly(
				reader, "http://xml.org/sax/features/external-general-entities", false);
		entitiesDisabled &= setFeatureQuietly(
				reader, "http://xml.org/sax/features/external-parameter-entities", false);
		// True if either doctype ban was accepted, or if all three entity-loading features were
		// switched off.
		return success | entitiesDisabled;
	}

	/**
	 * Reports an unrecognized or unsupported feature as false instead of throwing.
	 */
	private static boolean setFeatureQuietly(XMLReader reader, String feature, boolean enabled) {
		try {
			reader.setFeature(feature, enabled);
			return true;
		} catch (SAXNotRecognizedException e) {
			return false;
		} catch (SAXNotSupportedException e) {
			return false;
		}
	}
}
