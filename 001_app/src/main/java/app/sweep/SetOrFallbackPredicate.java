/*
 * Answers true for any object in the owner's set, otherwise defers to the owner's default filter,
 * or answers false when that is null.
 */
package app.sweep;

import app.config.AbstractFilter;

/**
 * 可设置或回退的谓词类，优先使用设置集合，否则使用默认谓词
 */
class SetOrFallbackPredicate extends AbstractFilter {
    private final ForceBase owner;

    SetOrFallbackPredicate(ForceBase owner){
        this.owner = owner;
    }

    public boolean getBool(Object obj){
        if(owner.set.contains(obj)){
            return true;
        }
        return owner.defaults != null ? owner.defaults.getBool(obj) : false;
    }
}
