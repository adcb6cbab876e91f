/*
 * Empty package-private class with only a no-argument constructor.
 */
package app.partition;

class SubstructureSupport
{
    SubstructureSupport() {
    }
}
