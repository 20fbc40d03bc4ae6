/*
 * Cleans up mono capture audio in place. processAudio works out 16-bit or float layout from the
 * buffer capacity and copies samples into a float workspace scaled to [-1, 1]. It runs the gate,
 * then the leveler, and writes the result back at the original scale. configure, called from
 * AudioGateModule, sets volatile flags and bumps generation. On the audio thread, a generation
 * that differs from builtGeneration, or a changed block size, rebuilds both cores.
 */
package com.lorvevik.app

import com.livekit.reactnative.audio.processing.AudioProcessorInterface
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Capture post-processor that runs [NearVoiceGateCore] and [LevelerCore] over
 * mono capture blocks while enabled. Any exception, or a live input that keeps
 * coming out silent, trips it so the audio passes through untouched until the
 * next [configure].
 */
class CloseTalkProcessor : AudioProcessorInterface {
    /** When false the entire pipeline is inert and audio passes through. */
    @Volatile private var enabled = false
    /**
     * strict is read only when the cores are built, so a change takes effect at the next rebuild.
     */
    @Volatile private var strict = false   // noisy-room mode for the cores
    @Volatile private var generation = 0 // bumped on configure(); forces rebuild
    @Volatile var tripped = false // set on failure or a stuck gate; stops processing
        private set

    // Rebuilt when the block size changes or configure() bumps the generation.
    private var gate: NearVoiceGateCore? = null
    private var leveler: LevelerCore? = null
    private var blockFrames = 0
    private var sampleRate = 48000
    private var channels = 1
    /**
     * generation starts at 0 and only grows, so -1 never matches and always forces a rebuild.
     */
    private var builtGeneration = -1

    // Mono float workspace, grown to the largest block seen and reused.
    private var scratch = FloatArray(0)

    // Whether 32-bit float capture buffers carry PCM16-range values instead of
    // [-1, 1]; decided once a block peaks above 2. Re-probed after
    // initializeAudioProcessing().
    private var floatScaleKnown = false
    private var floatIsS16 = false

    // Consecutive blocks where a live input came out of the cores silent.
    private var deadBlocks = 0

    /** Sets the mode and clears a previous trip; the cores are rebuilt on the next block. */
    fun configure(on: Boolean, noisyRoom: Boolean) {
        strict = noisyRoom
        enabled = on
        // Clearing the trip here is the only way to resume after one.
        tripped = false
        deadBlocks = 0
        // The new generation no longer matches builtGeneration, so the next block rebuilds the
        // cores with the new strict value.
        generation++
    }

    /** True while enabled and not tripped. */
    override fun isEnabled(): Boolean = enabled && !tripped

    override fun getName(): String = "qs-closetalk"

    override fun initializeAudioProcessing(sampleRateHz: Int, numChannels: Int) {
        // Non-positive rates fall back to 48000.
        sampleRate = if (sampleRateHz > 0) sampleRateHz else 48000
        // Any channel count other than 1 makes processAudio return early.
        channels = numChannels
        builtGeneration = -1 // force a rebuild on the next block
        floatScaleKnown = false
        floatIsS16 = false
    }

    override fun resetAudioProcessing(newRate: Int) {
        sampleRate = if (newRate > 0) newRate else sampleRate
        builtGeneration = -1 // force a rebuild on the next block
    }

    override fun processAudio(numBands: Int, numFrames: Int, buffer: ByteBuffer) {
        try {
            // Inert unless enabled, not tripped and given a mono block.
            if (!enabled || tripped || numBands != 1 || channels != 1 || numFrames <= 0) return

            val capacity = buffer.capacity()
            // 32-bit floats (4 B/frame) or 16-bit PCM (2 B/frame). Other
            // layouts pass through untouched.
            val isFloat32 = capacity == numFrames * 4
            val isS16 = capacity == numFrames * 2
            if (!isFloat32 && !isS16) return

            // The workspace only grows: smaller blocks reuse it, and the loops stop at numFrames.
            if (scratch.size < numFrames) scratch = FloatArray(numFrames)

            // (Re)build the cores for this block size / configuration.
            if (builtGeneration != generation || blockFrames != numFrames) {
                // Blocks are 10 ms, so 100 of them make a second: 48,000 frames per second for
                // 480-frame blocks. The cores take that as their sample rate.
                val framesPerSecond = numFrames * 100
                gate = NearVoiceGateCore(framesPerSecond, numFrames, strict)
                leveler = LevelerCore(framesPerSecond, numFrames, strict)
                blockFrames = numFrames
                builtGeneration = generation
                deadBlocks = 0
            }

            // Absolute-index reads and writes leave the buffer position unchanged. Only the byte
            // order is set, to native.
            buffer.order(ByteOrder.nativeOrder())

            // Factor that brought the buffer's samples to [-1, 1] (1 / 32768 for
            // PCM16-range data); undone when writing back.
            var inputScale = 3.0517578e-05f
            if (isS16) {
                // Example: a sample of -16384 becomes -0.5.
                for (i in 0 until numFrames) scratch[i] = buffer.getShort(i * 2) * 3.0517578e-05f
            } else {
                var floatPeak = 0f
                for (i in 0 until numFrames) {
                    val v = buffer.getFloat(i * 4)
                    scratch[i] = v
                    val abs = Math.abs(v)
                    if (abs > floatPeak) floatPeak = abs
                }
                // Peaks far outside [-1, 1] mean the floats hold PCM16-range values.
                if (!floatScaleKnown && floatPeak > 2f) {
                    floatScaleKnown = true
                    floatIsS16 = true
                }
                if (floatIsS16) {
                    for (i in 0 until numFrames) scratch[i] *= 3.0517578e-05f
                } else {
                    inputScale = 1f
                }
            }

            // Input RMS is measured before processing so it can be compared with the output.
            var frameEnergy = 0.0
            for (i in 0 until numFrames) { val v = scratch[i]; frameEnergy += v.toDouble() * v }
            val frameRms = Math.sqrt(frameEnergy / numFrames)

            gate!!.process(scratch, numFrames)
            leveler!!.process(scratch, numFrames)

            // A live input that keeps coming out silent means the gate is stuck
            // muting: after more than 300 such blocks, trip and leave the audio
            // untouched.
            var outEnergy = 0.0
            for (i in 0 until numFrames) { val v = scratch[i]; outEnergy += v.toDouble() * v }
            val outRms = Math.sqrt(outEnergy / numFrames)
            // Thresholds: input above 0.01 (-40 dBFS) while output is below 1e-5 (-100 dBFS). With
            // 480-frame blocks at 48 kHz, 301 such blocks in a row is about 3 s.
            if (frameRms > 0.010 && outRms < 0.00001) {
                if (++deadBlocks > 300) {
                    tripped = true
                    // Returning before write-back leaves this block exactly as captured.
                    return               // audio passes through untouched
                }
            } else {
                deadBlocks = 0
            }

            if (isS16) {
                for (i in 0 until numFrames) {
                    // Dividing by inputScale multiplies by 32768, then the value is clamped to
                    // short range. Example: 1.0 gives 32768, clamped to 32767.
                    val s = Math.round(Math.max(-32768f, Math.min(32767f, scratch[i] / inputScale))).toShort()
                    buffer.putShort(i * 2, s)
                }
            } else {
                // Floats that were in [-1, 1] are written back unscaled. PCM16-range floats are
                // multiplied by 32768 with no clamping.
                val toFloat = if (floatIsS16) 1f / inputScale else 1f
                for (i in 0 until numFrames) buffer.putFloat(i * 4, scratch[i] * toFloat)
            }
        } catch (t: Throwable) {
            // Any exception stops processing until the next configure().
            tripped = true
        }
    }
}
