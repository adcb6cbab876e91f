/*
 * Looks a key up in the owner's primary map, falling back to the fallback map when the primary is
 * null or holds null.
 */
package app.sweep;

import app.config.AbstractFilter;

/**
 * 备用映射视图类，提供主映射和备用映射的组合视图
 */
class FallbackMapView extends AbstractFilter {
    private final ForceBase owner;

    FallbackMapView(ForceBase owner){
        this.owner = owner;
    }

    public Object get(Object obj){
        return owner.primaryMap != null && owner.primaryMap.get(obj) != null?owner.primaryMap
                .get(obj):owner.fallbackMap.get(obj);
    }
}
