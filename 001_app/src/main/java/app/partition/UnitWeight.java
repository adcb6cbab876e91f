package app.partition;

import app.config.AbstractFilter;

/**
 * The <code>UnitWeight</code> class implements a special {@link AbstractFilter},
 * that returns the value <tt>1</tt> for each queried {@link Object}.
 */
class UnitWeight extends AbstractFilter {

    /**
     * Überschreibt die Methode der Superklasse, wobei immer der Wert
     * <tt>1</tt> zurück gegeben wird.
     *
     * @param key    das {@link Object}, dessen Daten mit Schlüssel
     *               <tt>key</tt> abgefragt werden.
     * @return der Wert <tt>1</tt>.
     */
    public int getInt(Object key) {
        // Every key, including null, gets 1, so summing over n keys yields n.
        return 1;
    }

}
