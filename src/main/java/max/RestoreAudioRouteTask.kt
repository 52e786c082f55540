package max

import org.koin.core.context.GlobalContext

/**
 * Puts back the audio route a call had before a cell call interrupted it. CallSession posts it with
 * a delay once the interruption is over.
 */
class RestoreAudioRouteTask(private val session: CallSession, private val route: AudioRoute) : Runnable {
    override fun run() {
        LOG.infoAll("Restoring audio route ", route, " for ", session)
        GlobalContext.get().get<AudioRouteManager>().applyAudioRoute(route)
    }

    companion object {
        private val LOG = TaggedLogger(RestoreAudioRouteTask::class.java)
    }
}
