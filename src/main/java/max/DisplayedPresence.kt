package max

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.util.Locale
import org.jivesoftware.smack.packet.Presence

/**
 * All possible presence states of a contact, as presented in the contact list.
 *
 * The order of these presence states is important as the ordinal is used to
 * create a sort key.
 */
enum class DisplayedPresence(
    /**
     * The title string resource for the presence state
     * **/
    val titleRes: Int,
    /**
     * Text resources used to display the presence in the lsm
     */
    val lsmTextRes: Int,
    val lsmNoImTextRes: Int,
    private val iconRes: Int,
    private val callIconRes: Int,
    private val lsmIconRes: Int,
    /**
     * Availability
     */
    val availability: Presence.Type?,
    /**
     * Default label
     */
    val label: String?,
    val wireName: String?,
    val xmppType: Presence.Mode?,
    /** Rank of the state **/
    val rank: Int
) {

    /**
     * The seven-argument constructor repeats titleRes for all three text resources and iconRes for
     * all three icons.
     */
    PRESENCE_UNDEFINED(R.string.im_presence_undefined, R.drawable.none_actionbar,
        null, null, null,
        null, 0),
    PRESENCE_OFFLINE(R.string.im_presence_offline, R.string.im_presence_offline, R.string.im_presence_offline_lsm,
        R.drawable.offline_actionbar, R.drawable.offline_actionbar,
        R.drawable.presence_actionbar_offline_lsm,
        Presence.Type.unavailable, "Unregistered", "unregistered",
        null, 1),
    PRESENCE_ONLINE(R.string.im_presence_online, R.string.im_presence_online_lsm, R.string.im_presence_online_lsm_no_im,
        R.drawable.online_actionbar, R.drawable.available_for_calls_actionbar,
        R.drawable.available_lsm_actionbar,
        Presence.Type.available,null, null, Presence.Mode.available, 3),
    PRESENCE_DND(R.string.im_presence_dnd, R.string.im_presence_dnd, R.string.im_presence_dnd, R.drawable.dnd_actionbar,
        R.drawable.dnd_actionbar, R.drawable.dnd_lsm_actionbar,
        Presence.Type.available, null, null,
        Presence.Mode.dnd, 7),
    PRESENCE_AWAY(R.string.im_presence_away, R.drawable.away_actionbar,
        Presence.Type.available, "Away", "away",
        Presence.Mode.away, 2),
    PRESENCE_ONPHONE(R.string.im_presence_onphone, R.string.im_presence_onphone, R.string.im_presence_onphone,
        R.drawable.otp_actionbar, R.drawable.otp_actionbar,
        R.drawable.phone_lsm_actionbar,
        Presence.Type.available, "On the Phone", "on the phone",
        Presence.Mode.xa, 5),
    PRESENCE_MEETING(R.string.im_presence_meeting, R.drawable.in_a_meeting_actionbar,
        Presence.Type.available, "In a Meeting", "in a meeting",
        Presence.Mode.xa, 4),
    PRESENCE_BUSY(R.string.im_presence_busy, R.drawable.busy_actionbar,
        Presence.Type.available, "Busy", "busy",
        Presence.Mode.xa, 6),

    /**
     * These two states have rank -1, below every listed presence state.
     */
    PRESENCE_NOT_A_BUDDY(R.string.im_presence_onphone, R.drawable.otp_actionbar,
        null, null, null,
        null, -1),
    PRESENCE_GROUP_CONTACT(R.string.im_presence_undefined, R.drawable.none_actionbar,
        null, null, null,
        null, -1);

    /**
     *
     * @param titleRes       the title resource id, used for all text resources
     * @param iconRes        the icon resource id, used for all icon resources
     * @param availability   the XMPP availability equivalent
     * @param label          the default label
     * @param wireName       the name of the status on the wire
     * @param xmppType       the XMPP presence type (e.g. away)
     * @param rank           the rank of the state
     */
    constructor(
        titleRes: Int,
        iconRes: Int,
        availability: Presence.Type?,
        label: String?,
        wireName: String?,
        xmppType: Presence.Mode?,
        rank: Int) : this(titleRes, titleRes, titleRes,
            iconRes, iconRes, iconRes,
            availability, label, wireName,
        xmppType, rank)


    /**
     * Get the icon resource corresponding to that state, for the current
     * bridge type
     * @param type the bridge type of the current view
     * @return the icon resource
     */
    fun getIconRes(type: Int): Int = when (type) {
        // Types 2 and 3 select the call and lsm icons. Any other value gets the default icon.
        2 -> callIconRes
        3 -> lsmIconRes
        else -> iconRes
    }

    /** Returns a sort key built from the ordinal and the bridge type.
     * Smaller keys are higher in the list. */
    fun getSortKey(bridge: Int): Int {
        val bridgeNiceness = when (bridge) {
            2 -> 1
            3 -> 0
            else -> 5
        }
        // The bridge term is always below 10, so states never interleave. PRESENCE_ONLINE (ordinal
        // 2) gives 20 for bridge 3, 21 for bridge 2 and 25 otherwise. Reordering the constants
        // changes the sort order; rank does not affect it.
        return ordinal * 10 + bridgeNiceness
    }

    /** Image level of a presence indicator: the state's position in this list. */
    val level: Int
        get() = ordinal

    /** States with an XMPP availability come from the IM roster, so the contact can chat. */
    fun isImCapable(): Boolean = availability != null

    companion object {
        fun fromPresence(
            avail: Presence.Type?,
            show: Presence.Mode?,
            status: String?
        ): DisplayedPresence {
            return when {
                // Any availability other than available, including null, maps to offline.
                avail != Presence.Type.available -> PRESENCE_OFFLINE

                show == Presence.Mode.away || show == Presence.Mode.xa -> {
                    // A null status reads as empty. Locale.ENGLISH keeps lowercasing independent of
                    // the device locale.
                    val statusLower = status.orEmpty().lowercase(Locale.ENGLISH)
                    when {
                        // Status text is checked before the mode, so mode away with status "Busy"
                        // gives PRESENCE_BUSY. The order matters when a status contains more than
                        // one phrase.
                        statusLower.contains("on the phone") -> PRESENCE_ONPHONE
                        statusLower.contains("in a meeting") -> PRESENCE_MEETING
                        statusLower.contains("away") -> PRESENCE_AWAY
                        statusLower.contains("busy") -> PRESENCE_BUSY
                        show == Presence.Mode.away -> PRESENCE_AWAY
                        // An xa mode whose status mentions "unregistered" is shown as offline
                        // rather than busy.
                        show == Presence.Mode.xa && statusLower.contains("unregistered") -> PRESENCE_OFFLINE
                        show == Presence.Mode.xa -> PRESENCE_BUSY
                        else -> PRESENCE_UNDEFINED
                    }
                }

                // Any other mode, including null, is treated as online.
                show == Presence.Mode.dnd -> PRESENCE_DND

                else -> PRESENCE_ONLINE
            }
        }
    }
}
