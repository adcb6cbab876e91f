/*
 * Groups fourteen kinds of Rust PSI element, from constants to whole files, under one sealed type
 * whose cases each hold exactly one element. Because the hierarchy is sealed, a `when` expression
 * over it can be exhaustive, and adding a case makes every such expression without a matching
 * branch fail to compile.
 */
package org.ixbetec.lang.core.psi.ext

import org.ixbetec.lang.core.psi.RsConstant
import org.ixbetec.lang.core.psi.RsEnumItem
import org.ixbetec.lang.core.psi.RsEnumVariant
import org.ixbetec.lang.core.psi.RsFile
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsMacro
import org.ixbetec.lang.core.psi.RsMacro2
import org.ixbetec.lang.core.psi.RsModDeclItem
import org.ixbetec.lang.core.psi.RsModItem
import org.ixbetec.lang.core.psi.RsNamedFieldDecl
import org.ixbetec.lang.core.psi.RsStructItem
import org.ixbetec.lang.core.psi.RsTraitAlias
import org.ixbetec.lang.core.psi.RsTraitItem
import org.ixbetec.lang.core.psi.RsTypeAlias

/**
 * The base class has no state of its own; each subclass carries its single wrapped element.
 */
@RsCommonApiGlue
sealed class RsCrateRelativePathProvider {
    /**
     * As data classes, two cases are equal and hash alike only when they are the same subclass and
     * wrap equal elements.
     */
    data class Constant(
        val constant: RsConstant,
    ) : RsCrateRelativePathProvider()

    data class Enum(
        val enum: RsEnumItem,
    ) : RsCrateRelativePathProvider()

    data class EnumVariant(
        val enumVariant: RsEnumVariant,
    ) : RsCrateRelativePathProvider()

    data class Function(
        val function: RsFunction,
    ) : RsCrateRelativePathProvider()

    data class Macro(
        val macro: RsMacro,
    ) : RsCrateRelativePathProvider()

    data class Macro2(
        val macro2: RsMacro2,
    ) : RsCrateRelativePathProvider()

    /**
     * ModDecl and Mod are separate cases with distinct element types, so a branch for one never
     * catches the other.
     */
    data class ModDecl(
        val modDecl: RsModDeclItem,
    ) : RsCrateRelativePathProvider()

    data class Mod(
        val mod: RsModItem,
    ) : RsCrateRelativePathProvider()

    data class NamedFieldDecl(
        val namedFieldDecl: RsNamedFieldDecl,
    ) : RsCrateRelativePathProvider()

    data class Struct(
        val struct: RsStructItem,
    ) : RsCrateRelativePathProvider()

    data class TraitAlias(
        val traitAlias: RsTraitAlias,
    ) : RsCrateRelativePathProvider()

    data class Trait(
        val trait: RsTraitItem,
    ) : RsCrateRelativePathProvider()

    data class TypeAlias(
        val typeAlias: RsTypeAlias,
    ) : RsCrateRelativePathProvider()

    /**
     * This case wraps an entire file rather than an item inside one.
     */
    data class File(
        val file: RsFile,
    ) : RsCrateRelativePathProvider()
}
