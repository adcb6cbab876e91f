package app.config;

/**
 * Converter for {@link java.lang.String} values.
 */
final class StringConverter extends AbstractValueConverter {

    StringConverter() {
        super( String.class );
    }

    /** Simply returns the given instance. */
    protected Object parseValue( final String value ) throws IllegalArgumentException {
        // No conversion is needed: the stored text is already the value, so null or empty input
        // comes back unchanged.
        return value;
    }

    /** Simply casts the instance to a {@link java.lang.String}. */
    protected String formatValue( final Object value ) throws IllegalArgumentException {
        return ( String ) value;
    }
}
