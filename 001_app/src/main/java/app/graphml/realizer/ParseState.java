/*
 * Mutable holder for a parse result: a value, the DOM node it came from, and a parsed flag. All
 * three are read and written only through static accessors that take the instance.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

class ParseState {
    private Object parsedValue;
    private Node parsedNode;
    private boolean parsedFlag;

    private ParseState() {
    }

    static boolean isParsed( ParseState state ) {
        return state.parsedFlag;
    }

    static Node getParsedNode( ParseState state ) {
        return state.parsedNode;
    }

    /**
     * setParsedValue, setParsed and setParsedNode each return the argument they store, so a call
     * can also serve as an expression.
     */
    static Object setParsedValue( ParseState state, Object value ) {
        state.parsedValue = value;
        return value;
    }

    static boolean setParsed( ParseState state, boolean flag ) {
        state.parsedFlag = flag;
        return flag;
    }

    static Object getParsedValue( ParseState state ) {
        return state.parsedValue;
    }

    ParseState( ConstructorTag tag ) {
        this();
    }

    static Node setParsedNode( ParseState state, Node node ) {
        state.parsedNode = node;
        return node;
    }
}
