/*
 * Immutable holder for one int value set at construction.
 */
package app.layout.tree;

class IntHolder {
  final int value;

  IntHolder(int value) {
    this.value = value;
  }
}
