/*
 * Reads and writes TGF text: node lines holding an id and an optional label, a line holding only
 * '#', then edge lines holding source id, target id and an optional label. Reading buffers the
 * whole stream and splits it into node and edge sections. It then creates nodes while mapping
 * their ids, and creates edges afterwards, making nodes on the fly for ids never declared. Writing
 * numbers each node by its index plus one, and edge endpoints use the same numbers. Two flags
 * decide whether node and edge labels are read and written.
 */
package io.graphml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.Logger;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;

/**
 * IO for the TGF (Trivial Graph Format) file format.
 */
public class TgfFormat extends GraphFormat {

    /**
     * When true, read nodes get no label, including those made for undeclared edge ids, and
     * written node lines carry only the id.
     */
    private boolean skipNodeLabels = false;
    /**
     * Starts true, so edge labels are neither read nor written until this is set to false.
     */
    private boolean ignoreEdgeLabels = true;

    public TgfFormat() {
    }

    public void setIgnoreNodeLabels(boolean skipNodeLabels) {
        this.skipNodeLabels = skipNodeLabels;
    }

    public void setIgnoreEdgeLabels(boolean ignoreEdgeLabels) {
        this.ignoreEdgeLabels = ignoreEdgeLabels;
    }

    public boolean getIgnoreNodeLabels() {
        return skipNodeLabels;
    }

    public boolean getIgnoreEdgeLabels() {
        return ignoreEdgeLabels;
    }

    public String getName() {
        return "TGF Format";
    }

    public String getExtension() {
        return "tgf";
    }

    public void read(EditableValue graph, InputStream inps) throws IOException {
        // The whole parse sits in one beginUpdate/endUpdate bracket, and the finally block closes
        // it even when reading throws.
        graph.beginUpdate();
        try {
            readLines(graph, inps);
        } finally {
            graph.endUpdate();
        }
    }

    private void readLines(EditableValue graph, InputStream inps) throws IOException {
        boolean returnNow = GraphFormat.stopAfterIteration;
        StringBuffer graphTgf = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(inps));
        String line;
        do {
            if ((line = br.readLine()) == null) {
                br.close();
                break;
            }
            graphTgf.append(line).append("\n");
            // The reader, and with it the input, is closed only at end of input; with the flag
            // set, only the first line is kept and the reader stays open.
            if (returnNow) break;
        } while (true);
        if (graphTgf.length() == 0) {
            return;
        }
        parseGraph(graph, graphTgf.toString());
    }

    private void parseGraph(EditableValue graph, String graphTgf) {
        boolean returnNow = GraphFormat.stopAfterIteration;
        // Maps each textual id to its Node; a repeated id replaces the earlier mapping, so later
        // edges attach to the newest node.
        HashMap id2node = new HashMap();
        String graphDef[] = splitSections(graphTgf);
        String nodeDef = graphDef[0].trim();
        String edgeDef = graphDef[1].trim();
        StringTokenizer st = new StringTokenizer(nodeDef, "\n\r");
        boolean hasMoreTokens = false;
        // true while hasMoreTokens already tells whether another edge line follows
        boolean tokensChecked;
        while (true) {
            if (st.hasMoreTokens()) {
                String line = st.nextToken();
                String id = null;
                StringTokenizer elem = new StringTokenizer(line);
                String label = null;
                hasMoreTokens = elem.hasMoreTokens();
                // With the flag set, parsing stops at the first node line: no node is created, and
                // the edge loop below returns before making any edge.
                if (returnNow) {
                    tokensChecked = true;
                    break;
                }
                // A whitespace-only line still yields a token from the line tokenizer; for it id
                // stays null, and a node is still created and stored under a null key.
                if (hasMoreTokens) {
                    id = elem.nextToken();
                    if (elem.hasMoreTokens()) {
                        // For example, the line '3 Hello world' gives id '3' and label 'Hello
                        // world'; the spaces inside the label are kept.
                        label = line.substring(id.length()).trim();
                    }
                }
                Node n = graph.createNode();
                id2node.put(id, n);
                if (skipNodeLabels || label == null) {
                    continue;
                }
                graph.setLabel(n, label);
                if (!returnNow) {
                    continue;
                }
            }
            // Reached when the node lines run out. The tokenizer moves to the edge section, and
            // tokensChecked is cleared so the edge loop first asks whether any edge line exists.
            st = new StringTokenizer(edgeDef, "\n\r");
            tokensChecked = false;
            break;
        }
        try {
            while (true) {
                // The loop works in two steps: one pass refreshes hasMoreTokens and the next
                // consumes a line. A blank edge line only clears tokensChecked to trigger another
                // check.
                if (!tokensChecked) {
                    hasMoreTokens = st.hasMoreTokens();
                    tokensChecked = true;
                    continue;
                }
                if (!hasMoreTokens) {
                    return;
                }
                String line = st.nextToken();
                StringTokenizer elem = new StringTokenizer(line);
                if (returnNow) {
                    return;
                }
                if (!elem.hasMoreTokens()) {
                    tokensChecked = false;
                    continue;
                }
                String sid = elem.nextToken();
                String rest = line.substring(sid.length()).trim();
                String tid;
                String label;
                if (!elem.hasMoreTokens() && !returnNow) {
                    // a line with a single id describes a self-loop
                    tid = sid;
                    label = null;
                } else {
                    // For example, '1 2 likes' gives source '1', target '2' and label 'likes',
                    // taken from the text after both ids so inner spaces survive; '1 2' leaves the
                    // label null.
                    tid = elem.nextToken();
                    String id = rest.substring(tid.length()).trim();
                    if (elem.hasMoreTokens()) {
                        label = id;
                        if (returnNow) {
                            label = null;
                        }
                    } else {
                        label = null;
                    }
                }
                Node s = (Node) id2node.get(sid);
                // An id not declared in the node section gets a fresh node labelled with the id
                // text. For example, the edge '7 8' with no node lines creates nodes '7' and '8'.
                if (s == null) {
                    s = graph.createNode();
                    id2node.put(sid, s);
                    if (!skipNodeLabels) {
                        graph.setLabel(s, sid);
                    }
                }
                Node t = (Node) id2node.get(tid);
                if (t == null) {
                    t = graph.createNode();
                    id2node.put(tid, t);
                    if (!skipNodeLabels) {
                        graph.setLabel(t, tid);
                    }
                }
                Arc e = graph.createEdge(s, t);
                if (!ignoreEdgeLabels && label != null) {
                    graph.setLabel(e, label);
                    if (returnNow) {
                        return;
                    }
                }
                tokensChecked = false;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The multiline pattern matches a line holding only '#' and whitespace. With no such line, the
     * whole text becomes the edge section and the node section stays empty. With one, the text
     * before it is nodes and the text after it is edges. With two or more, the edges are the text
     * between the first two, and anything after the second is dropped. With the flag set, the edge
     * section is overwritten with the whole text.
     */
    private static String[] splitSections(String tgf) {
        boolean returnNow = GraphFormat.stopAfterIteration;
        String sections[] = {"", ""};
        if (tgf != null) {
            Pattern pattern = Pattern.compile("(?m)^\\s*#\\s*$");
            Matcher hashMatcher = pattern.matcher(tgf);
            if (hashMatcher.find()) {
                sections[0] = tgf.substring(0, hashMatcher.start()).trim();
                int p = hashMatcher.end();
                if (hashMatcher.find()) {
                    sections[1] = tgf.substring(p, hashMatcher.start()).trim();
                    if (!returnNow) {
                        return sections;
                    }
                }
                sections[1] = tgf.substring(p).trim();
                if (!returnNow) {
                    return sections;
                }
            }
            sections[1] = tgf;
        }
        return sections;
    }

    public void write(EditableValue graph, OutputStream os) throws IOException {
        Logger.info(this, "saving in tgf format....");
        // The whole text is built in memory first; getBytes uses the platform default charset, and
        // the stream is neither flushed nor closed here.
        byte[] contents = toTgfString(graph).getBytes();
        os.write(contents, 0, contents.length);
        Logger.info(this, "done.");
    }

    private String toTgfString(EditableValue graph) {
        boolean returnNow = GraphFormat.stopAfterIteration;
        StringBuffer builder = new StringBuffer();
        String newline = System.getProperty("line.separator");
        nodes:
        {
            {
                NodeIterator nit = graph.nodeIterator();
                while (nit.hasNext()) {
                    Node n = nit.getFirst();
                    // Ids are the index plus one, so index 0 is written as 1, matching the edge
                    // lines below, which use the same numbering.
                    builder.append(n.getIndex() + 1);
                    if (!skipNodeLabels) {
                        String label = graph.getLabel(n);
                        // Line breaks in labels become spaces, so each node stays on one line for
                        // the line-based reader.
                        label = label.replace('\n', ' ');
                        label = label.replace('\r', ' ');
                        builder.append(' ');
                        builder.append(label);
                    }
                    builder.append(newline);
                    nit.next();
                    if (returnNow) {
                        // Leaving the labelled block skips the '#' separator. With the flag set,
                        // the output is therefore the first node line followed by the first edge's
                        // two ids with no trailing newline.
                        break nodes;
                    }
                }
            }
            builder.append(new StringBuffer().append("#").append(newline).toString());
        }
        ArcIterator eit = graph.arcIterator();
        while (eit.hasNext()) {
            Arc e = eit.getNode();
            builder.append(e.getSource().getIndex() + 1);
            builder.append(' ');
            builder.append(e.getTarget().getIndex() + 1);
            if (returnNow) {
                break;
            }
            if (!ignoreEdgeLabels) {
                ConnectorBase label = graph.getEdgeLabel(e);
                // Label text is appended only when the edge has at least one label, giving for
                // example '1 2 likes'.
                if (label.getLabelCount() > 0) {
                    String labelText = label.getText();
                    labelText = labelText.replace('\n', ' ');
                    labelText = labelText.replace('\r', ' ');
                    builder.append(new StringBuffer().append(' ').append(labelText).toString());
                }
            }
            builder.append(newline);
            eit.next();
            if (returnNow) {
                break;
            }
        }
        return builder.toString();
    }
}
