/*
 * Builds the JSON body of a MESSAGE_SECURITY service request that changes a password or PIN, and
 * turns the server's error reply into a localized message. A caller first fills the fields through
 * setPasswords or setSecurityInfo, and buildBody then writes one of three JSON shapes from them.
 * setPasswords checks the new value against the ClassOfService length limits and the
 * printable-ASCII range before storing anything. Both setters escape backslashes and quotes on the
 * way in, so buildBody can paste the stored strings straight into the JSON. getErrorMessage reads
 * the field, type and subtype of an error reply and picks a string resource, or returns an empty
 * string when no rule matches.
 */
package max

import android.content.Context
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.json.JSONObject

class ChangePasswordRequest(private val context: AppContext, private val siCos: ClassOfService) :
    VersionedServiceIndication(ServiceRequest.MESSAGE_SECURITY) {

    override fun getVersion():String {
        return "8.0.02"
    }

    /**
     * Checked first by buildBody, so when true the PIN shape is written whatever
     * securityAddressSet holds; only setPasswords changes it.
     */
    var usePin = false

    /**
     * Set to true by setSecurityInfo and to false by setPasswords, so in the non-PIN case the
     * setter called last decides whether the body carries SecurityAddress or Password.
     */
    var securityAddressSet = false

    /**
     * The three string fields are stored already escaped; buildBody adds no escaping, so a value
     * assigned directly must be escaped by the caller.
     */
    var oldPassword = ""

    var newPassword = ""

    var securityAddress = ""

    override fun buildBody(): String {
        val sb = StringBuilder()
        // Example: new "1234" and old "0000" give {"PIN":{"_":"1234"},"OldPIN":{"_":"0000"}}.
        if (usePin) {
            sb.append("{\"PIN\":{\"_\":\"")
            sb.append(newPassword)
            sb.append("\"},")
            sb.append("\"OldPIN\":{\"_\":\"")
            sb.append(oldPassword)
            sb.append("\"}}")
        } else {
            sb.append("{\"OldPassword\":\"")
            sb.append(oldPassword)
            sb.append("\",")
            // Example: old "a" with new "b" gives {"OldPassword":"a","Password":"b"}; after
            // setSecurityInfo the second key is SecurityAddress and no new password is sent.
            if (securityAddressSet) {
                sb.append("\"SecurityAddress\":\"")
                sb.append(securityAddress)
                sb.append("\"}")
            } else {
                sb.append("\"Password\":\"")
                sb.append(newPassword)
                sb.append("\"}")
            }
        }
        val bodyString = sb.toString()
        return bodyString
    }

    /**
     * Leaves usePin and newPassword as they were.
     */
    fun setSecurityInfo(oldPassword: String, securityEmailAddress: String) {
        logger.info("Set password and email string")
        this.oldPassword = escapeJson(oldPassword)
        securityAddress = escapeJson(securityEmailAddress)
        securityAddressSet = true
    }

    @Throws(
        InvalidCharacterException::class,
        PasswordTooLongException::class,
        PasswordTooShortException::class,
        MessageSecurityException::class
    )
    /**
     * The checks run in order: length, character range, then digits-only for a PIN. The fields
     * change only after every check passes, so an exception leaves the earlier values in place.
     * Example: with a minimum PIN length of 4, "12a4" passes the length and range checks but fails
     * the digit check.
     */
    fun setPasswords(oldPassword: String, newPassword: String, usePin: Boolean) {
        val minLength: Int
        val maxLength: Int
        if (usePin) {
            minLength = siCos.MinPINLength
            maxLength = siCos.MaxPINLength
        } else {
            minLength = siCos.MinPasswordLength
            maxLength = siCos.MaxPasswordLength
        }
        if (newPassword.length < minLength) {
            throw PasswordTooShortException(minLength)
        }
        if (newPassword.length > maxLength) {
            throw PasswordTooLongException(maxLength)
        }
        // Only characters from space to tilde pass, so a tab or any non-ASCII letter is rejected.
        if (newPassword.any { it < '\u0020' || it > '\u007E' }) {
            logger.info("password contains a character with ASCII code outside of the range 32-126")
            throw InvalidCharacterException()
        }
        if (usePin && newPassword.any { it.isDigit() == false }) {
            throw MessageSecurityException(context.getString(R.string.ERROR_CHANGE_PASSWORD_NONNUMERIC))
        }
        // Clears any earlier security address so that buildBody writes the Password key.
        securityAddressSet = false
        this.usePin = usePin
        this.oldPassword = escapeJson(oldPassword)
        this.newPassword = escapeJson(newPassword)
    }

    companion object PasswordHelper {
        private val logger = TaggedLogger(ChangePasswordRequest::class.java)

        private fun escapeJson(s: String): String {
            // Backslashes are doubled first so the backslashes added before quotes are not doubled
            // again; a"b\ becomes a\"b\\.
            return s.replace("\\", "\\\\").replace("\"", "\\\"")
        }

        /**
         * Find  error in the MessageSecurity response and return an appropriate error message
         */
        fun getErrorMessage(context: Context, json: JSONObject, classOfService: ClassOfService): String {
            // optString yields an empty string for a missing key, so a reply without field or type
            // falls through to the empty result.
            val field = json.optString("field")
            val type = json.optString("type")
            val subtype = json.optString("subtype")
            if (!field.isEmpty() && !type.isEmpty()) {
                // The checks run top to bottom and the first match wins.
                if ((type == "inconsistentValue") && isOldPasswordField(field)) {
                    return context.getString(R.string.ERROR_CHANGE_PASSWORD_INCONSISTENTOLD)
                }
                if ((type == "invalidValueZeros") && isPasswordField(field)) {
                    return context.getString(R.string.ERROR_CHANGE_PASSWORD_ZEROES)
                }
                if (type == "invalidValue") {
                    // With no subtype, the message depends only on which field was rejected.
                    if (subtype.isEmpty()) {
                        if (isOldPasswordField(field)) {
                            return context.getString(R.string.ERROR_CHANGE_PASSWORD_INVALIDOLD)
                        }
                        if (field == "Password") {
                            return context.getString(R.string.ERROR_CHANGE_PASSWORD_NONALPHA)
                        }
                        if ((field == "PIN") || (field == "PINAsPassword")) {
                            return context.getString(R.string.ERROR_CHANGE_PASSWORD_NONNUMERIC)
                        }
                    } else {
                        if (((subtype == "PasswordMinDigits") || (subtype == "PasswordMinLetters") || (subtype == "PasswordMinSpecChars")) &&
                            isPasswordField(field)
                        ) {
                            // make a string that lists the different types of minimum
                            val minLCount = classOfService.PasswordStrengthMinLetters
                            // Example: minimum letters 2, digits 0, special characters 1 gives the
                            // header line, then the letters line, then a newline and the
                            // special-characters line. If all three minimums are 0, only the
                            // header and its trailing newline are returned.
                            val minDCount = classOfService.PasswordStrengthMinDigits
                            val minSCCount = classOfService.PasswordStrengthMinSpecChars

                            val res = context.resources
                            val str = StringBuilder()
                            str.append(res.getString(R.string.ERROR_CHANGE_PASSWORD_MINS)).append("\n")
                            if (minLCount > 0) {
                                str.append(res.getQuantityString(R.plurals.min_letters, minLCount, minLCount))
                            }
                            if (minDCount > 0) {
                                str.append("\n").append(res.getQuantityString(R.plurals.min_digits, minDCount, minDCount))
                            }
                            if (minSCCount > 0) {
                                str.append("\n").append(res.getQuantityString(R.plurals.min_specialchars, minSCCount, minSCCount))
                            }

                            return str.toString()
                        }
                        if (((subtype == "PasswordContainsTN") || (subtype == "PINContainsTN")) && isPasswordField(field)) {
                            return context.getString(R.string.ERROR_CHANGE_PASSWORD_TELNUM)
                        }
                        if (((subtype == "PasswordNumericSequence") || (subtype == "PINNumericSequence")) && isPasswordField(field)) {
                            return context.getString(R.string.ERROR_CHANGE_PASSWORD_SEQUENCE)
                        }
                        if (((subtype == "PasswordRepeatedCharacter") || (subtype == "PINRepeatedDigit")) && isPasswordField(field)) {
                            // The PIN repetition limit is used for both the password and the PIN
                            // subtype; the quantity picks the plural form and fills the number.
                            val n = classOfService.PINStrengthMaxRepetition
                            return context.resources.getQuantityString(R.plurals.ERROR_CHANGE_PASSWORD_REPEATS, n, n)
                        }
                    }
                }
            }
            // An empty string means the reply matched none of the known cases.
            return ""
        }

        /**
         * Check the field is one of the possible new password fields
         */
        private fun isPasswordField(field: String): Boolean {
            return field == "Password" || field == "PINAsPassword" || field == "PIN"
        }

        /**
         * Check the field is one of the possible old password fields
         */
        private fun isOldPasswordField(field: String): Boolean {
            return field == "OldPassword" || field == "OldPINAsPassword" || field == "OldPIN"
        }
    }
}
