/*
 * Marker interface with no methods.
 */
package app.config;

public abstract interface Tagged
{
}
