package max

import android.telephony.PhoneNumberUtils
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType
import java.util.regex.Pattern

/**
 * Class containing functions to transform <b>on-hook</b> phone numbers in EAS internal formats into the telephone
 * formats required in various contexts.
 */
@Suppress("TooManyFunctions")
class PhoneNumberFormatter {
    /**
     * Kept internal and separate from the enum's own instance, which the enum constants use
     * instead.
     */
    @JvmField internal val phoneNumberUtil: PhoneNumberUtil =
        PhoneNumberUtil.getInstance()
    /**
     * Read once here; refreshRegionCode re-reads it from the account settings, with "US" when the
     * setting is absent.
     */
    private var regionCode = AccountTypes.getString(
        "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RegionCode", "US"
    )
    /**
     * Display strings keyed by the raw input. They depend on regionCode, so refreshRegionCode
     * swaps in an empty map when the region changes.
     */
    private var displayCache = hashMapOf<String, String>()

    /**
     * Get number in full international format.
     *
     * @param phoneNumberString  the on-hook number to be translated.
     * @param easRegionOverride  a number of at least 10 digits from which a 7-digit US number takes its
     * area code; may be null.
     *
     * @return the on-hook phone number in full international format.
     */
    fun formatE164Default(
        phoneNumberString: String,
        easRegionOverride: String? = null
    ): String? {
        return formatWith(
            phoneNumberString,
            PhoneFormat.E164,
            easRegionOverride
        )
    }

    /** The number formatted for display. */
    fun format(phoneNumberString: String?): String? = formatForDisplay(phoneNumberString)

    /**
     * Get number in a format suited for display.
     *
     * @param phoneNumberString  the on-hook number to be translated.
     *
     * @return the phone number formatted for display, or null if no number was given.
     */
    fun formatForDisplay(phoneNumberString: String?): String? {
        if (phoneNumberString == null) {
            return null
        }
        // Lookup and insert happen under one lock, so concurrent callers see each entry's full
        // value.
        synchronized(this) {
            var formatted = displayCache[phoneNumberString]
            if (formatted == null) {
                formatted =
                    formatWith(
                        phoneNumberString,
                        PhoneFormat.DISPLAY,
                        null
                    )
                // Cannot be null: formatWith returns non-null for non-null input. Empty input is
                // cached as "".
                displayCache[phoneNumberString] = formatted!!
            }
            return formatted
        }
    }

    /**
     * Get number in a format suited to the fragment used for editing a call record
     * in the recents list.
     *
     * @param phoneNumberString:  the on-hook number to be translated.
     *
     * @return the on-hook phone number with any prefix and '-' separators removed.
     */
    fun formatForEdit(phoneNumberString: String?): String? {
        return formatWith(
            phoneNumberString,
            PhoneFormat.EDIT,
            null
        )
    }

    /**
     * Get number in a format suited to a contact.
     *
     * @param phoneNumberString:  the on-hook number to be translated.
     *
     * @return the on-hook phone number with any prefix and '-' separators removed.
     */
    fun formatForContact(phoneNumberString: String?): String? {
        return formatWith(
            phoneNumberString,
            PhoneFormat.COMMPORTAL_CONTACT,
            null
        )
    }

    /**
     * Get number in full international format using the default
     * region. See formatE164Default for full comments.
     */
    fun formatE164(phoneNumberString: String): String? {
        return formatWith(
            phoneNumberString,
            PhoneFormat.E164,
            null
        )
    }

    /**
     * Shared path for every public format call. Null or empty input is returned as is. Input whose
     * first character is '#' or '*' skips libphonenumber entirely.
     */
    fun formatWith(
        phoneNumberString: String?,
        style: PhoneFormat,
        easRegionOverride: String?
    ): String? {
        // Ensure that on-hook dialing prefixes are untouched
        var formatted = phoneNumberString
        if (!phoneNumberString.isNullOrEmpty()) {
            val firstChar = phoneNumberString[0].toString()
            // Service codes such as "*123#" must keep their symbols. extractNetworkPortion keeps
            // dialable characters up to the first pause or wait, and the post-dial part is added
            // back unchanged.
            if (DIALING_PREFIXES.contains(firstChar)) {
                val postDigits = PhoneNumberUtils.extractPostDialPortion(phoneNumberString)
                formatted = PhoneNumberUtils.extractNetworkPortion(phoneNumberString)
                if (!postDigits.isEmpty()) formatted = formatted + postDigits
            } else {
                formatted = style.format(phoneNumberString, regionCode, easRegionOverride)
            }
        }
        return formatted
    }

    /**
     * Get the numbers alone, with no prefix or formatting.
     *
     * @param phoneNumberString:  the on-hook number to be translated.
     *
     * @return the on-hook phone number with any prefix and '-' separators removed.
     */
    fun formatNationalSignificant(phoneNumberString: String): String? {
        return formatWith(
            phoneNumberString,
            PhoneFormat.NATIONAL_SIGNIFICANT_DIGITS,
            null
        )
    }

    /**
     * Input of 7 characters or fewer, or input that fails to parse, comes back unchanged.
     */
    @Suppress("MagicNumber")
    fun toDialableNumber(number: String): String {
        var formatted = number
        if (formatted.length > 7) {
            try {
                val parsed = phoneNumberUtil.parse(formatted, regionCode)
                // A number invalid in the current region is retried with '+' in front, since it
                // may already start with a country code. It is only rewritten, to E.164, if that
                // retry is valid.
                if (!phoneNumberUtil.isValidNumber(parsed)) {
                    val updated = "+" + formatted
                    val parsedWithPlus = phoneNumberUtil.parse(updated, regionCode)
                    if (phoneNumberUtil.isValidNumber(parsedWithPlus)) {
                        PrivacyHasher.hashWithSalt(number)
                        PrivacyHasher.hashWithSalt(updated)
                        formatted =
                            phoneNumberUtil.format(parsedWithPlus, PhoneNumberUtil.PhoneNumberFormat.E164)
                    }
                }
            } catch (e: NumberParseException) {
                LOG.warn("Unable to parse number " + formatted + " for region " + regionCode)
            }
        }
        return formatted
    }

    /** Reset any data stored about the region code we format phone numbers for */
    fun refreshRegionCode() {
        val newRegionCode = AccountTypes.getString(
            "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RegionCode", "US"
        )
        // Only a real change clears the display cache, which holds strings formatted for the old
        // region.
        if (newRegionCode != regionCode) {
            LOG.info("New region code: " + regionCode + " -> " + newRegionCode)
            synchronized(this) {
                displayCache = hashMapOf()
                regionCode = newRegionCode
            }
        }
    }

    /**
     * Styles in which phone numbers can be formatted.
     */
    enum class PhoneFormat {
        /**
         * Result is digits only. A number whose country code belongs to another region gets the
         * out-of-country form, so the dialling prefix digits stay. Otherwise the national form is
         * used.
         */
        COMMPORTAL_CONTACT {
            override fun format(
                number: String,
                easRegion: String,
                easRegionOverride: String?
            ): String {
                var formatted: String
                try {
                    val parsed = phoneNumberUtil.parse(number, easRegion)
                    // Clear the leading-zero flag and the raw input so that they do not affect the formatting
                    parsed.setItalianLeadingZero(false)
                    parsed.setRawInput("")
                    // getRegionCodeForCountryCode gives the main region of a shared code, "US" for
                    // 1. With region "CA", a +1 number is therefore handled as roaming.
                    formatted = if (phoneNumberUtil.getRegionCodeForCountryCode(parsed.countryCode) != easRegion) {
                        // Force display in International format for roaming.
                        PhoneNumberUtil.normalizeDigitsOnly(
                            phoneNumberUtil.formatOutOfCountryCallingNumber(
                                parsed,
                                easRegion
                            )
                        )
                    } else {
                        // Show local format when not roaming
                        PhoneNumberUtil.normalizeDigitsOnly(
                            phoneNumberUtil.format(
                                parsed,
                                PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                            )
                        )
                    }
                } catch (ignore: NumberParseException) {
                    // Unparseable input keeps only its digits, so any '+' is lost.
                    formatted = removeNonDigits(number)
                    PrivacyHasher.hashWithSalt(formatted)
                }

                return formatted
            }
        },
        /**
         * Numbers outside region "MX" are formatted only when their type is known. They use
         * international form for another region's country code and national form otherwise. Parse
         * failures return the input as is.
         */
        DISPLAY {
            override fun format(
                number: String,
                easRegion: String,
                easRegionOverride: String?
            ): String {
                var formatted: String
                val unknownType =
                    PhoneNumberType.UNKNOWN
                try {
                    val parsed = phoneNumberUtil.parse(number, easRegion)
                    val numberType = phoneNumberUtil.getNumberType(parsed)

                    if ("MX" != easRegion) {
                        // Mexican numbers are always kept exactly as they were entered, as are other numbers
                        // of unknown type.
                        formatted = if (numberType != unknownType) {
                            if (phoneNumberUtil.getRegionCodeForCountryCode(parsed.countryCode) != easRegion) {
                                // Force display in International format for roaming.
                                phoneNumberUtil.format(
                                    parsed,
                                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                                )
                            } else phoneNumberUtil.format(
                                parsed,
                                PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                            )
                        } else {
                            PrivacyHasher.hashWithSalt(number)
                            number
                        }
                    } else {
                        formatted = number
                    }

                } catch (ignore: NumberParseException) {
                    PrivacyHasher.hashWithSalt(number)
                    formatted = number
                }

                return formatted
            }
        },
        /**
         * Only valid numbers longer than 7 characters are converted to E.164. Everything else is
         * returned as given, or with a prepended area code.
         */
        E164 {
            @Suppress("MagicNumber")
            override fun format(
                number: String,
                easRegion: String,
                easRegionOverride: String?
            ): String {
                var formatted = number
                // A 7-digit US number takes its area code from the given number of at least 10 digits
                if (formatted.length == 7 && "US" == easRegion && easRegionOverride != null && easRegionOverride.length >= 10
                ) {
                    // Uses characters 10 to 8 from the end of the override. For example
                    // "+14155550100" (length 12) gives substring(2, 5) = "415", and "5551234"
                    // becomes "4155551234". A leading country code or '+' on the override is
                    // ignored.
                    val areaCode =
                        easRegionOverride.substring(easRegionOverride.length - 10, easRegionOverride.length - 7)
                    formatted = areaCode + formatted
                }
                // Numbers of 7 characters or fewer are not parsed, so a 7-digit number without an
                // area code stays as it is.
                if (formatted.length > 7) {
                    try {
                        val parsed = phoneNumberUtil.parse(formatted, easRegion)
                        if (phoneNumberUtil.isValidNumber(parsed)) {
                            formatted = phoneNumberUtil.format(
                                parsed,
                                PhoneNumberUtil.PhoneNumberFormat.E164
                            )
                        } else {
                            PrivacyHasher.hashWithSalt(formatted)
                        }
                    } catch (e: NumberParseException) {
                        LOG.info("Unable to convert " + formatted)
                    }
                }
                return formatted
            }
        },
        /**
         * Invalid or unparseable numbers keep only their digits. Another region's country code
         * gives E.164 with '+'. Numbers of the same region give national digits only.
         */
        EDIT {
            override fun format(
                number: String,
                easRegion: String,
                easRegionOverride: String?
            ): String {
                var formatted: String
                try {
                    val parsed = phoneNumberUtil.parse(number, easRegion)
                    if (!phoneNumberUtil.isValidNumber(parsed)) {
                        formatted = removeNonDigits(number)
                    } else if (phoneNumberUtil.getRegionCodeForCountryCode(
                            parsed.countryCode
                        ) != easRegion
                    ) {
                        // Format numbers in another country code in E164
                        formatted = phoneNumberUtil.format(
                            parsed,
                            PhoneNumberUtil.PhoneNumberFormat.E164
                        )
                    } else {
                        // Show local format when not roaming
                        formatted = PhoneNumberUtil.normalizeDigitsOnly(
                            phoneNumberUtil.format(
                                parsed,
                                PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                            )
                        )
                    }
                } catch (ignore: NumberParseException) {
                    formatted = removeNonDigits(number)
                    PrivacyHasher.hashWithSalt(formatted)
                }
                return formatted
            }
        },
        /**
         * No country code and no national trunk prefix. Unparseable input falls back to its digits
         * only.
         */
        NATIONAL_SIGNIFICANT_DIGITS {
            override fun format(
                number: String,
                easRegion: String,
                easRegionOverride: String?
            ): String {
                var formatted: String
                try {
                    formatted = phoneNumberUtil.getNationalSignificantNumber(
                        phoneNumberUtil.parse(number, easRegion)
                    )
                } catch (ignore: NumberParseException) {
                    formatted = removeNonDigits(number)
                    PrivacyHasher.hashWithSalt(formatted)
                }
                return formatted
            }
        },
        NATIONAL {
            override fun format(
                number: String,
                easRegion: String,
                easRegionOverride: String?
            ): String {
                var formatted: String
                try {
                    formatted = phoneNumberUtil.format(
                        phoneNumberUtil.parse(number, easRegion),
                        PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                    )
                    formatted = PhoneNumberUtils.normalizeNumber(formatted)
                } catch (ignore: NumberParseException) {
                    formatted = removeNonDigits(number)
                    PrivacyHasher.hashWithSalt(formatted)
                }
                return formatted
            }
        };

        abstract fun format(
            number: String,
            easRegion: String,
            easRegionOverride: String?
        ): String

        /**
         * An enum nested in a class cannot reach the outer instance's members, so the constants
         * share this instance instead.
         */
        companion object {
            private val phoneNumberUtil: PhoneNumberUtil =
                PhoneNumberUtil.getInstance()
        }
    }

    companion object {
        private val LOG =
            TaggedLogger(PhoneNumberFormatter::class.java)
        /**
         * Only the first character is checked against these.
         */
        private val DIALING_PREFIXES = arrayOf("#", "*")
        /**
         * Keeps digits and '+'. For example "+1 (415) 555-0100" gives "+14155550100", while
         * removeNonDigits gives "14155550100".
         */
        fun removeNonDialChars(phoneNumberString: String): String {
            val nonDialPattern = Pattern.compile("[^0-9+]+")
            return nonDialPattern.matcher(phoneNumberString).replaceAll("")
        }

        fun removeNonDigits(phoneNumberString: String): String {
            val nonDigitPattern = Pattern.compile("[^0-9]+")
            return nonDigitPattern.matcher(phoneNumberString).replaceAll("")
        }
    }
}
