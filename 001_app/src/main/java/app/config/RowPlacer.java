/*
 * Declares a two-way transfer between an object and a map, with a converter passed in for the
 * values.
 */
package app.config;

import java.util.Map;

public interface RowPlacer {

    void applyTo(Object object, Map map, ValueConverter converter);

    void applyFrom(Object object, Map map, ValueConverter converter);
}
