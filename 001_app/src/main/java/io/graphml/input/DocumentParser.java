package io.graphml.input;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses a GraphML stream into a namespace-aware DOM document, as the reader's handlers match
 * elements by local name and namespace.
 */
final class DocumentParser {
  private DocumentParser() {
  }

  static Document parse(InputStream input) throws ParserConfigurationException, SAXException, IOException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(input);
  }
}
