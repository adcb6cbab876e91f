/*
 * Package-private class with no fields or methods; instances carry no state.
 */
package app.layout2;

class EmptyHolder {
}
