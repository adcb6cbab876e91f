/*
 * Base applier for editor models whose state holds a list of items tied to the model internal key
 * given at construction. Enablement is delegated to the inherited isEnabledImpl with that key.
 * Copying runs the base copy and then rebuilds the destination's item list from the source's
 * items.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbCollectionModelApplier<E extends BasicElement, T>
        extends DbEditorModelBase.ApplierBase<E, DbCollectionModelState<T>>
        implements DbCollectionModelState.ItemFactory<T> {

    protected DbCollectionModelApplier(@NotNull BasicMetaId modelInternalKey) {
        super(modelInternalKey);
    }

    @Override
    public boolean isEnabled(@NotNull DbEditorModel<E, DbCollectionModelState<T>> model,
                             @NotNull ElementOwner owner,
                             @Nullable E e) {

        // Enablement is decided by the inherited isEnabledImpl, keyed by the model internal key
        // passed to the constructor.
        return isEnabledImpl(model, owner, e, getModelInternalKey());
    }

    @Override
    public void copyState(@NotNull DbEditorModel<E, DbCollectionModelState<T>> from,
                          @NotNull DbEditorModel<E, DbCollectionModelState<T>> to) {
        super.copyState(from, to);
        // Runs after the base copy, so this item list is the final one. Each source item goes
        // through this class's createItem, the ItemFactory method, which gives a new list of the
        // same length and order.
        to.getState().setItems(ContainerUtil.map(from.getState().getItems(), this::createItem));
    }
}
