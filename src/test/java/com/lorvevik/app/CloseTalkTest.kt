package com.lorvevik.app

import com.livekit.reactnative.LiveKitReactNative
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloseTalkTest {
    private val gate get() = module<AudioGateModule>("AudioGateModule")
    private var frame = 0

    private enum class Layout(val bytes: Int, val scale: Double) { S16(2, 32767.0), FLOAT(4, 1.0), FLOAT_S16(4, 32767.0) }

    /** Loudness in and out, over the last half second. */
    private class Levels(val rmsIn: Double, val rmsOut: Double, val peakOut: Double) {
        val gain get() = rmsOut / rmsIn
    }

    private fun closeTalk(on: Boolean, noisyRoom: Boolean = false) =
        assertEquals(true, resolved { gate.setCloseTalk(on, noisyRoom, it) })

    /**
     * Feeds [seconds] of a syllabic voice at [level] (RMS over a syllable's peak, full scale 1) in
     * 10 ms mono blocks at 48 kHz through LiveKit's capture path.
     */
    private fun speak(level: Double, seconds: Double, layout: Layout = Layout.S16): Levels {
        val buffer = ByteBuffer.allocateDirect(480 * layout.bytes).order(ByteOrder.nativeOrder())
        var inSq = 0.0
        var outSq = 0.0
        var peak = 0.0
        val blocks = (seconds * 100).toInt()
        for (block in 0 until blocks) {
            val measured = block >= blocks - 50
            for (i in 0 until 480) {
                val t = frame++ / 48000.0
                val v = level * Math.sqrt(2.0) * (0.3 + 0.7 * Math.abs(Math.sin(Math.PI * t / 0.3))) * Math.sin(2 * Math.PI * 160 * t)
                if (layout == Layout.S16) buffer.putShort(i * 2, (v * 32767).toInt().toShort())
                else buffer.putFloat(i * 4, (v * layout.scale).toFloat())
                if (measured) inSq += v * v
            }
            LiveKitReactNative.audioProcessingController.processCapture(48000, 1, 480, buffer)
            if (measured) for (i in 0 until 480) {
                val v = (if (layout == Layout.S16) buffer.getShort(i * 2).toDouble() else buffer.getFloat(i * 4).toDouble()) / layout.scale
                outSq += v * v
                peak = Math.max(peak, Math.abs(v))
            }
        }
        return Levels(Math.sqrt(inSq / 24000), Math.sqrt(outSq / 24000), peak)
    }

    /** Whether one loud block of [bytes] (480 frames) comes out of the capture path as it went in. */
    private fun passesUntouched(channels: Int = 1, bytes: Int = 960, readOnly: Boolean = false): Boolean {
        val buffer = ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder())
        for (i in 0 until bytes / 2) buffer.putShort(i * 2, (8000 * Math.sin(i / 5.0)).toInt().toShort())
        val before = ByteArray(bytes).also { buffer.get(0, it) }
        LiveKitReactNative.audioProcessingController.processCapture(
            48000, channels, 480, if (readOnly) buffer.asReadOnlyBuffer() else buffer)
        return (0 until bytes).all { buffer.get(it) == before[it] }
    }

    @Test
    fun nearSpeechIsLevelledBelowFullScaleAndAFarVoiceTurnedDown() {
        closeTalk(true)
        val quiet = speak(0.03, 4.0)
        assertTrue(quiet.rmsOut > 2 * quiet.rmsIn && quiet.rmsOut < 0.1)
        val loud = speak(0.5, 1.0)
        assertTrue(loud.rmsOut < loud.rmsIn && loud.peakOut < 1.0)

        closeTalk(true)
        val own = speak(0.1, 3.0)
        val far = speak(0.01, 1.0)
        assertTrue(far.gain < 0.5 * own.gain)
    }

    @Test
    fun aNoisyRoomTurnsAQuieterVoiceDownFurther() {
        val gains = listOf(false, true).map { noisyRoom ->
            closeTalk(true, noisyRoom)
            speak(0.1, 3.0)
            speak(0.02, 1.0).gain
        }
        assertTrue(gains[1] < 0.7 * gains[0])
    }

    @Test
    fun floatBlocksInEitherScaleAreLevelled() {
        for (layout in listOf(Layout.FLOAT_S16, Layout.FLOAT)) {
            closeTalk(true)
            val quiet = speak(0.03, 3.0, layout)
            assertTrue(layout.name, quiet.rmsOut > 2 * quiet.rmsIn)
        }
    }

    @Test
    fun offOrBlocksItDoesNotHandlePassUntouched() {
        closeTalk(true)
        assertTrue(passesUntouched(channels = 2, bytes = 1920))
        assertTrue(passesUntouched(bytes = 1440))
        assertFalse(passesUntouched())
        closeTalk(false)
        assertTrue(passesUntouched())
    }

    @Test
    fun aFailedBlockTripsItUntilTheNextSetCloseTalk() {
        closeTalk(true)
        passesUntouched(readOnly = true)
        assertEquals(true, resolved { gate.wasTripped(it) })
        assertTrue(passesUntouched())
        closeTalk(true)
        assertEquals(false, resolved { gate.wasTripped(it) })
        assertFalse(passesUntouched())
    }
}
