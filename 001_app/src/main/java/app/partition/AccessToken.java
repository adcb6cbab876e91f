/*
 * Declares an empty package-private class with no fields or methods.
 */
package app.partition;

class AccessToken {
    
}
