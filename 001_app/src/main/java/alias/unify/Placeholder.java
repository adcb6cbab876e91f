/*
 * Empty type passed as an extra constructor argument, as ChainRebuildVisitor takes.
 */
package alias.unify;

class Placeholder {
}
