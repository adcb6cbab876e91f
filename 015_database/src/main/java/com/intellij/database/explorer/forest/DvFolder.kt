package com.intellij.database.explorer.forest


/** A folder of the forest: the root or a folder the user made. It holds folders and references to bushes, each kind in order. */
sealed class DvFolder : DvArm() {
  internal val folders = ArrayList<DvNiceFolder>()
  internal val bushRefs = ArrayList<DvBushRef<*>>()
  private val excludedFolders = ArrayList<DvNiceFolder>()

  @get:JvmName("innerFoldersList")
  val innerFolders: List<DvNiceFolder> get() = folders

  fun getInnerFolders(): List<DvNiceFolder> = folders

  fun getInnerBushRefList(): List<DvBushRef<*>> = bushRefs

  @get:JvmName("innerBushRefs")
  val innerBushRefList: List<DvBushRef<*>> get() = bushRefs

  /** The folders, then the bush references, the folder holds. */
  val innerChildren: List<DvArm> get() = folders + bushRefs

  val hasInnerFolders: Boolean get() = folders.isNotEmpty()
  val hasInnerBushRefs: Boolean get() = bushRefs.isNotEmpty()

  /** The folder's name ("root" for the root). */
  open val name: String get() = getDisplayName()

  /** The path of the folder from the root: names joined by '/', null for the root. */
  abstract val path: String?

  open val level: Int get() = 0

  fun isEmpty(): Boolean = folders.isEmpty() && bushRefs.isEmpty()


  fun createNewInnerFolder(name: String): DvNiceFolder {
    val f = DvNiceFolder(name, this)
    resurrectFolder(f, false)
    return f
  }

  fun <B> createNewInnerBush(bush: B): DvBushRef<B> {
    val ref = DvBushRef(bush, this)
    resurrectBushRef(ref, true)
    return ref
  }

  /** Takes the folder out (remembering it, so that it can be put back); with its contents when asked. */
  fun excludeFolder(folder: DvNiceFolder, withContents: Boolean) {
    folders.remove(folder)
    excludedFolders.add(folder)
    if (!withContents) {
      folder.folders.toList().forEach { sub -> folder.excludeFolder(sub, false); sub.assignParent(this); resurrectFolder(sub, false) }
      folder.bushRefs.toList().forEach { ref -> folder.excludeBushRef(ref, false); ref.assignParent(this); resurrectBushRef(ref, false) }
    }
    fixFoldersPositions()
  }

  /** Puts the folder in at the position (at the end when -1); a folder taken out before may come back with resurrect. */
  fun resurrectFolder(folder: DvNiceFolder, resurrect: Boolean, desiredPosition: Int = -1) {
    excludedFolders.remove(folder)
    if (resurrect || folder.parent != this) folder.assignParent(this)
    folders.remove(folder)
    folders.add(if (desiredPosition in 0..folders.size) desiredPosition else folders.size, folder)
    fixFoldersPositions()
  }

  fun excludeBushRef(ref: DvBushRef<*>, forever: Boolean) {
    bushRefs.remove(ref)
    fixBushesPositions()
  }

  fun resurrectBushRef(ref: DvBushRef<*>, leaf: Boolean, desiredPosition: Int = -1) {
    bushRefs.remove(ref)
    bushRefs.add(if (desiredPosition in 0..bushRefs.size) desiredPosition else bushRefs.size, ref)
    fixBushesPositions()
  }

  fun fixFoldersPositions() {
    folders.forEachIndexed { i, f -> f.position = i }
  }

  fun fixBushesPositions() {
    bushRefs.forEachIndexed { i, b -> b.position = i }
  }

  /** Moves n folders from the position one place up or down among their siblings. */
  fun shiftInnerFolders(first: Int, n: Int, direction: ShiftDirection) {
    shift(folders, first, n, direction)
    fixFoldersPositions()
  }

  fun shiftInnerBushes(first: Int, n: Int, direction: ShiftDirection) {
    shift(bushRefs, first, n, direction)
    fixBushesPositions()
  }

  private fun <T> shift(list: MutableList<T>, first: Int, n: Int, direction: ShiftDirection) {
    when (direction) {
      ShiftDirection.shiftSiblingsUp -> if (first > 0) list.add(first + n - 1, list.removeAt(first - 1))
      ShiftDirection.shiftSiblingsDown -> if (first + n < list.size) list.add(first, list.removeAt(first + n))
      else -> Unit
    }
  }

  /** This folder and the folders under it, breadth first. */
  fun traversFolders(): List<DvFolder> = traversAll().filterIsInstance<DvFolder>()

  /** The folders and bush references under this folder, this one first, breadth first. */
  fun traversAll(): List<DvArm> {
    val res = ArrayList<DvArm>()
    val queue = ArrayDeque<DvArm>(listOf(this))
    while (queue.isNotEmpty()) {
      val a = queue.removeFirst()
      res.add(a)
      if (a is DvFolder) {
        queue.addAll(a.folders)
        queue.addAll(a.bushRefs)
      }
    }
    return res
  }
}

/** The root of the forest: the folder that holds the top-level folders and data sources. */
class DvForestRootFolder internal constructor() : DvFolder(), DvRootFolder {
  override val parent: DvFolder? get() = null
  override val path: String? get() = null
  override fun getDisplayName(): String = "root"
  override fun toString(): String = "root"
}
