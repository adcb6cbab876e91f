/*
 * Empty class; NodeHolder's second constructor takes one and ignores it.
 */
package alias.unify;

class EmptyHolder {

    EmptyHolder() {
    }
}
