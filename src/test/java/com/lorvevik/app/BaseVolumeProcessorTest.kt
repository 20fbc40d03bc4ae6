package com.lorvevik.app

import com.livekit.reactnative.audio.processing.BaseVolumeProcessor
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Test

class BaseVolumeProcessorTest {
    /** Stands in for the library that feeds the sink. */
    private class Meter : BaseVolumeProcessor() {
        var volume = -1.0
        override fun onVolumeCalculated(volume: Double) { this.volume = volume }
    }

    private fun volumeOf(bits: Int, fill: (ByteBuffer) -> Unit): Double {
        val buffer = ByteBuffer.allocate(480 * bits / 8)
        repeat(480) { fill(buffer) }
        buffer.position(7)
        val meter = Meter()
        meter.onData(buffer, bits, 48000, 1, 480, 0L)
        assertEquals(7, buffer.position())
        return meter.volume
    }

    @Test
    fun blocksOfEachWidthGiveTheirLoudness() {
        assertEquals(0.5, volumeOf(16) { it.putShort(16384) }, 0.001)
        assertEquals(0.5, volumeOf(8) { it.put(64) }, 0.01)
        assertEquals(0.25, volumeOf(32) { it.putInt(Int.MAX_VALUE / 4) }, 0.001)
    }

    @Test(expected = IllegalArgumentException::class)
    fun anotherSampleWidthIsRefused() {
        volumeOf(24) { it.put(ByteArray(3)) }
    }
}
