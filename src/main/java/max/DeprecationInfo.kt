package max

/**
 * Represents information about the deprecation status of a declaration.
 *
 * @property version Version from which this declaration is deprecated.
 * @property kind Kind of this deprecation.
 * @property level Level of this deprecation.
 * @property errorCode error code.
 * @property message message.
 */
class DeprecationInfo(
        val version: Version,
        val kind: MetadataProto.VersionKind,
        val level: DeprecationLevel,
        val errorCode: Int?,
        val message: String?
) {
    /**
     * Null parts are dropped. Version(1, 2) with error code 5 and message "gone" prints "since 1.2
     * <level> error 5: gone". With both null it prints "since 1.2 <level>".
     */
    override fun toString(): String = "since $version $level${
        errorCode?.let { " error $it" } ?: ""
    }${message?.let { ": $it" } ?: ""}"

    /**
     * A version in the form major.minor or major.minor.patch.
     *
     * @property major A major version part of the version string.
     * @property minor A minor version part of the version string.
     * @property patch A patch version part of the version string.
     */
    class Version(
            val major: Int,
            val minor: Int,
            val patch: Int = 0
    ) {
        /**
         * Patch 0 is omitted: Version(1, 4, 0) prints "1.4" and Version(1, 4, 2) prints "1.4.2".
         */
        override fun toString(): String = if (patch == 0) "$major.$minor" else "$major.$minor.$patch"

        override fun equals(other: Any?): Boolean =
                this === other || (other is Version && major == other.major && minor == other.minor && patch == other.patch)

        /**
         * Uses the same three fields as equals. Version(1, 4, 2) hashes to (31 * 1 + 4) * 31 + 2 =
         * 1087.
         */
        override fun hashCode(): Int = (31 * major + minor) * 31 + patch

        companion object {
            /**
             * Matched by value, so any Version(256, 256, 256) equals this one.
             */
            val unknownVersion = Version(256, 256, 256)
        }
    }
}
