/*
 * Maps a key to the value of its label entry in the label source's map, or to null when that map
 * has no entry for the key.
 */
package app.layout.chart;

import app.config.AbstractFilter;

class LabelValueMapper extends AbstractFilter
{
    private final LabelSource labelSource;

    LabelValueMapper(LabelSource labelSource)
    {
        this.labelSource = labelSource;
    }

    @Override
    public Object get(Object object)
    {
        LabelEntry labelEntry = (LabelEntry)LabelSource.labelMapOf(this.labelSource).get(object);
        if (labelEntry == null) return null;
        return labelEntry.getValue();
    }
}
