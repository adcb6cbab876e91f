/*
 * Registry that turns a ColorId into a ColorBunch. Invalid ids yield null, hue ids build a custom
 * bunch, and RGB ids take the color's hue or fall back to gray. Names resolve to a designed bunch,
 * a fixed hue, or a hue derived from the id. Built bunches are kept in a concurrent weak-value
 * cache, so they are shared while referenced and may be rebuilt later.
 */
package com.intellij.database.explorer

import com.intellij.database.DatabaseBundle
import com.intellij.ui.JBColor
import com.intellij.util.containers.ContainerUtil
import java.awt.Color
import java.util.TreeMap

object ColorBunches {
  /**
   * Read once when the object is initialized; it is passed as the fifth argument for the violet
   * and rose bunches, where the other designed bunches pass true.
   */
  private val _leg = DatabaseExplorerFlags.showLegacyColors()

  /**
   * Each JBColor pairs a light-theme and a dark-theme RGB value.
   */
  val grayBunch = DesignedColorBunch("gray",
                                     JBColor(0xebecf0, 0x2b2d30),
                                     JBColor(0x6c707e, 0x5b5d62),
                                     JBColor(0xd3d5db, 0x43454b),
                                     true,
                                     DatabaseBundle.messagePointer("color.name.gray"))

  val violetBunch = DesignedColorBunch("violet",
                                       JBColor(0xe9dafb, 0x312343),
                                       JBColor(0x935cd6, 0x552d86),
                                       JBColor(0xbd91f2, 0x3e2d53),
                                       _leg,
                                       DatabaseBundle.messagePointer("color.name.violet"))

  /**
   * Violet and gray are the shared instances declared above, so identity checks against those
   * properties match entries of this list.
   */
  val designedBunches: List<DesignedColorBunch> = listOf(
    DesignedColorBunch("blue",
                       JBColor(0xedf3ff, 0x25324d),
                       JBColor(0x3474f0, 0x538af6),
                       JBColor(0xc2d6fc, 0x2e436e),
                       true,
                       DatabaseBundle.messagePointer("color.name.blue")),

    DesignedColorBunch("teal",
                       JBColor(0xdaf4f4, 0x1d3838),
                       JBColor(0x049ba1, 0x25a394),
                       JBColor(0xb6e4e5, 0x1e4d4a),
                       true,
                       DatabaseBundle.messagePointer("color.name.teal")),

    DesignedColorBunch("green",
                       JBColor(0xe3f7e7, 0x253627),
                       JBColor(0x1f8a3c, 0x5fad65),
                       JBColor(0xc5e5cc, 0x375239),
                       true,
                       DatabaseBundle.messagePointer("color.name.green")),

    DesignedColorBunch("yellow",
                       JBColor(0xfff5db, 0x3d3223),
                       JBColor(0x9e814a, 0xf2c55c),
                       JBColor(0xfee6b1, 0x5e4d34),
                       true,
                       DatabaseBundle.messagePointer("color.name.yellow")),

    DesignedColorBunch("orange",
                       JBColor(0xfff4eb, 0x45322b),
                       JBColor(0xe56d16, 0xe08856),
                       JBColor(0xfad2b6, 0x614438),
                       true,
                       DatabaseBundle.messagePointer("color.name.orange")),

    DesignedColorBunch("red",
                       JBColor(0xffebec, 0x40292a),
                       JBColor(0xdb3a4c, 0xbd5757),
                       JBColor(0xfad4d8, 0x5e3838),
                       true,
                       DatabaseBundle.messagePointer("color.name.red")),

    DesignedColorBunch("rose",
                       JBColor(0xfbdbda, 0x432323),
                       JBColor(0xd65e5c, 0x862e2d),
                       JBColor(0xd98582, 0x532d2d),
                       _leg,
                       DatabaseBundle.messagePointer("color.name.rose")),

    DesignedColorBunch("purple",
                       JBColor(0xf6edff, 0x3b3146),
                       JBColor(0x844def, 0x955ae0),
                       JBColor(0xdccbfb, 0x583d7a),
                       true,
                       DatabaseBundle.messagePointer("color.name.purple")),

    violetBunch,
    grayBunch
  )

  /**
   * Must stay below designedBunches, since properties initialize in order; the case-insensitive
   * TreeMap lets "Blue" and "BLUE" both find the blue bunch, and a later duplicate id would
   * replace an earlier one.
   */
  private val designedBunchesByName: Map<String, DesignedColorBunch> =
    TreeMap<String, DesignedColorBunch>(String.CASE_INSENSITIVE_ORDER).also { result ->
      designedBunches.forEach { bunch ->
        result[bunch.idStr] = bunch
      }
    }

  @JvmStatic
  fun isDesignedBunch(name: String): Boolean = name in designedBunchesByName

  @JvmStatic
  fun getDesignedBunch(name: String): DesignedColorBunch? = designedBunchesByName[name]

  @JvmStatic
  fun getBunch(str: String): ColorBunch? {
    // Invalid strings return null before the cache is touched.
    return when (val id = ColorId.of(str)) {
      is InvalidColorId -> null
      else -> getBunch(id)
    }
  }

  @JvmStatic
  fun getBunch(id: ColorId): ColorBunch? {
    // Check-then-put is not atomic: two threads may both build a bunch, and each returns its own
    // instance while only the first stored one stays cached.
    return cache.get(id) ?: prepareBunch(id)?.also { cache.putIfAbsent(id, it) }
  }

  @JvmStatic
  fun getCustomBunch(id: HueColorId): CustomColorBunch {
    // If the cached entry for this id is not a CustomColorBunch, a new one is built and returned,
    // but putIfAbsent leaves the existing entry in place.
    return cache.get(id) as? CustomColorBunch ?: prepareBunchByHue(id).also { cache.putIfAbsent(id, it) }
  }

  private fun prepareBunch(id: ColorId): ColorBunch? {
    return when (id) {
      is HueColorId -> prepareBunchByHue(id)
      is RgbColorId -> prepareBunchByRgb(id.rgb)
      is NamedColorId -> prepareBunchByName(id)
      is InvalidColorId -> null
    }
  }

  private fun prepareBunchByHue(id: HueColorId): CustomColorBunch {
    return CustomColorBunch(id, null)
  }

  private fun prepareBunchByRgb(rgb: Int): ColorBunch {
    val hue = peekRGBHue(rgb)
    if (hue >= 0) {
      // The given RGB is passed on with the hue, unlike hue-only ids, which pass null.
      return CustomColorBunch(HueColorId(hue), Color(rgb))
    }
    else {
      return grayBunch
    }
  }

  private fun prepareBunchByName(id: NamedColorId): ColorBunch {
    return designedBunchesByName[id.name] ?: run {
      // Designed names are checked first, so "aqua" resolves to hue 205 here while "orange"
      // already matched the designed orange bunch above.
      var hue = nameToHueMap.getOrDefault(id.name, -1)
      if (hue < 0) {
        hue = id.hashCode() % 360
      }
      prepareBunchByHue(HueColorId(hue))
    }
  }

  private val nameToHueMap = mapOf(
    "aqua" to 205,
    "lime" to 142,
    "orange" to 25,
    "yellow" to 42,
    "maroon" to 148
  );
  /**
   * Weak values let bunches no longer referenced elsewhere be collected; ColorId equality decides
   * cache hits.
   */
  private val cache = ContainerUtil.createConcurrentWeakValueMap<ColorId, ColorBunch>()
}
