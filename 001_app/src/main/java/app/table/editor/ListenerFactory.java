/*
 * Callback that binds a panel to an application context, given a parameter map.
 */
package app.table.editor;

import java.util.Map;

public interface ListenerFactory {
    void bind(AppContext context, ComponentHost panel, Map paramsnt);
}
