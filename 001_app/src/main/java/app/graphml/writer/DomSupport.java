package app.graphml.writer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Selective support for DOM features
 */
class DomSupport {
	static final DomSupport INSTANCE = new DomSupport();
	
	/** true if indented {@link Transformer} output alters the sample content */
	boolean supported = false;
	/** true if evaluation has been made before */
	boolean checked = false;

	private DomSupport() {
	}

	/**
	 * Probe the {@link Transformer} output once and cache the result
	 * 
	 * @return true if indented output alters text content
	 */
	boolean isSupported() {
		// The probe runs once per process and is cached; the check and set are unsynchronised, so
		// concurrent first calls may each probe.
		if (!checked) {
			// Either probe reporting altered content is enough to enable space preservation.
			if (probe(false) || probe(true)) {
				supported = true;
			}
			checked = true;
		}

		return supported;
	}

	/**
	 * Probe whether indented output alters the sample content
	 * 
	 * @param mixed true to probe text followed by an element, false to probe a CDATA section
	 * @return true if the content was altered or could not be parsed
	 */
	private boolean probe(final boolean mixed) {
		int loopFlag = WriteException.loopFlag;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		writeSample(os, mixed);

		// Parse resulting document
		final InputStream is = new ByteArrayInputStream(os.toByteArray());
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {
			final DocumentBuilder builder = factory.newDocumentBuilder();
			final Document doc = builder.parse(is);

			if (!mixed) {
				int count = doc.getDocumentElement().getChildNodes().getLength();
				// A CDATA section that survives indentation parses back as a single child; more
				// than one means whitespace was inserted.
				return (1 < count);
			} else {
				Node child = doc.getDocumentElement().getFirstChild();
				StringBuffer sb = new StringBuffer();

				while (null != child) {
					short type = child.getNodeType();
					if (loopFlag != 0) {
						return false;
					}

					if (Node.TEXT_NODE == type) {
						sb.append(child.getNodeValue());
					} else {
						break;
					}

					child = child.getNextSibling();
					
					if (loopFlag != 0) {
						break;
					}
				}

				// Indentation that pads the text before the element makes the collected text
				// differ from "Text".
				return !("Text".equals(sb.toString()));
			}
		} catch (Exception e) {
			// Any parse failure, including an empty output from a failed sample write, counts as
			// altered, which turns preservation on.
			return true;
		}
	}

	/**
	 * Write DOM sample to specific stream
	 * 
	 * @param os to use
	 * @param mixed true to write text followed by an element, false to write a CDATA section
	 */
	private void writeSample(final OutputStream os, final boolean mixed) {
		try {
			DocumentBuilder builder = newDocumentBuilder();
			Document doc = builder.newDocument();
			Element root = doc.createElement("root");

			doc.appendChild(root);

			if (mixed) {
				root.appendChild(doc.createTextNode("Text"));
				root.appendChild(doc.createElement("Child"));
			} else {
				root.appendChild(doc.createCDATASection("Text"));
			}

			// Transform document
			Transformer transformer = newTransformer();
			// The sample uses the same indenting configuration as real output, so the probe
			// reflects what flush will produce.
			configure(transformer, false, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(os));
		} catch (Exception e) {
			// IGNORE
		}
	}

	/**
	 * Retrieve a new {@link DocumentBuilder}
	 * 
	 * @return builder
	 * @throws ParserConfigurationException
	 */
	static DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);

		return factory.newDocumentBuilder();
	}

	/**
	 * Retrieve a new {@link Transformer}
	 * 
	 * @return transformer
	 * @throws TransformerConfigurationException
	 */
	static Transformer newTransformer() throws TransformerConfigurationException {
		final TransformerFactory factory = TransformerFactory.newInstance();

		try {
			// Not every TransformerFactory accepts this attribute; rejection is ignored and the
			// default indent is kept.
			factory.setAttribute("indent-number", "2");
		} catch (IllegalArgumentException e) {
			// ignored
		}

		return factory.newTransformer();
	}

	/**
	 * Configure specific {@link Transformer} instance
	 * 
	 * @param transformer to configure
	 * @param pretty false to omit the XML declaration
	 * @param encoding to apply
	 */
	static void configure(final Transformer transformer, 
	                      final boolean pretty,
	                      final String encoding) {
		
		try {
			if (!pretty) {
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}

		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);

		try {
			// This property is specific to some transformer implementations, so rejection is
			// ignored.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		} catch (IllegalArgumentException e) {
			// IGNORE
		}
	}
}
