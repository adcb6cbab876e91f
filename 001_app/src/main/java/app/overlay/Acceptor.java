/*
 * Callback contract that receives a ConnectorBase through its single accept method.
 */
package app.overlay;

public interface Acceptor {
   void accept(ConnectorBase arc);
}
