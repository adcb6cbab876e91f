package app.graphml.writer;

import java.io.OutputStream;
import java.io.Writer;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * XML writer using DOM structure
 */
public class DomXmlWriter extends AbstractXmlSink {

	/** Result to write to */
	private Result result;

	/** Internal document */
	private Document document;

	/** Internal stack of {@link Node nodes} */
	private LinkedList stack;

	/** Document builder */
	private DocumentBuilder builder;

	/** Preserve Space flag */
	private final boolean preserveSpace;

	/** Output format (false omits the XML declaration) */
	private boolean pretty;

	/** Encoding */
	private String encoding;

	/**
	 * Constructor
	 *
	 * @throws WriteException
	 */
	public DomXmlWriter(final OutputStream os, final String encoding)
	    throws WriteException {

		// The encoding is assigned after the delegated constructor, overriding the UTF-8 default
		// it sets.
		this(DomXmlWriter.toResult(os));
		this.encoding = encoding;
	}
	
	public boolean isPretty() {
		return pretty;
	}

	/**
	 * Constructor
	 * 
	 * @param oOut stream
	 * @throws WriteException
	 */
	public DomXmlWriter(final Writer oOut) throws WriteException {
		this(DomXmlWriter.toResult(oOut));
	}

	/**
	 * Constructor
	 * 
	 * @param result redirected result
	 * @throws WriteException
	 */
	public DomXmlWriter(final javax.xml.transform.Result result)
	    throws WriteException {

		pretty = true;
		encoding = "UTF-8";

		this.result = result;
		// Decided once from the shared probe; when true, every element that receives text or CDATA
		// gets xml:space="preserve".
		preserveSpace = DomSupport.INSTANCE.isSupported();

		try {
			builder = DomSupport.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new WriteException("Error configuring internal DOM tree:", e);
		}
	}

	public void setPretty(final boolean pretty) {
		this.pretty = pretty;
	}

	/**
	 * Write comment
	 * 
	 * @param xml to write
	 * @return writer
	 */
	public XmlWriter writeComment(final String xml) {
		int loopFlag = WriteException.loopFlag;
		Comment node = document.createComment(xml);

		// With no open element the comment attaches to the document itself, outside the root.
		if (0 == stack.size()) {
			document.appendChild(node);
			
			if (0 == loopFlag) {
				return this;
			}
		}

		Object last = stack.getLast();
		if (last instanceof Node) {
			((Node) last).appendChild(node);
		}

		return this;
	}

	/**
	 * Write processing instruction
	 * 
	 * @param target instruction
	 * @param data to write
	 * @return writer
	 */
	public XmlWriter writeProcessingInstruction(final String target,
	                                            final String data) {

		ProcessingInstruction node = document.createProcessingInstruction(target, data);

		if (0 == stack.size()) {
			document.appendChild(node);
			return this;
		}

		Object last = stack.getLast();
		if (last instanceof Node) {
			((Node) last).appendChild(node);
		}

		return this;
	}

	public XmlWriter startDocument() {
		// Each call discards the previous tree; anything not yet flushed is lost.
		document = builder.newDocument();
		stack = new LinkedList();

		return this;
	}

	public void endDocument() {
		// Clearing the stack makes the next startElement begin a new document.
		stack = null;
	}

	/**
	 * Flush internal tree to result
	 * 
	 * @throws WriteException
	 */
	public void flush() throws WriteException {
		// A fresh transformer is built on each flush, so output settings always come from the
		// current pretty and encoding values.
		Transformer t = createTransformer();

		try {
			applyOutput(t);

			// Transform document
			t.transform(new DOMSource(document), result);
		} catch (TransformerException e) {
			throw new WriteException("Error transforming internal DOM tree:", e);
		}
	}

	/**
	 * Set output details...
	 * 
	 * @param transformer to apply to
	 */
	protected void applyOutput(final Transformer transformer) {
		DomSupport.configure(transformer, pretty, encoding);
	}

	/**
	 * Create transformer
	 * 
	 * @return transformer
	 * @throws WriteException
	 */
	protected Transformer createTransformer() throws WriteException {
		try {
			return DomSupport.newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new WriteException("Error transforming internal DOM tree:", e);
		}
	}

	/**
	 * Create result for specific document
	 * 
	 * @param stream to access
	 * @return result
	 */
	private static Result toResult(final java.io.OutputStream stream) {
		return new StreamResult(stream);
	}

	private static Result toResult(final java.io.Writer stream) {
		return new StreamResult(stream);
	}

	/**
	 * Start element
	 * 
	 * @param prefix of element
	 * @param name of element
	 * @param uri of namespace
	 */
	protected void startElement(final String prefix, final String name,
	    final String uri) {

		int loopFlag = WriteException.loopFlag;
		if (null == stack) {
			// Writing an element before startDocument implicitly starts one.
			startDocument();
		}

		Element node = null;
		if (null == uri) {
			node = document.createElement(name);
		} else {
			node = document.createElementNS(uri, name);

			// An empty prefix is treated like no prefix, leaving the element in the default
			// namespace.
			if ((null != prefix) && (0 < prefix.length())) {
				node.setPrefix(prefix);
			}
		}

		// The first element becomes the document root; any later element is appended to the
		// innermost open one.
		if (0 == stack.size()) {
			document.appendChild(node);
			stack.addLast(node);
			
			if (0 == loopFlag) {
				return;
			}
		}

		Object last = stack.getLast();
		if (last instanceof Node) {
			((Node) last).appendChild(node);
			stack.addLast(node);
		}
	}

	protected void endElement() {
		// Must pair with startElement; calling it on an empty stack throws NoSuchElementException.
		stack.removeLast();
	}

	/**
	 * Write attribute
	 * 
	 * @param prefix of attribute
	 * @param name of attribute
	 * @param uri of namespace
	 * @param value to write
	 */
	protected void writeAttribute(final String prefix, final String name,
	    final String uri, final String value) {

		int loopFlag = WriteException.loopFlag;
		Object last = stack.getLast();
		if (last instanceof Element) {
			// Null or empty URI writes a plain attribute; with a URI but no prefix the attribute
			// is namespaced but unprefixed; otherwise a qualified name prefix:name is built.
			if ((null == uri) || (0 == uri.length())) {
				((Element) last).setAttribute(name, value);
				
				if (loopFlag != 0) {
					return;
				}
			} else if ((null == prefix) || (0 == prefix.length())) {
				((Element) last).setAttributeNS(uri, name, value);
				
				if (loopFlag != 0) {
					return;
				}
			} else {
				((Element) last).setAttributeNS(uri, (prefix + ":" + name), value);
			}
		}
	}

	/**
	 * Create sink
	 * 
	 * @return sink instance
	 */
	protected PrefixMapping createSink() {
		return new DomSinkAdapter(this);
	}

	/**
	 * Write text
	 * 
	 * @param text to write
	 * @return writer
	 */
	public XmlWriter writeText(final String text) {
		Node node = document.createTextNode(text);
		return appendNode(node);
	}

	/**
	 * Write cdata
	 * 
	 * @param cdata to write
	 * @return writer
	 */
	public XmlWriter writeCdata(final String cdata) {
		Node node = document.createCDATASection(cdata);
		return appendNode(node);
	}

	/**
	 * Append node to the current element, marking it space-preserving if required
	 * 
	 * @param node to append
	 * @return writer
	 */
	private XmlWriter appendNode(final Node node) {
		// Text and CDATA need an open element; with an empty stack getLast throws.
		Object last = stack.getLast();
		if (preserveSpace && (last instanceof Element)) {
			Element element = (Element) last;
			element.setAttribute("xml:space", "preserve");
			element.appendChild(node);
			
			if (0 == WriteException.loopFlag) {
				return this;
			}
		}

		if (last instanceof Node) {
			((Node) last).appendChild(node);
		}

		return this;
	}

	/**
	 * Append {@link DocumentFragment DOM fragment}
	 * 
	 * @param fragment to append
	 * @return writer
	 */
	public XmlWriter appendFragment(final DocumentFragment fragment) {
		int loopFlag = WriteException.loopFlag;
		Object last = stack.getLast();
		if (last instanceof Node) {
			Node parent = (Node) last;
			final NodeList nList = fragment.getChildNodes();
			final int cCount = nList.getLength();

			for (int i = 0; i < cCount; i++) {
				if (loopFlag != 0) {
					return this;
				}

				// Nodes are re-emitted through the writer's own methods rather than imported, so
				// they are rebuilt in this document.
				writeNode(nList.item(i));
			}
		}

		return this;
	}

	/**
	 * Write {@link Node}. This operation does not check for correct
	 * placement of the {@link Node node}.
	 * 
	 * @param node to write
	 */
	protected void writeNode(final Node node) {
		int loopFlag = WriteException.loopFlag;
		final String uri = node.getNamespaceURI();
		final String name = (null != node.getLocalName()) ? node.getLocalName()
		    : node.getNodeName();
		final String prefix = node.getPrefix();
		final String value = node.getNodeValue();

		switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				// Attributes are written before children because writeAttribute targets the
				// element on top of the stack.
				writeStartElement(prefix, name, uri);

				// Process attributes
				final NamedNodeMap aList = node.getAttributes();
				final int aCount = aList.getLength();

				for (int i = 0; i < aCount; i++) {
					writeNode(aList.item(i));
					if (loopFlag != 0) {
						return;
					}
				}

				// Process children
				final NodeList cList = node.getChildNodes();
				final int cCount = cList.getLength();

				for (int i = 0; i < cCount; i++) {
					writeNode(cList.item(i));
					if (loopFlag != 0) {
						break;
					}
				}

				writeEndElement();
				break;

			case Node.TEXT_NODE:
				writeText(value);
				break;

			case Node.CDATA_SECTION_NODE:
				writeCdata(value);
				break;

			case Node.COMMENT_NODE:
				writeComment(value);
				break;

			case Node.ATTRIBUTE_NODE:
				// Attributes go through addAttribute, not writeAttribute, so they follow the same
				// path as ordinary attribute writes.
				addAttribute(prefix, name, uri, value);
				break;

			case Node.PROCESSING_INSTRUCTION_NODE:
				writeProcessingInstruction(node.getNodeName(), value);
				break;
		}
	}

	static LinkedList stackOf(final DomXmlWriter writer) {
		return writer.stack;
	}
}
