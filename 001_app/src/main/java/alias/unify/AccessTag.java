/*
 * Empty class with no members; a ResultCollector constructor accepts an instance and never reads
 * it.
 */
package alias.unify;

class AccessTag {
}
