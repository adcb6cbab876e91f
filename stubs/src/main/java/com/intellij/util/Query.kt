// Stand-in for the host platform: search results.
package com.intellij.util

/** The results of a search, found when asked. */
interface Query<T> {
  fun findAll(): Collection<T>

  fun findFirst(): T? = findAll().firstOrNull()

  fun <R> flatMapping(mapper: (T) -> Query<out R>): Query<R> = CollectionQuery(findAll().flatMap { mapper(it).findAll() })

  fun <R> transforming(transformation: (T) -> Collection<R>): Query<R> = CollectionQuery(findAll().flatMap { transformation(it) })
}

class CollectionQuery<T>(private val collection: Collection<T>) : Query<T> {
  override fun findAll(): Collection<T> = collection.toList()
}

/** The results of both searches. */
class MergeQuery<T>(private val query1: Query<out T>, private val query2: Query<out T>) : Query<T> {
  override fun findAll(): Collection<T> = (query1.findAll() + query2.findAll()).distinct()
}
