/*
 * Imports graphs from arbitrary XML: the input is transformed with a stylesheet set by the caller
 * into a DOM, which is handed to a GraphMLIO delegate through writeDocument. Both stylesheet and
 * delegate must be present before read, which otherwise throws IllegalStateException. A transform
 * runs only after the factory accepts the secure-processing feature, set by reflection. If the
 * factory refuses, read throws an IOException carrying the disallow message. Writing is not
 * supported.
 */
package io.graphml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

import app.overlay.EditableValue;

/**
 * Reads graphs from XML documents that are first transformed with an XSL
 * stylesheet. The resulting DOM is passed to a reader delegate, by default a
 * GraphMLIO. The stylesheet is set with {@link #setXslSource setXslSource},
 * the delegate with {@link #setReader setReader}.
 */
public class XslFormat extends GraphFormat {
    /**
     * Message for the IOException raised when secure processing cannot be enabled; read prefixes
     * it with 'TransformerConfigurationException:'.
     */
    private static final String XML_DISALLOWED_MESSAGE =
            "XML processing is disallowed because the XML processor " +
                    "implementation is vulnerable to external entity injection and/or " +
                    "remote code execution.";

    private GraphMLIO reader;
    private Source xslSource;
    /**
     * Class objects cached on the first applyFeature call and reused by later calls.
     */
    static Class TRANSFORMER_FACTORY_CLASS;
    static Class STRING_CLASS;

    public XslFormat() {
        // The default delegate is a new GraphMLIO, so only a stylesheet still has to be set before
        // read.
        this(new GraphMLIO());
    }

    public XslFormat(GraphMLIO delegate) {
        setReader(delegate);
    }

    public String getName() {
        return "XML + XSL";
    }

    public String getExtension() {
        return "";
    }

    public boolean supportsImport() {
        return false;
    }

    public void setXslSource(Source source) {
        this.xslSource = source;
    }

    public Source getXslSource() {
        return this.xslSource;
    }

    public void setReader(GraphMLIO delegate) {
        this.reader = delegate;
    }

    public GraphFormat getReader() {
        return this.reader;
    }

    public void write(EditableValue graph, OutputStream outputStream) throws IOException {
        // Always throws an unchecked UnsupportedOperationException rather than an IOException.
        throw new UnsupportedOperationException("Write not supported");
    }

    public void read(EditableValue graph, InputStream inputStream) throws IOException {
        try {
            // Both checks run before any factory work, and the outer catch passes their
            // IllegalStateException through unchanged.
            if (reader == null) {
                throw new IllegalStateException("No reader delegate set.");
            }
            if (xslSource == null) {
                throw new IllegalStateException("No XSL source set.");
            }
            try {
                TransformerFactory factory = TransformerFactory.newInstance();
                // Only transform if the secure processing feature could be enabled
                if (enableSecureProcessing(factory)) {
                    Transformer transformer = factory.newTransformer(xslSource);
                    StreamSource xmlSource = new StreamSource(inputStream);
                    // A DOMResult without a preset node receives a new Document built by the
                    // transform, which makes the cast below hold.
                    DOMResult dom = new DOMResult();
                    try {
                        transformer.transform(xmlSource, dom);
                        reader.writeDocument(graph, (Document) dom.getNode());
                        // Returns after handing over the document, unless stopAfterIteration is
                        // set, in which case control falls through to the disallow exception.
                        if (!GraphFormat.stopAfterIteration) {
                            return;
                        }
                    } catch (TransformerConfigurationException e) {
                        throw e;
                    }
                }
                try {
                    throw new TransformerConfigurationException(XML_DISALLOWED_MESSAGE);
                } catch (TransformerConfigurationException e) {
                    throw e;
                }
            } catch (TransformerConfigurationException cte) {
                throw new IOException(new StringBuffer().append("TransformerConfigurationException:").append(cte.getMessage()).toString());
            } catch (TransformerException te) {
                throw new IOException(new StringBuffer().append("TransformerException:").append(te.getMessage()).toString());
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static boolean enableSecureProcessing(TransformerFactory factory) {
        return setFeature(factory, "http://javax.xml.XMLConstants/feature/secure-processing", true);
    }

    private static boolean setFeature(TransformerFactory factory, String name, boolean value) {
        try {
            Boolean bool;
            if (value) {
                bool = Boolean.TRUE;
            } else {
                bool = Boolean.FALSE;
            }
            applyFeature(factory, name, bool);
            return true;
        } catch (TransformerConfigurationException e) {
            return false;
        }
    }

    /**
     * Looks up setFeature(String, boolean) by reflection; Boolean.TYPE stands for the primitive
     * boolean, and invoke unboxes the Boolean argument. A refusal by the factory arrives wrapped
     * in InvocationTargetException. Each reflective failure becomes a
     * TransformerConfigurationException, which setFeature turns into false.
     */
    private static void applyFeature(TransformerFactory factory, String name, Boolean value) throws TransformerConfigurationException {
        try {
            Method method = null;
            Class factoryClass;
            if (TRANSFORMER_FACTORY_CLASS == null) {
                factoryClass = TRANSFORMER_FACTORY_CLASS = loadClass("javax.xml.transform.TransformerFactory");
            } else {
                factoryClass = TRANSFORMER_FACTORY_CLASS;
            }
            Class[] cls = new Class[2];
            if (STRING_CLASS == null) {
                cls[0] = STRING_CLASS = loadClass("java.lang.String");
            } else {
                cls[0] = STRING_CLASS;
            }
            cls[1] = Boolean.TYPE;
            method = factoryClass.getMethod("setFeature", cls);
            method.invoke(factory, new Object[]{name, value});
        } catch (NoSuchMethodException se) {
            throw new TransformerConfigurationException(se.getMessage());
        } catch (IllegalAccessException e) {
            throw new TransformerConfigurationException(e.getMessage());
        } catch (InvocationTargetException e2) {
            throw new TransformerConfigurationException(e2.getMessage());
        }
    }

    /**
     * A missing class becomes a NoClassDefFoundError, an unchecked error that setFeature does not
     * catch.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new java.lang.NoClassDefFoundError(x.getMessage());
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable is thrown as is, while the
     * compiler sees a RuntimeException return that callers can throw to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
