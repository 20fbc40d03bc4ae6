/*
 * Computes a 0-to-1 loudness figure for each audio block this sink receives and hands it to the
 * subclass through onVolumeCalculated. Samples are read as signed integers of 1, 2 or 4 bytes,
 * then squared and summed. Their root mean square is divided by the largest positive value of that
 * width.
 */
package com.livekit.reactnative.audio.processing

import java.nio.ByteBuffer
import kotlin.math.round
import kotlin.math.sqrt
import livekit.org.webrtc.AudioTrackSink

abstract class BaseVolumeProcessor : AudioTrackSink {

    abstract fun onVolumeCalculated(volume: Double)

    override fun onData(
        audioData: ByteBuffer,
        bitsPerSample: Int,
        sampleRate: Int,
        numberOfChannels: Int,
        numberOfFrames: Int,
        absoluteCaptureTimestampMs: Long
    ) {
        // The caller's position is kept so that it can be restored once reading is done.
        val callerPosition = audioData.position()
        audioData.position(0)
        val bytesPerSample = bitsPerSample / 8
        var sum = 0.0

        (0 until numberOfFrames).forEach {
            val sample = when (bytesPerSample) {
                1 -> audioData.get().toInt()
                2 -> audioData.short.toInt()
                4 -> audioData.int
                else -> throw IllegalArgumentException()
            }
            // The squares are summed as Double, so that loud 32-bit blocks cannot overflow.
            sum += sample.toDouble() * sample
        }

        val rms = sqrt(sum / numberOfFrames)
        val max = when (bytesPerSample) {
            1 -> Byte.MAX_VALUE.toDouble()
            2 -> Short.MAX_VALUE.toDouble()
            4 -> Int.MAX_VALUE.toDouble()
            else -> throw IllegalArgumentException()
        }

        // Example: a 16-bit block held at 16384 gives rms 16384 and volume 16384 / 32767, about
        // 0.5.
        val volume = round(rms) / max
        audioData.position(callerPosition)
        onVolumeCalculated(volume)
    }
}
