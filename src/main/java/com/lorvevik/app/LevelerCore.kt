/*
 * Levels one sender's audio in place, one block per call. Each call measures the block's RMS,
 * updates a noise floor, and during speech steers a smoothed gain toward the target loudness. The
 * gain ramps across the block from its previous value to the new one, and a tanh knee squeezes
 * anything above 0.8. Level, gain, own level, speech time and floor persist between calls, so one
 * instance must be fed one stream's consecutive blocks.
 */
package com.lorvevik.app

import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

/**
 * Per-sender adaptive leveler.
 *
 * During speech it moves the gain toward the level that brings the signal to a
 * target loudness, bounded by a minimum and maximum gain. Speech is detected
 * against a slow adaptive noise floor; outside speech the gain is held.
 * An identity guard limits boosting while the sender's own level is still being
 * learnt and when the signal is well below that level. A soft limiter keeps the
 * output below full scale.
 *
 * strict: raises the identity guard threshold.
 */
class LevelerCore(sampleRate: Int, block: Int, strict: Boolean) {
    private val dt = block.toDouble() / sampleRate

    private val target = 0.08
    private val maxGain = 12.6
    private val minGain = 0.5
    private val floorMin = 0.0008
    private val speechOver = 3.2

    // Time constants
    private val attack = 1.0 - exp(-dt / 0.05)
    /**
     * With dt 0.01 (480 samples at 48000 Hz), attack is about 0.18 and release about 0.01, so the
     * gain falls within a few blocks but rises over about a second.
     */
    private val release = 1.0 - exp(-dt / 1.0)
    private val levelCoef = 1.0 - exp(-dt / 0.2)
    private val floorRise = 1.0 - exp(-dt / 20.0)

    // Identity-safety guard
    private val guardBelow = if (strict) 0.65 else 0.35
    private val unsureMaxGain = 3.2
    private val learnSecs = 2.0
    private val ownRise = 1.0 - exp(-dt / 1.5)
    private val ownFall = 1.0 - exp(-dt / 12.0)


    private var level = 0.0
    private var gain = 1.0
    private var ownLevel = 0.0
    private var speechTime = 0.0
    private var floor = floorMin

    /**
     * n must be from 1 to x.size, because rms divides by n and both loops index x up to n - 1.
     */
    fun process(x: FloatArray, n: Int) {
        // Block loudness (RMS) + adaptive noise floor.
        var sumSq = 0.0
        for (i in 0 until n) { val s = x[i].toDouble(); sumSq += s * s }
        val rms = Math.sqrt(sumSq / n)
        // A quieter block drops the floor at once, but never below floorMin; a louder one raises
        // it slowly and never past twice its value.
        floor = if (rms < floor) max(floorMin, rms)
                else floor + (min(rms, floor * 2.0) - floor) * floorRise
        val isSpeech = rms > max(floorMin * 2.0, floor * speechOver)

        var gTarget = gain
        if (isSpeech) {
            level += (rms - level) * levelCoef
            // Example: level 0.01 with rms 0.1 is lifted to 0.05, so a loud onset is tracked at
            // once.
            if (level < rms * 0.5) level = rms * 0.5

            // Gain that would bring the current level to the target, clamped.
            var gainForNormal = min(maxGain, max(minGain, target / max(level, 1e-6)))

            // Track this sender's own voice level (slow), for the identity guard.
            speechTime += dt
            ownLevel += (level - ownLevel) * (if (level > ownLevel) ownRise else ownFall)

            // Identity guard: cap gain while still learning; don't boost when well below own level.
            if (speechTime < learnSecs) gainForNormal = min(gainForNormal, unsureMaxGain)
            else if (level < ownLevel * guardBelow && gainForNormal > gain) gainForNormal = gain

            // Example: level 0.02 gives 0.08 / 0.02 = 4.0, capped to 3.2 during the first 2 s of
            // speech; after that it is held at the current gain when level is below 0.35 of
            // ownLevel (0.65 when strict).
            gTarget = gainForNormal
        }
        val g0 = gain
        // Decreases use attack and increases use release; outside speech gTarget equals gain, so
        // the gain stays where it is.
        gain += (gTarget - gain) * (if (gTarget < gain) attack else release)

        // Apply gain per-sample (block-interpolated = smooth ramp) + safety limiter:
        // linear to +/-0.8, a smooth knee asymptoting to ±1.0 (no hard edge) above.
        val g1 = gain
        for (i in 0 until n) {
            // (i + 1) / n makes the last sample use exactly g1, so the next block starts where
            // this one ended.
            val sampleGain = g0 + (g1 - g0) * (i + 1) / n // interpolated gain for this sample
            var v = x[i] * sampleGain
            val a = kotlin.math.abs(v)
            // Example: |v| of 1.0 becomes 0.8 + 0.2 × tanh(1) ≈ 0.952, so output stays below ±1.0.
            if (a > 0.8) v = kotlin.math.sign(v) * (0.8 + 0.2 * kotlin.math.tanh((a - 0.8) / 0.2))
            x[i] = v.toFloat()
        }
    }
}
