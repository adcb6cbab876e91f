/*
 * Has no fields or methods beyond its no-argument constructor.
 */
package app.sweep;

class ScopeToken {
    ScopeToken(){}
}
