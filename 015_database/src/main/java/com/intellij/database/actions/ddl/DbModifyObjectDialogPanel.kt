/*
 * Drives a schema-object editor dialog that turns edits into a DDL script, choosing between a
 * create script built from the edited target model alone and an alter script computed from the
 * original and target models. On each apply it re-checks the mode and swaps the builder if the
 * builder's kind no longer matches, keeping the old builder's options. It then refreshes the alter
 * correspondence or the create model cache on the UI thread. The nested bootstrapper builds a
 * fresh target model, links its root to the original root, and lets subclasses create the target
 * identity inside that same modification.
 */
package com.intellij.database.actions.ddl

import com.google.common.collect.ImmutableMap
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.MemoryTextStorage
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ModelTextStorage
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicDataObject
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.schemaEditor.DbEditorDialogModel
import com.intellij.database.schemaEditor.DbEditorDialogUi
import com.intellij.database.schemaEditor.DbObjectEditorDialogModel
import com.intellij.database.schemaEditor.DbObjectEditorDialogPanelBase
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementMatcher
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.script.generator.CustomScriptingOptions
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder
import com.intellij.database.script.generator.ScriptingOption
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder
import com.intellij.database.script.generator.ScriptingTaskBuilder
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.QNameUtil
import com.intellij.database.util.SearchPath
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

/**
 * When myForceModify is true, the panel uses the alter builder even when the edited element is
 * absent from the original model; a null myPostIntrospectionCallback turns the post-introspection
 * hook into a no-op.
 */
class DbModifyObjectDialogPanel(
  dialogUi: DbEditorDialogUi,
  dataSource: RawDataSource,
  path: SearchPath?,
  dialogClose: Runnable,
  dimensionServiceKey: @NonNls String?,
  title: @Nls String,
  private val myForceModify: Boolean,
  private val myPostIntrospectionCallback: Consumer<List<ObjectPath>>?,
) : DbObjectEditorDialogPanelBase(dialogUi, dataSource, path, dialogClose, dimensionServiceKey, title) {

  /**
   * The `as` cast throws ClassCastException if the base class holds any other kind of dialog
   * model.
   */
  override val dialogModel: DbObjectEditorDialogModel
    get() = super.dialogModel as DbObjectEditorDialogModel

  override suspend fun apply() {
    // The base apply runs first, so the mode check and the correspondence below read the model
    // state it leaves behind.
    super.apply()
    updateBuilder()
  }

  private fun isCreate(): Boolean {
    // Example: a new table not found in the original model gives true, unless myForceModify is
    // set, which forces false and thus alter mode.
    return isCreate(dialogModel) && !myForceModify
  }

  private suspend fun updateBuilder() {
    val create = isCreate()
    // Rebuild when the current builder kind does not match the create/alter mode
    if (create == (builder is ScriptingAlterTaskBuilder)) {
      // Example: create is true while the builder is an alter builder, so both sides of the check
      // are true and a create builder replaces it.
      val newBuilder = createBuilder(create)
      // The old options replace the new builder's defaults, so the user's option choices survive a
      // mode switch.
      newBuilder.options = builder.options
      myBuilder = newBuilder
    }
    if (!create) {
      // Correspondence is recomputed from the dialog model on the EDT each time, because edits
      // since the last apply may have changed it.
      withContext(Dispatchers.EDT) {
        updateCorrespondence(builder as ScriptingAlterTaskBuilder)
      }
    } else {
      withContext(Dispatchers.EDT) {
        DbEditorDialogModel.fillModelCache(dialogModel.modelController, dialogModel.targetOwner)
      }
    }
  }

  override fun createBuilder(): ScriptingTaskBuilder {
    return createBuilder(isCreate())
  }

  private fun createBuilder(create: Boolean): ScriptingTaskBuilder {
    return if (create) createCreateBuilder() else createAlterBuilder()
  }

  private fun getSearchPathObject(model: BasicModel): BasicNamespace? {
    // Without a current search path entry, no namespace is set on the builder; create resolves
    // against the target model and alter against the original model.
    val current = SearchPath.getCurrent(searchPath) ?: return null
    return QNameUtil.findByPath(model, current).filter(BasicNamespace::class.java).first()
  }

  private fun createCreateBuilder(): ScriptingTaskBuilder {
    val builder = ScriptingSingleModelTaskBuilder(
      dialogModel.targetModel as BasicModel,
      ScriptCategory.CREATE_COMPLETE
    )
    builder.setCurrentNamespace(getSearchPathObject(dialogModel.targetModel as BasicModel))
    val element = targetElement
    // Data objects are never added as explicit elements here.
    if (element !is BasicDataObject) {
      builder.elements.add(element)
    }

    // Compact definitions are enabled only for create scripts; both modes share the grant and
    // sequence-value options from baseOptions.
    val options: ScriptingOptions = CustomScriptingOptions(
      baseOptions()
        .put(ScriptingOptionStatic.USE_COMPACT_DEFINITION, true)
        .build()
    )
    builder.options = options
    return builder
  }

  private fun createAlterBuilder(): ScriptingAlterTaskBuilder {
    val builder = ScriptingAlterTaskBuilder(
      dialogModel.model,
      dialogModel.targetModel as BasicModel
    )
    builder.setCurrentNamespace(getSearchPathObject(dialogModel.model))
    // The correspondence is filled at construction, so a fresh alter builder is usable before the
    // next apply.
    updateCorrespondence(builder)
    val options: ScriptingOptions = CustomScriptingOptions(baseOptions().build())
    builder.options = options
    return builder
  }

  private fun updateCorrespondence(builder: ScriptingAlterTaskBuilder) {
    // A LinkedHashSet keeps deltas in fill order and drops duplicates.
    val correspondence = LinkedHashSet<ElementDelta<*>?>()
    dialogModel.fillCorrespondence(correspondence, null)
    // Clearing first keeps pairs from an earlier apply from lingering alongside the new ones.
    builder.correspondence.clear()
    builder.correspondence.addAll(correspondence)
  }

  override suspend fun postIntrospectionHook() {
    if (myPostIntrospectionCallback == null) return
    // The callback runs on the default dispatcher, off the UI thread, with the paths of objects
    // the dialog model reports as created.
    withContext(Dispatchers.Default) {
      myPostIntrospectionCallback.accept(dialogModel.findCreatedObjects())
    }
  }

  /**
   * Subclasses supply the target identity via createTargetId and may further populate the target
   * model through onTargetModelReady.
   */
  abstract class ObjectEditorBootstrapper(project: Project, basicModel: BasicModel,
                                          val myPostIntrospectionCallback: Consumer<List<ObjectPath>>?)
    : DialogBootstrapperBase(project) {
    val basicModel: BasicModel = basicModel

    override fun createDialogModelImpl(): DbEditorDialogModel {
      return DbObjectEditorDialogModel(this, basicModel)
    }

    override suspend fun initUi(dialogUi: DbEditorDialogUi) {
      dialogUi.edit(dialogUi.dialogModel.identity, true, true, false, false,
                    true)
    }

    abstract fun createTargetId(matcher: ElementMatcher, targetOwner: ElementOwner): ElementIdentity<*>

    override fun prepareTargetIdentity(controller: DbEditorModelController, targetOwner: ElementOwner): ElementIdentity<*> {
      val targetModel = createTargetModel()
      val model = basicModel

      // A Ref carries the identity out of the modify lambda.
      val res = Ref.create<ElementIdentity<*>>()

      // Identity creation and onTargetModelReady both run inside this single modification, so
      // subclasses can add elements to the target model there.
      targetModel.modify<BasicModRoot?>(BasicModRoot::class.java) { r: BasicModRoot? ->
        targetOwner.addMatchAndPull(targetOwner.original!!.identify(model.root as BasicElement), targetModel.root as BasicElement)
        val matcher = targetOwner.matcher
        res.set(createTargetId(matcher, targetOwner))
        onTargetModelReady(targetModel, targetOwner, res.get())
      }
      return res.get()
    }

    protected open fun onTargetModelReady(
         targetModel: BasicModModel,
         targetOwner: ElementOwner,
         targetElementIdentity: ElementIdentity<*>) {

    }

    private fun createTargetModel(): BasicModModel {
      val textStorage: ModelTextStorage = MemoryTextStorage()
      val factory = ModelFactory(textStorage)
      // The target model uses the same dbms as the source model and keeps its text in memory.
      return factory.createModel(basicModel.dbms)
    }
  }

  companion object {
    private fun baseOptions(): ImmutableMap.Builder<ScriptingOption<*>, Boolean> {
      return ImmutableMap.builder<ScriptingOption<*>, Boolean>()
        .put(ScriptingOptionStatic.USER_GRANTS, true)
        .put(ScriptingOptionStatic.CONSIDER_CURRENT_SEQUENCE_VALUE, true)
    }

    fun isCreate(dialogModel: DbEditorDialogModel): Boolean {
      val original = dialogModel.targetOwner.original
      // Create mode means the original model has no element with the dialog's identity; `!!`
      // throws if the owner has no original.
      return original!!.findElement(dialogModel.identity) == null
    }
  }
}
