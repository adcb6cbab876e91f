package graphml.io;

import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import io.graphml.input.AbstractParseContext;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.ElementEvent;
import io.graphml.input.GraphmlReader;
import io.graphml.input.ObjectDeserializer;

/**
 * Support of the GraphML data handlers of this package: matching a key definition
 * ({@code <key attr.name=".." attr.type=".." for="..">}) by name, type and scope, and the handler
 * that reads its data values.
 */
public final class GraphmlSupport {
    /**
     * Set by nothing: while false, the handlers' dispatch loops go on past each step.
     */
    public static boolean FLAG;

    private GraphmlSupport() {
    }

    /** Whether the key definition's attr.name is the name. */
    static boolean nameMatches(Element key, String name) {
        return name.equals(key.getAttribute("attr.name"));
    }

    /**
     * Whether the key definition's attr.type is the value type (int, long, float, double, string,
     * boolean, in any case); a complex value has a key without attr.type.
     */
    static boolean typeMatches(Element key, ValueBinder type) {
        String declared = key.getAttribute("attr.type");
        return type == ValueBinder.COMPLEX ? declared.length() == 0 : type.getName().equalsIgnoreCase(declared);
    }

    /** Whether the key is declared for the scope; a key for all, or the scope all, matches any. */
    static boolean scopeMatches(Element key, EventScope scope) {
        EventScope declared = declaredScope(key);
        return scope == EventScope.ANY || declared == EventScope.ANY || declared == scope;
    }

    /** The handler of a key's data values of the type: text parsed as the type, a complex value deserialized. */
    static AbstractParseContext createValueContext(ValueBinder type) {
        return type == ValueBinder.COMPLEX ? new ObjectDeserializer() : new TextValueContext(type);
    }

    /**
     * Hands the key's handler to the element's handlers: when scoped, it reads only the data of the
     * elements the key is declared for.
     */
    static void attach(ElementEvent event, AbstractParseContext handler, boolean scoped) {
        if (scoped) {
            handler.setScopes(new java.util.HashSet(Collections.singleton(declaredScope(event.getElement()))));
        }
    }

    private static EventScope declaredScope(Element key) {
        String name = key.getAttribute("for");
        for (Iterator it = EventScope.all().iterator(); it.hasNext();) {
            EventScope scope = (EventScope) it.next();
            if (scope.toString().equals(name)) {
                return scope;
            }
        }
        return EventScope.ANY;
    }

    /** Reads a data element's text as a value of a simple type. */
    private static final class TextValueContext extends AbstractParseContext {
        private final ValueBinder type;

        TextValueContext(ValueBinder type) {
            this.type = type;
        }

        protected Object readValue(DeserializationContext context, Node node) throws DeserializationException {
            String text = GraphmlReader.getText(node).trim();
            try {
                if (type == ValueBinder.INT)
                    return Integer.valueOf(text);
                if (type == ValueBinder.LONG)
                    return Long.valueOf(text);
                if (type == ValueBinder.FLOAT)
                    return Float.valueOf(text);
                if (type == ValueBinder.DOUBLE)
                    return Double.valueOf(text);
                if (type == ValueBinder.BOOLEAN)
                    return Boolean.valueOf(text);
                return text;
            } catch (NumberFormatException e) {
                throw new DeserializationException("Invalid " + type + " value: " + text, e);
            }
        }
    }
}
