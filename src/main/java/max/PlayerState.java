/*
 * Serializable snapshot of voicemail playback: seek position, duration, whether play was requested
 * and whether a forced seek is needed, with a readable toString.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.Serializable;
import java.util.Map;

public final class PlayerState implements Serializable {
	public boolean requiresForcedSeek;
	public int seekMillis;
	public boolean askedToPlay;
	public int durationMillis;
	/**
	 * Each new state registers itself in the player's shared static map, mapping this instance to
	 * the given player.
	 */
	public PlayerState(VoicemailPlayer player) {
		Intrinsics.checkNotNullParameter(player, "player");
		Map<PlayerState, VoicemailPlayer> map = VoicemailPlayer.playerStateMap;
		Intrinsics.checkNotNullExpressionValue(map, "VoicemailPlayer.playerStateMap");
		map.put(this, player);
	}
	@Override
	public String toString() {
		StringBuilder append = new StringBuilder().append("PlayerState { askedToPlay: ").append(askedToPlay)
		  .append(" seekMillis: ").append(seekMillis)
		  .append(" durationMillis: ").append(durationMillis)
		  .append(" requiresForcedSeek: ");
		return append.append(requiresForcedSeek).append(" }").toString();
	}
}
