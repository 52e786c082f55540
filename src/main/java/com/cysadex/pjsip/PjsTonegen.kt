/*
 * Wraps a native tone generator known by a peer handle and a native handle. The start and stop
 * calls take both handles, and start also takes the tone and flags. The native object is freed
 * when this wrapper is garbage collected.
 */
package com.cysadex.pjsip

import max.TaggedLogger

class PjsTonegen(@JvmField val flags: Int, @JvmField val peerHandle: Long, @JvmField val nativeHandle: Long) {

    companion object {
        @JvmField
        val log = TaggedLogger(PjsTonegen::class.java)

        @JvmStatic external fun nativePjsTonegenCreate(outPeerHandle: LongArray, outNativeHandle: LongArray): Boolean
        @JvmStatic external fun nativePjsTonegenDealloc(nativeHandle: Long)
        @JvmStatic external fun nativePjsTonegenStartTone(tone: Int, peerHandle: Long, nativeHandle: Long, flags: Int)
        @JvmStatic external fun nativePjsTonegenStopTone(peerHandle: Long, nativeHandle: Long)
    }
    @JvmField
    var active = false
    @JvmField
    var owned = false

    init {
        this@PjsTonegen.owned = true
    }

    /**
     * Frees the native object only while owned is true. init sets it, so a caller that clears
     * owned takes over releasing nativeHandle.
     */
    fun finalize() {
        if (this@PjsTonegen.owned) {
            nativePjsTonegenDealloc(this@PjsTonegen.nativeHandle)
        }
    }
}
