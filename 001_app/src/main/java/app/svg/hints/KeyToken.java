/*
 * Empty type taken by RenderKey's package-private constructor.
 */
package app.svg.hints;

class KeyToken {
}
