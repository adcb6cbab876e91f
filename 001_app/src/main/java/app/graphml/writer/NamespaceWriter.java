/*
 * Adds namespace data to the output when onNodeCopied fires, the only callback it overrides;
 * GraphMLWriter.write registers one on every write. It declares each prefix-to-URI pair from the
 * ToplevelNamespaces property on the writer's PrefixMapping. Then, if WriteSchemaLocations is
 * Boolean true and SchemaLocations is non-empty, it writes one xsi:schemaLocation attribute.
 */
package app.graphml.writer;

import java.util.Iterator;
import java.util.Map;

/**
 * Helper class that adds namespace information to the document.
 */
class NamespaceWriter extends EmptyListener {
    NamespaceWriter() {
    }

    private void writeToplevelNamespaces(XmlEvent event) {
        final Map mapping = (Map) event.getContext().lookup(
                "ToplevelNamespaces");
        PrefixMapping writerMapping = event.getContext().getWriter()
                .getNamespaces();
        if (mapping != null) {
            for (Iterator i = mapping.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                // Keys and values are converted with toString, so a null key or value throws
                // NullPointerException.
                writerMapping.declarePrefix(entry.getKey().toString(), entry.getValue().toString());
            }
        }
    }

    private void writeSchemaLocations(XmlEvent event) {
        final Map mapping = (Map) event.getContext().lookup("SchemaLocations");
        if (GraphMLWriter.isEnabled(event.getContext(), "WriteSchemaLocations") && mapping != null && mapping.size() > 0) {
            final StringBuffer sb = new StringBuffer();
            for (Iterator i = mapping.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                // Pairs are joined with single spaces in the map's iteration order; one entry
                // a=x.xsd gives "a x.xsd".
                sb.append(entry.getKey()).append(" ").append(entry.getValue());
                if (i.hasNext()) {
                    sb.append(" ");
                }
            }
            event.getContext().getWriter()
                    .addQualifiedAttribute("xsi", "schemaLocation", "http://www.w3.org/2001/XMLSchema-instance", sb.toString());
        }
    }

    public void onNodeCopied(XmlEvent event) {
        writeToplevelNamespaces(event);
        writeSchemaLocations(event);
    }

    }
