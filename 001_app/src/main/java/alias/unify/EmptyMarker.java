/*
 * Empty class; CompletenessVisitor's package constructor takes one and ignores it.
 */
package alias.unify;

class EmptyMarker {

}
