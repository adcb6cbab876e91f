/*
 * Models CMake generator names as a sealed hierarchy of singletons plus two classes that carry
 * their own name, and classifies them for build decisions. fromGeneratorSpec turns a raw spec
 * string into a type: first an exact match against allKnownGenerators after trimming, then a
 * Visual Studio name pattern giving OTHER_VS, otherwise UNKNOWN. The companion predicates answer
 * questions about a type by comparing it with these objects. Equality goes by concrete class and
 * name, so those comparisons also hold for separate instances.
 */
package com.jetbrains.cidr.cpp.cmake.model

import java.io.Serializable

sealed class CMakeGeneratorType(val name: String) : Serializable {

    object NINJA : CMakeGeneratorType("Ninja")
    object NINJA_MULTI : CMakeGeneratorType("Ninja Multi-Config")
    object UNIX_MAKEFILES : CMakeGeneratorType("Unix Makefiles")
    object BORLAND_MAKEFILES : CMakeGeneratorType("Borland Makefiles")
    object NMAKE_MAKEFILES : CMakeGeneratorType("NMake Makefiles")
    object NMAKE_MAKEFILES_JOM : CMakeGeneratorType("NMake Makefiles JOM")
    object MSYS_MAKEFILES : CMakeGeneratorType("MSYS Makefiles")
    object MINGW_MAKEFILES : CMakeGeneratorType("MinGW Makefiles")
    object WATCOM_MAKEFILES : CMakeGeneratorType("Watcom WMake")
    object VS6 : CMakeGeneratorType("Visual Studio 6")
    object VS7 : CMakeGeneratorType("Visual Studio 7")
    object VS7NET : CMakeGeneratorType("Visual Studio 7 .NET 2003")
    object VS8 : CMakeGeneratorType("Visual Studio 8 2005")
    object VS9 : CMakeGeneratorType("Visual Studio 9 2008")
    object VS10 : CMakeGeneratorType("Visual Studio 10 2010")
    object VS11 : CMakeGeneratorType("Visual Studio 11 2012")
    object VS12 : CMakeGeneratorType("Visual Studio 12 2013")
    object VS14 : CMakeGeneratorType("Visual Studio 14 2015")
    object VS15 : CMakeGeneratorType("Visual Studio 15 2017")
    object VS16 : CMakeGeneratorType("Visual Studio 16 2019")
    object VS17 : CMakeGeneratorType("Visual Studio 17 2022")
    object VS18 : CMakeGeneratorType("Visual Studio 18 2026")
    /**
     * Created by fromGeneratorSpec for Visual Studio names that are not listed, such as "Visual
     * Studio 17 2022 Win64"; isVS accepts it by type.
     */
    class OTHER_VS(name: String): CMakeGeneratorType(name) // Simply store the VS version string
    object GREEN_HILLS_MULTI : CMakeGeneratorType("Green Hills MULTI")
    object XCODE : CMakeGeneratorType("Xcode")
    /**
     * NONE is absent from allKnownGenerators, so fromGeneratorSpec never returns it; because
     * equals compares classes, it never equals an UNKNOWN with the same name.
     */
    object NONE : CMakeGeneratorType("")

    /**
     * The predicates treat UNKNOWN as single-configuration and as lacking parallel build support.
     */
    class UNKNOWN(name: String) : CMakeGeneratorType(name)

    companion object {
        // Builds a new list on each call and leaves out NONE, OTHER_VS and UNKNOWN; the names are
        // distinct, so at most one entry can match a spec.
        fun allKnownGenerators() = listOf<CMakeGeneratorType>(
            NINJA,
            NINJA_MULTI,
            UNIX_MAKEFILES,
            BORLAND_MAKEFILES,
            NMAKE_MAKEFILES,
            NMAKE_MAKEFILES_JOM,
            MSYS_MAKEFILES,
            MINGW_MAKEFILES,
            WATCOM_MAKEFILES,
            VS6,
            VS7,
            VS7NET,
            VS8,
            VS9,
            VS10,
            VS11,
            VS12,
            VS14,
            VS15,
            VS16,
            VS17,
            VS18,
            XCODE,
            GREEN_HILLS_MULTI,
        )

        // Visual Studio generator name is 'Visual Studio NN YYYY' where:
        //  - NN is the version number ('16', '17', etc)
        //  - YYYY is the release ('2019', '2022', etc)
        private val VS_VERSION_REGEX by lazy { "^Visual Studio \\d+ \\d+(?:.*)?$".toRegex() }

        @JvmStatic
        fun fromGeneratorSpec(value: String?): CMakeGeneratorType {
            // A null spec gives an UNKNOWN with an empty name rather than an exception.
            if (value == null) return UNKNOWN("")
            // Trimming lets " Ninja " resolve to NINJA.
            val trimmedValue = value.trim()
            for (knownGenerator in allKnownGenerators()) {
                if (knownGenerator.name == trimmedValue) {
                    return knownGenerator
                }
            }
            // Runs only after the exact lookup, so "Visual Studio 16 2019" stays VS16 while
            // "Visual Studio 19 2030" becomes OTHER_VS.
            if (VS_VERSION_REGEX.matches(trimmedValue)) {
                return OTHER_VS(trimmedValue)
            }
            // UNKNOWN keeps the untrimmed input, whereas known and OTHER_VS results use the
            // trimmed text.
            return UNKNOWN(value)
        }

        /**
         * Whether the generator has to be specified explicitly; not needed for Unix, MinGW and NMake makefiles.
         */
        @JvmStatic
        fun shouldSpecifyExplicitly(generatorType: CMakeGeneratorType) : Boolean {
            // Returns true for every other type, including UNKNOWN, NONE and OTHER_VS.
            return generatorType != UNIX_MAKEFILES && generatorType != MINGW_MAKEFILES && generatorType != NMAKE_MAKEFILES
        }

        @JvmStatic
        fun isUnixLikeMakefileGenerator(generatorType: CMakeGeneratorType) : Boolean {
            return generatorType == UNIX_MAKEFILES || generatorType == MINGW_MAKEFILES || generatorType == MSYS_MAKEFILES
        }

        @JvmStatic
        fun isMakefileGenerator(generatorType: CMakeGeneratorType) : Boolean {
            // Ninja, Visual Studio, Xcode and Green Hills generators are not makefile generators
            // here.
            return generatorType == UNIX_MAKEFILES || generatorType == MINGW_MAKEFILES || generatorType == NMAKE_MAKEFILES_JOM || generatorType == NMAKE_MAKEFILES || generatorType == BORLAND_MAKEFILES || generatorType == MSYS_MAKEFILES || generatorType == WATCOM_MAKEFILES
        }

        /**
         * Unknown, Watcom, Borland and NMake generators don't support parallel build.
         */
        @JvmStatic
        fun hasParallelBuildSupport(generatorType: CMakeGeneratorType) : Boolean {
            // UNKNOWN is tested by type because each spec creates its own instance; NONE and
            // OTHER_VS pass.
            return (generatorType !is UNKNOWN) && (generatorType != WATCOM_MAKEFILES) && (generatorType != BORLAND_MAKEFILES) && (generatorType != NMAKE_MAKEFILES)
        }

        /**
         * Generators with parallel build support build in parallel by default, except makefile generators other than JOM.
         */
        @JvmStatic
        fun isParallelBuildByDefault(generatorType: CMakeGeneratorType): Boolean {
            if (!hasParallelBuildSupport(generatorType)) return false

            // Example: NINJA gives true, NMAKE_MAKEFILES_JOM gives true, UNIX_MAKEFILES gives
            // false, and NMAKE_MAKEFILES already fails the first check.
            return generatorType == NMAKE_MAKEFILES_JOM || !isMakefileGenerator(generatorType)
        }

        // NINJA_MULTI, Visual Studio, Xcode, Green Hills and NONE are treated as
        // multi-configuration.
        @JvmStatic
        fun isSingleConfigurationGenerator(generator: CMakeGeneratorType): Boolean = generator is UNKNOWN ||
                generator == UNIX_MAKEFILES
                || generator == NINJA
                || generator == MINGW_MAKEFILES
                || generator == NMAKE_MAKEFILES_JOM
                || generator == NMAKE_MAKEFILES
                || generator == BORLAND_MAKEFILES
                || generator == MSYS_MAKEFILES
                || generator == WATCOM_MAKEFILES

        // A null argument returns false.
        @JvmStatic
        fun isNinja(generator: CMakeGeneratorType?): Boolean = generator == NINJA || generator == NINJA_MULTI

        @JvmStatic
        fun isVS(generator: CMakeGeneratorType?): Boolean = generator == VS6
                || generator == VS7
                || generator == VS7NET
                || generator == VS8
                || generator == VS9
                || generator == VS10
                || generator == VS11
                || generator == VS12
                || generator == VS14
                || generator == VS15
                || generator == VS16
                || generator == VS17
                || generator == VS18
                || generator is OTHER_VS
    }

    /**
     * Kotlin objects deserialized through Serializable become new instances, so comparing class
     * and name keeps the == checks in the predicates working for such copies.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CMakeGeneratorType
        return name == other.name
    }

    /**
     * Hashes only the name, which equal instances always share.
     */
    override fun hashCode(): Int = name.hashCode()
}
