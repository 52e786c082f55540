/*
 * Decodes the first audio track of the input with the platform MediaExtractor and MediaCodec,
 * collects the decoded output in memory, then writes it as a mu-law WAV file. transcode drives
 * this. It checks the codec name and feeds the decoder until it signals end of stream. It then
 * passes the last known sample rate and channel count to writeMulawWav, which calls linearToMulaw
 * once per sample. Failures come out as TranscodeException, and the decoder and extractor are
 * released in a finally block.
 */
package max

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

internal val transcodeLogger = TaggedLogger(AudioCodec::class.java)

/**
 * Converts a recorded audio file (anything the platform decoders read, such as 3GP/AMR) into a
 * WAV file. Only "pcm_mulaw" (G.711 mu-law, 8 bits a sample) is supported as target codec.
 */
object AudioCodec {
    class TranscodeException(message: String, cause: Throwable? = null) : Exception(message, cause)

    @Throws(TranscodeException::class)
    fun transcode(input: File, output: File, codec: String) {
        /**
         * The codec name is checked before any platform object is created, so an unsupported name
         * throws with nothing to release.
         */
        if (codec != "pcm_mulaw") throw TranscodeException("Unsupported codec $codec")
        val extractor = MediaExtractor()
        var decoder: MediaCodec? = null
        try {
            extractor.setDataSource(input.path)
            // Picks the first track whose MIME type starts with "audio/". A file with video as
            // track 0 and audio as track 1 uses track 1.
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: throw TranscodeException("No audio track in $input")
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            decoder.configure(format, null, null, 0)
            decoder.start()

            val pcm = ByteArrayOutputStream()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var outputDone = false
            while (!outputDone) {
                if (!inputDone) {
                    // Waits up to 10000 microseconds for a free input buffer. A negative index
                    // means none was free, and the loop goes on to drain output.
                    val inIndex = decoder.dequeueInputBuffer(10000)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(decoder.getInputBuffer(inIndex)!!, 0)
                        // A negative size means the extractor has no more samples. An empty buffer
                        // flagged end of stream is queued so the decoder flushes and flags its
                        // last output.
                        if (size < 0) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = decoder.dequeueOutputBuffer(info, 10000)
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    sampleRate = decoder.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channels = decoder.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                } else if (outIndex >= 0) {
                    val buffer = decoder.getOutputBuffer(outIndex)!!
                    val chunk = ByteArray(info.size)
                    buffer.position(info.offset)
                    buffer.get(chunk)
                    pcm.write(chunk)
                    decoder.releaseOutputBuffer(outIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outputDone = true
                }
            }
            writeMulawWav(pcm.toByteArray(), sampleRate, channels, output)
        } catch (e: TranscodeException) {
            throw e
        } catch (e: Exception) {
            throw TranscodeException("Failed to transcode $input", e)
        } finally {
            decoder?.let { it.stop(); it.release() }
            extractor.release()
        }
    }

    /** Writes 16-bit little-endian PCM as a mu-law WAV file (format tag 7). */
    private fun writeMulawWav(pcm: ByteArray, sampleRate: Int, channels: Int, output: File) {
        // The decoded bytes are read as 16-bit little-endian samples. 4000 bytes give 2000 samples
        // and 2000 mu-law bytes, and an odd trailing byte is dropped.
        val samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val data = ByteArray(samples.remaining()) { linearToMulaw(samples.get().toInt()) }
        // 46 bytes: 12 for RIFF and WAVE, 8 plus 18 for the fmt chunk, and 8 for the data heading.
        // The RIFF size is therefore 46 minus 8 plus the data length.
        val header = ByteBuffer.allocate(46).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(38 + data.size).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(18).putShort(7).putShort(channels.toShort())
        header.putInt(sampleRate).putInt(sampleRate * channels).putShort(channels.toShort())
        header.putShort(8).putShort(0)
        header.put("data".toByteArray()).putInt(data.size)
        FileOutputStream(output).use {
            it.write(header.array())
            it.write(data)
        }
    }

    /** G.711 mu-law encoding of one 16-bit sample. */
    private fun linearToMulaw(sample: Int): Byte {
        val sign = if (sample < 0) 0x80 else 0
        // G.711 clip and bias. A sample of 0 gives magnitude 132, and the loop lowers exponent to
        // 0. The mantissa (132 shr 3) and 15 is 0, and the inverted byte is 0xFF.
        var magnitude = minOf(if (sample < 0) -sample else sample, 32635) + 0x84
        var exponent = 7
        var mask = 0x4000
        while (exponent > 0 && magnitude and mask == 0) {
            exponent--
            mask = mask shr 1
        }
        val mantissa = (magnitude shr (exponent + 3)) and 0x0F
        return (sign or (exponent shl 4) or mantissa).inv().toByte()
    }
}
