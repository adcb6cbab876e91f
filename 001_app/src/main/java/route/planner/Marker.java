/*
 * Declares an empty package-private class with no members or behavior.
 */
package route.planner;

class Marker {}
