/*
 * Checked exception that always carries one fixed message.
 */
package layout.orthogonal.flow;

class UnknownPredecessorException extends Exception {
    UnknownPredecessorException() {
        super("Unknown predecessor type !");
    }
}
