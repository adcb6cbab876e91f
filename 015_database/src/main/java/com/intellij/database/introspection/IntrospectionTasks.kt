package com.intellij.database.introspection

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModMixinElement
import com.intellij.database.model.basic.BasicModMultiLevelObject
import com.intellij.database.model.basic.BasicModMultiLevelSchema
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.properties.Level
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.TreePattern

/** Makes the tasks of synchronizations. */
object IntrospectionTasks {
  /** The whole model of the data source's scope. */
  @JvmStatic
  fun prepareGeneralTask(dataSourceId: String): IntrospectionTask = DefiniteIntrospectionTask(dataSourceId, emptyList(), false)

  /** The names of the objects. */
  @JvmStatic
  @JvmOverloads
  fun prepareBriefTask(dataSourceId: String, policy: DatabaseVisitPolicy = DatabaseVisitPolicy.ByIntrospectionScope): IntrospectionTask =
    DefiniteIntrospectionTask(dataSourceId, emptyList(), true)

  /** The schemas of a database. */
  @JvmStatic
  fun prepareListSchemasTask(dataSourceId: String, database: String?): DefiniteIntrospectionTask =
    DefiniteIntrospectionTask(dataSourceId, listOfNotNull(database?.let { ObjectPath.create(it, com.intellij.database.model.ObjectKind.DATABASE) }), true)

  @JvmStatic
  fun prepareListSchemasTask(dataSourceId: String, database: com.intellij.database.model.basic.BasicDatabase): DefiniteIntrospectionTask =
    prepareListSchemasTask(dataSourceId, database.name)

  /** The namespaces the pattern adds to the scope. */
  @JvmStatic
  fun prepareScopeTask(dataSourceId: String, pattern: TreePattern): IntrospectionTask = DefiniteIntrospectionTask(dataSourceId, emptyList(), false)

  @JvmStatic
  fun prepareOneElementRefreshTask(dataSourceId: String, element: BasicElement): IntrospectionTask =
    DefiniteIntrospectionTask(dataSourceId, listOf(ObjectPaths.of(element)!!), false)

  @JvmStatic
  fun prepareManyElementsRefreshTasks(dataSourceId: String, elements: Sequence<BasicElement>): List<IntrospectionTask> =
    listOf(DefiniteIntrospectionTask(dataSourceId, elements.mapNotNull { ObjectPaths.of(it) }.toList(), false))

  @JvmStatic
  fun prepareManyElementsRefreshTasks(dataSourceId: String, elements: Collection<BasicElement>): List<IntrospectionTask> =
    prepareManyElementsRefreshTasks(dataSourceId, elements.asSequence())

  @JvmStatic
  fun prepareManyObjectPathsRefreshTasks(dataSourceId: String, paths: Collection<ObjectPath>): List<IntrospectionTask> =
    listOf(DefiniteIntrospectionTask(dataSourceId, paths.toList(), false))

  /** The objects to check for changes on the server. */
  @JvmStatic
  fun prepareCheckOutdatedTasks(dataSourceId: String, elements: Collection<BasicElement>): List<DefiniteIntrospectionTask> =
    listOf(DefiniteIntrospectionTask(dataSourceId, elements.mapNotNull { ObjectPaths.of(it) }, false))

  /** The objects of a database to check for changes on the server (their paths name the database). */
  @JvmStatic
  fun prepareCheckOutdatedTasks(dataSourceId: String, database: String, elements: Collection<BasicElement>): List<DefiniteIntrospectionTask> =
    prepareCheckOutdatedTasks(dataSourceId, elements)

  /** The objects a script may have changed. */
  @JvmStatic
  fun prepareRefreshAffectedObjectsTask(dataSourceId: String, impactees: Impactees): IntrospectionTask =
    DefiniteIntrospectionTask(dataSourceId, impactees.paths, false)
}

/**
 * Drops the details the objects of the schema hold above the level (the schema in [objects] stands for all its objects), as an
 * introspection at that level would leave them: at level 1 a table keeps its name and loses its columns, keys and indices.
 */
fun dropIntrospectionLevelDetailsForSchemaObjects(schema: BasicModMultiLevelSchema, objects: List<BasicModMultiLevelObject>, level: Level) {
  val targets = objects.flatMap { o -> if (o === schema) schema.children.filterIsInstance<BasicModMultiLevelObject>() else listOf(o) }
  schema.model.modify(BasicModRoot::class.java) {
    for (o in targets) {
      val current = o.effectiveDetailsLevel ?: continue
      if (current <= level) continue
      if (level == Level.L1) BasicModMixinElement.dropChildren(o)
      o.effectiveDetailsLevel = level
    }
  }
}
