/*
 * Holds Rust-related IDE icons as static final Icon constants, each built at class initialisation
 * by one of two private load helpers that hand a resource path, this class's class loader, a cache
 * key and a flags value to the platform IconManager. Top-level fields and those in Nodes pair an
 * SVG under icons/expui with a classic SVG, while Expui and Expui.Nodes load the icons/expui files
 * alone. The nested classes are separate Java classes, so each group's loads run only when that
 * group is first touched. Because every field is final and loaded once, changing an icon means
 * editing its constant here.
 */
package com.intellij.rustrover.common.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Holder for icons used in RustRover
 */
public final class RustroverCommonIcons {
  /**
   * Two-path icon: the first argument is the icons/expui variant and the second the classic file,
   * matching the parameter order of the four-argument load below. The trailing integers go
   * unchanged to IconManager as cacheKey and flags.
   */
  public static final @NotNull Icon Cargo = load(
    "icons/expui/cargo.svg",
    "icons/cargo.svg",
    896580129, 2
  );

  /**
   * Flags differ between constants (0 here, 2 for Cargo), so copying a block to add an icon means
   * taking its numbers deliberately rather than reusing a neighbour's pair.
   */
  public static final @NotNull Icon CargoGenerate = load(
    "icons/expui/cargoGenerate.svg",
    "icons/cargoGenerate.svg",
    1624059827, 0
  );

  public static final @NotNull Icon CargoLock = load(
    "icons/expui/cargoLock.svg",
    "icons/cargoLock.svg",
    -733098104, 0
  );

  public static final @NotNull Icon ExternalLinter = load(
    "icons/expui/externalLinter.svg",
    "icons/externalLinter.svg",
    -1468021829, 2
  );

  /**
   * Gear and GearOff are the only top-level icons loaded through the single-path overload, so they
   * have no icons/expui counterpart, and Expui defines no Gear either.
   */
  public static final @NotNull Icon Gear = load(
    "icons/gear.svg",
    223586840, 2
  );

  public static final @NotNull Icon GearOff = load(
    "icons/gearOff.svg",
    2094728535, 2
  );

  /**
   * Rust is used as the base icon for several others only by name; each constant here is an
   * independent load call, and nothing in this class composes one icon from another.
   */
  public static final @NotNull Icon Rust = load(
    "icons/expui/rust.svg",
    "icons/rust.svg",
    1746779179, 2
  );

  public static final @NotNull Icon RustBuild = load(
    "icons/expui/rustBuild.svg",
    "icons/rustBuild.svg",
    2107466956, 0
  );

  public static final @NotNull Icon RustDocs = load(
    "icons/expui/rustDocs.svg",
    "icons/rustDocs.svg",
    -2136990846, 2
  );

  public static final @NotNull Icon RustFile = load(
    "icons/expui/rustFile.svg",
    "icons/rustFile.svg",
    173531051, 0
  );

  /**
   * RustMain and RustMod reuse icons/expui/rustFile.svg as their expUI file while keeping their
   * own classic SVGs, so in the expUI variant they share RustFile's image. This is also why Expui
   * has no RustMain or RustMod entry.
   */
  public static final @NotNull Icon RustMain = load(
    "icons/expui/rustFile.svg",
    "icons/rustMain.svg",
    -968367346, 0
  );

  public static final @NotNull Icon RustMod = load(
    "icons/expui/rustFile.svg",
    "icons/rustMod.svg",
    -1882958138, 0
  );

  /**
   * Like the other two-path entries, this relies on both SVG files being present in the resources
   * reachable through this class's class loader; a missing file is reported however IconManager
   * handles it, not by this class.
   */
  public static final @NotNull Icon RustReload = load(
    "icons/expui/rustReload.svg",
    "icons/rustReload.svg",
    -1959060539, 2
  );

  public static final @NotNull Icon RustRepl = load(
    "icons/expui/rustRepl.svg",
    "icons/rustRepl.svg",
    1088913836, 2
  );

  public static final @NotNull Icon TargetBench = load(
    "icons/expui/targetBench.svg",
    "icons/targetBench.svg",
    -136390464, 0
  );

  public static final @NotNull Icon TargetBin = load(
    "icons/expui/targetBin.svg",
    "icons/targetBin.svg",
    1599089881, 0
  );

  public static final @NotNull Icon TargetCustomBuild = load(
    "icons/expui/targetCustomBuild.svg",
    "icons/targetCustomBuild.svg",
    -615843964, 0
  );

  public static final @NotNull Icon TargetExample = load(
    "icons/expui/targetExample.svg",
    "icons/targetExample.svg",
    -91515542, 0
  );

  public static final @NotNull Icon TargetLib = load(
    "icons/expui/targetLib.svg",
    "icons/targetLib.svg",
    703751523, 0
  );

  public static final @NotNull Icon Targets = load(
    "icons/expui/targets.svg",
    "icons/targets.svg",
    -336128087, 0
  );

  public static final @NotNull Icon TargetTest = load(
    "icons/expui/targetTest.svg",
    "icons/targetTest.svg",
    640032534, 0
  );

  /**
   * ToolWindow and WasmPack end the top-level list. Their Expui twins load the same icons/expui
   * files with different cache keys, so each pair makes two separate load calls.
   */
  public static final @NotNull Icon ToolWindow = load(
    "icons/expui/toolWindow.svg",
    "icons/toolWindow.svg",
    145205314, 2
  );

  public static final @NotNull Icon WasmPack = load(
    "icons/expui/wasmPack.svg",
    "icons/wasmPack.svg",
    1194251030, 2
  );

  /**
   * Single-path helper, used by Gear, GearOff and every constant in Expui and Expui.Nodes. It
   * fetches the IconManager instance on each call instead of caching it, so it depends on the
   * platform having an instance available whenever these classes initialise.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    // Passing this class's own loader makes the relative path resolve against the jar or module
    // that contains RustroverCommonIcons, including for calls made from the nested classes.
    return IconManager.getInstance().loadRasterizedIcon(path, RustroverCommonIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * Two-path helper. Callers supply the expUI path first and the classic path second. The body
   * swaps them into the path, expUIPath order that loadRasterizedIcon takes here, so swapping the
   * arguments at a call site would mix up the two variants.
   */
  private static @NotNull Icon load(@NotNull String expUIPath, @NotNull String path,
                                    int cacheKey, int flags) {
    // The same cacheKey and flags serve both paths of the pair, because one load call produces a
    // single Icon for both variants.
    return IconManager.getInstance().loadRasterizedIcon(path, expUIPath, RustroverCommonIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * Code-structure node icons built with the two-path loader. They are initialised only when Nodes
   * is first accessed, separately from the outer class's fields.
   */
  public static final class Nodes {
    public static final @NotNull Icon AbstractConstant = RustroverCommonIcons.load(
      "icons/expui/nodes/abstractConstant.svg",
      "icons/nodes/abstractConstant.svg",
      -871893250, 0
    );

    public static final @NotNull Icon AbstractFunction = RustroverCommonIcons.load(
      "icons/expui/nodes/abstractFunction.svg",
      "icons/nodes/abstractFunction.svg",
      -1853107256, 0
    );

    /**
     * AbstractMethod, Impl and Method pass flags 1, while every other entry in Nodes passes 0.
     * Keep that value when touching these three, since it is forwarded as is.
     */
    public static final @NotNull Icon AbstractMethod = RustroverCommonIcons.load(
      "icons/expui/nodes/abstractMethod.svg",
      "icons/nodes/abstractMethod.svg",
      1825453841, 1
    );

    public static final @NotNull Icon AbstractTypeAlias = RustroverCommonIcons.load(
      "icons/expui/nodes/abstractTypeAlias.svg",
      "icons/nodes/abstractTypeAlias.svg",
      1629957725, 0
    );

    public static final @NotNull Icon Constant = RustroverCommonIcons.load(
      "icons/expui/nodes/constant.svg",
      "icons/nodes/constant.svg",
      1625824106, 0
    );

    public static final @NotNull Icon Enum = RustroverCommonIcons.load(
      "icons/expui/nodes/enum.svg",
      "icons/nodes/enum.svg",
      -389101198, 0
    );

    public static final @NotNull Icon EnumVariant = RustroverCommonIcons.load(
      "icons/expui/nodes/enumVariant.svg",
      "icons/nodes/enumVariant.svg",
      673356551, 0
    );

    public static final @NotNull Icon Field = RustroverCommonIcons.load(
      "icons/expui/nodes/field.svg",
      "icons/nodes/field.svg",
      330438408, 0
    );

    public static final @NotNull Icon Function = RustroverCommonIcons.load(
      "icons/expui/nodes/function.svg",
      "icons/nodes/function.svg",
      -889961722, 0
    );

    /**
     * Impl is one of the three flags-1 entries in this group; see AbstractMethod above.
     */
    public static final @NotNull Icon Impl = RustroverCommonIcons.load(
      "icons/expui/nodes/impl.svg",
      "icons/nodes/impl.svg",
      1714889685, 1
    );

    public static final @NotNull Icon Macro = RustroverCommonIcons.load(
      "icons/expui/nodes/macro.svg",
      "icons/nodes/macro.svg",
      1590784839, 0
    );

    public static final @NotNull Icon Macro2 = RustroverCommonIcons.load(
      "icons/expui/nodes/macro2.svg",
      "icons/nodes/macro2.svg",
      149550893, 0
    );

    public static final @NotNull Icon MacroP = RustroverCommonIcons.load(
      "icons/expui/nodes/macroP.svg",
      "icons/nodes/macroP.svg",
      -1695281523, 0
    );

    /**
     * Method is the third flags-1 entry in Nodes, the last one before Module.
     */
    public static final @NotNull Icon Method = RustroverCommonIcons.load(
      "icons/expui/nodes/method.svg",
      "icons/nodes/method.svg",
      477233289, 1
    );

    public static final @NotNull Icon Module = RustroverCommonIcons.load(
      "icons/expui/nodes/module.svg",
      "icons/nodes/module.svg",
      2073930928, 0
    );

    public static final @NotNull Icon Static = RustroverCommonIcons.load(
      "icons/expui/nodes/static.svg",
      "icons/nodes/static.svg",
      1498518853, 0
    );

    public static final @NotNull Icon Struct = RustroverCommonIcons.load(
      "icons/expui/nodes/struct.svg",
      "icons/nodes/struct.svg",
      -2037488597, 0
    );

    public static final @NotNull Icon Trait = RustroverCommonIcons.load(
      "icons/expui/nodes/trait.svg",
      "icons/nodes/trait.svg",
      -264924279, 0
    );

    public static final @NotNull Icon TypeAlias = RustroverCommonIcons.load(
      "icons/expui/nodes/typeAlias.svg",
      "icons/nodes/typeAlias.svg",
      957026526, 0
    );

    public static final @NotNull Icon Union = RustroverCommonIcons.load(
      "icons/expui/nodes/union.svg",
      "icons/nodes/union.svg",
      -606807442, 0
    );
  }

  /**
   * Loads the icons/expui SVGs directly, with no classic fallback, through the single-path helper.
   * Every constant here and in Expui.Nodes passes flags 2 and its own cache key, different from
   * the key the two-path constant for the same file uses.
   */
  public static final class Expui {
    /**
     * The same file already serves as the expUI half of the top-level Cargo, but that field has
     * cache key 896580129 while this one has -1446927438, so they are separate load calls.
     */
    public static final @NotNull Icon Cargo = RustroverCommonIcons.load(
      "icons/expui/cargo.svg",
      -1446927438, 2
    );

    public static final @NotNull Icon CargoGenerate = RustroverCommonIcons.load(
      "icons/expui/cargoGenerate.svg",
      -474759546, 2
    );

    public static final @NotNull Icon CargoLock = RustroverCommonIcons.load(
      "icons/expui/cargoLock.svg",
      383878520, 2
    );

    public static final @NotNull Icon ExternalLinter = RustroverCommonIcons.load(
      "icons/expui/externalLinter.svg",
      -874903287, 2
    );

    public static final @NotNull Icon Rust = RustroverCommonIcons.load(
      "icons/expui/rust.svg",
      -115907416, 2
    );

    public static final @NotNull Icon Rust_20x20 = RustroverCommonIcons.load(
      "icons/expui/rust@20x20.svg",
      -1438822676, 2
    );

    public static final @NotNull Icon RustBuild = RustroverCommonIcons.load(
      "icons/expui/rustBuild.svg",
      -35626557, 2
    );

    public static final @NotNull Icon RustDocs = RustroverCommonIcons.load(
      "icons/expui/rustDocs.svg",
      -918938462, 2
    );

    public static final @NotNull Icon RustFile = RustroverCommonIcons.load(
      "icons/expui/rustFile.svg",
      -683528936, 2
    );

    public static final @NotNull Icon RustReload = RustroverCommonIcons.load(
      "icons/expui/rustReload.svg",
      1353335101, 2
    );

    public static final @NotNull Icon RustRepl = RustroverCommonIcons.load(
      "icons/expui/rustRepl.svg",
      458322069, 2
    );

    public static final @NotNull Icon TargetBench = RustroverCommonIcons.load(
      "icons/expui/targetBench.svg",
      209318524, 2
    );

    public static final @NotNull Icon TargetBin = RustroverCommonIcons.load(
      "icons/expui/targetBin.svg",
      -1746383535, 2
    );

    public static final @NotNull Icon TargetCustomBuild = RustroverCommonIcons.load(
      "icons/expui/targetCustomBuild.svg",
      -500162897, 2
    );

    public static final @NotNull Icon TargetExample = RustroverCommonIcons.load(
      "icons/expui/targetExample.svg",
      -993034763, 2
    );

    public static final @NotNull Icon TargetLib = RustroverCommonIcons.load(
      "icons/expui/targetLib.svg",
      1279050691, 2
    );

    public static final @NotNull Icon Targets = RustroverCommonIcons.load(
      "icons/expui/targets.svg",
      -1990586920, 2
    );

    public static final @NotNull Icon TargetTest = RustroverCommonIcons.load(
      "icons/expui/targetTest.svg",
      -998367842, 2
    );

    public static final @NotNull Icon ToolWindow = RustroverCommonIcons.load(
      "icons/expui/toolWindow.svg",
      922129068, 2
    );

    public static final @NotNull Icon WasmPack = RustroverCommonIcons.load(
      "icons/expui/wasmPack.svg",
      -1583872035, 2
    );

    /**
     * Node icons for the expUI set. They cover the same twenty names as the outer Nodes class plus
     * four Unsafe entries that exist only here.
     */
    public static final class Nodes {
      public static final @NotNull Icon AbstractConstant = RustroverCommonIcons.load(
        "icons/expui/nodes/abstractConstant.svg",
        -171666633, 2
      );

      public static final @NotNull Icon AbstractFunction = RustroverCommonIcons.load(
        "icons/expui/nodes/abstractFunction.svg",
        1971657324, 2
      );

      public static final @NotNull Icon AbstractMethod = RustroverCommonIcons.load(
        "icons/expui/nodes/abstractMethod.svg",
        -663508727, 2
      );

      public static final @NotNull Icon AbstractTypeAlias = RustroverCommonIcons.load(
        "icons/expui/nodes/abstractTypeAlias.svg",
        176658238, 2
      );

      public static final @NotNull Icon Constant = RustroverCommonIcons.load(
        "icons/expui/nodes/constant.svg",
        -2128254855, 2
      );

      public static final @NotNull Icon Enum = RustroverCommonIcons.load(
        "icons/expui/nodes/enum.svg",
        -1576501068, 2
      );

      public static final @NotNull Icon EnumVariant = RustroverCommonIcons.load(
        "icons/expui/nodes/enumVariant.svg",
        -2079758237, 2
      );

      public static final @NotNull Icon Field = RustroverCommonIcons.load(
        "icons/expui/nodes/field.svg",
        1574589728, 2
      );

      public static final @NotNull Icon Function = RustroverCommonIcons.load(
        "icons/expui/nodes/function.svg",
        -661107090, 2
      );

      public static final @NotNull Icon Impl = RustroverCommonIcons.load(
        "icons/expui/nodes/impl.svg",
        2072774465, 2
      );

      public static final @NotNull Icon Macro = RustroverCommonIcons.load(
        "icons/expui/nodes/macro.svg",
        1152284779, 2
      );

      public static final @NotNull Icon Macro2 = RustroverCommonIcons.load(
        "icons/expui/nodes/macro2.svg",
        -570732799, 2
      );

      public static final @NotNull Icon MacroP = RustroverCommonIcons.load(
        "icons/expui/nodes/macroP.svg",
        -580977585, 2
      );

      public static final @NotNull Icon Method = RustroverCommonIcons.load(
        "icons/expui/nodes/method.svg",
        -1414785347, 2
      );

      public static final @NotNull Icon Module = RustroverCommonIcons.load(
        "icons/expui/nodes/module.svg",
        -1963059110, 2
      );

      public static final @NotNull Icon Static = RustroverCommonIcons.load(
        "icons/expui/nodes/static.svg",
        1082423513, 2
      );

      public static final @NotNull Icon Struct = RustroverCommonIcons.load(
        "icons/expui/nodes/struct.svg",
        2142929269, 2
      );

      public static final @NotNull Icon Trait = RustroverCommonIcons.load(
        "icons/expui/nodes/trait.svg",
        669480487, 2
      );

      public static final @NotNull Icon TypeAlias = RustroverCommonIcons.load(
        "icons/expui/nodes/typeAlias.svg",
        1504619735, 2
      );

      public static final @NotNull Icon Union = RustroverCommonIcons.load(
        "icons/expui/nodes/union.svg",
        2019311432, 2
      );

      /**
       * The four Unsafe icons exist only in Expui.Nodes. Code asking the outer Nodes class for
       * them will not compile, so callers needing them must reference this nested class.
       */
      public static final @NotNull Icon UnsafeAbstractFunction = RustroverCommonIcons.load(
        "icons/expui/nodes/unsafeAbstractFunction.svg",
        1013223727, 2
      );

      public static final @NotNull Icon UnsafeAbstractMethod = RustroverCommonIcons.load(
        "icons/expui/nodes/unsafeAbstractMethod.svg",
        1048042978, 2
      );

      public static final @NotNull Icon UnsafeFunction = RustroverCommonIcons.load(
        "icons/expui/nodes/unsafeFunction.svg",
        -43240066, 2
      );

      /**
       * UnsafeMethod is the last constant. Its initialiser runs last when Expui.Nodes is first
       * initialised, since static fields initialise in source order.
       */
      public static final @NotNull Icon UnsafeMethod = RustroverCommonIcons.load(
        "icons/expui/nodes/unsafeMethod.svg",
        600316518, 2
      );
    }
  }
}
