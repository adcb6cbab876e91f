/*
 * Keeps the project's live-watch setup (sampling interval, watched items and column formats) in
 * the workspace file through the platform's XML serialization, and bumps a modification counter on
 * changes so readers can tell the setup has moved on. The platform calls getState to save and
 * loadState to restore, and the property accessors read and write that same State object. Watched
 * items are stored as three tagged producer classes, and each one builds its live item for a given
 * tree table.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.Text
import com.intellij.util.xmlb.annotations.XCollection
import com.jetbrains.cidr.execution.debugger.memory.Address

@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "LiveWatchesService", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class LiveWatchesService : SimpleModificationTracker(), PersistentStateComponent<LiveWatchesService.State> {

  /**
   * Holds a 500 ms sampling time and empty lists until loadState replaces it.
   */
  private var state = State(500, listOf(), listOf())

  override fun getState() = this.state

  /**
   * Swaps in the loaded object as is, without calling incModificationCount.
   */
  override fun loadState(state: State) {
    this.state = state
  }

  @Tag("live-watches")
  data class State(
    @field:Attribute(value = "sampling-time-ms")
    var samplingTimeMs: Int = 500,
    @field:XCollection(elementTypes = [Expression::class, Register::class, RegisterBigEndian::class], style = XCollection.Style.v2, propertyElementName = "items")
    var expressions: List<LiveItemProducer> = listOf(),
    @field:XCollection(elementName = "column", style = XCollection.Style.v2, propertyElementName = "columns")
    var columnInfo: List<LiveWatchColumnFormat> = listOf(),
  )

  interface LiveItemProducer {
    fun newLiveItem(liveWatchesTreeTable: LiveWatchesTreeTable): LiveWatchesItem
  }

  @Tag("expr")
  data class Expression(
    @field:Text
    val expression: String = "",
    @field:Attribute
    val name: String = "",
    @field:Attribute
    var format: LiveWatchesFormat = LiveWatchesFormat.DEFAULT,
  ) : LiveItemProducer {
    override fun newLiveItem(liveWatchesTreeTable: LiveWatchesTreeTable): LiveWatchesItem {
      // An empty name falls back to the expression text, so expression "counter" with name "" is
      // shown as "counter".
      val itemName = name.ifEmpty { expression }
      return LiveWatchesVariable(expression, itemName, format, liveWatchesTreeTable)
    }
  }

  @Tag("reg")
  data class Register(
    @field:Text
    val expression: String = "",
    @field:Attribute
    val address: String = "",
    @field:Attribute
    val description: String = "",
    @field:Attribute
    val size: Int = 4,
    @field:Attribute
    var format: LiveWatchesFormat = LiveWatchesFormat.DEFAULT,
  ) : LiveItemProducer {
    override fun newLiveItem(liveWatchesTreeTable: LiveWatchesTreeTable): LiveWatchesItem {
      // The address is kept as a hex string and parsed each time an item is built.
      return LiveWatchesRegister(expression, Address.parseHexString(address), size, description, format, liveWatchesTreeTable)
    }
  }

  @Tag("reg-be")
  data class RegisterBigEndian(
    @field:Text
    val expression: String = "",
    @field:Attribute
    val address: String = "",
    @field:Attribute
    val description: String = "",
    @field:Attribute
    val size: Int = 4,
    @field:Attribute
    var format: LiveWatchesFormat = LiveWatchesFormat.DEFAULT,
  ) : LiveItemProducer {
    override fun newLiveItem(liveWatchesTreeTable: LiveWatchesTreeTable): LiveWatchesItem {
      // Same fields as Register, but builds the big-endian item.
      return LiveWatchesRegisterBigEndian(expression, Address.parseHexString(address), size, description, format, liveWatchesTreeTable)
    }
  }

  var samplingTimeMs: Int
    get() = state.samplingTimeMs
    set(value) {
      // Setting 500 when it is already 500 leaves the modification count unchanged.
      if (state.samplingTimeMs != value) {
        state.samplingTimeMs = value
        incModificationCount()
      }
    }

  var expressions: List<LiveItemProducer>
    get() = state.expressions
    set(value) {
      // Data class equality compares the lists item by item, so an equal new list does not bump
      // the count.
      if (state.expressions != value) {
        state.expressions = value
        incModificationCount()
      }
    }

  var columnFormats: List<LiveWatchColumnFormat>
    get() = state.columnInfo
    set(value) {
      // Unlike the two setters above, this one always bumps the count, even when the same list is
      // set again.
      state.columnInfo = value
      incModificationCount()
    }
}
