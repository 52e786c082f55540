package com.cysadex.pjsip

import max.TaggedLogger

class PjsTonegen private constructor(private val flags: Int, private val peerHandle: Long, private val nativeHandle: Long) {

    companion object {
        private val log = TaggedLogger(PjsTonegen::class.java)

        @JvmStatic external fun nativePjsTonegenCreate(outPeerHandle: LongArray, outNativeHandle: LongArray): Boolean
        @JvmStatic external fun nativePjsTonegenDealloc(nativeHandle: Long)
        @JvmStatic external fun nativePjsTonegenStartTone(tone: Int, peerHandle: Long, nativeHandle: Long, flags: Int)
        @JvmStatic external fun nativePjsTonegenStopTone(peerHandle: Long, nativeHandle: Long)
    }
    private var active = false
    private var owned = false

    init {
        this@PjsTonegen.owned = true
    }

    /**
     * Runs at collection and frees the native tone generator only while owned is set; init always
     * sets it, so every instance frees its handle once.
     */
    fun finalize() {
        if (this@PjsTonegen.owned) {
            nativePjsTonegenDealloc(this@PjsTonegen.nativeHandle)
        }
    }
}
