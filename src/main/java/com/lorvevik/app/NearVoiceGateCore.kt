/*
 * Gates one audio block at a time in place: a fast envelope of the block RMS is compared with a
 * slowly tracked noise floor to detect speech, and speech blocks train a loud own level. Once that
 * level is learned, speech well below it fades the gain toward 0.04. Floor, own level, speech
 * time, hold and gain persist across calls, so blocks must arrive in stream order.
 */
package com.lorvevik.app

import kotlin.math.exp

/**
 * Ambient-relative earpiece gate using *user-calibrated* speech/silence accumulation so it can
 * distinguish the user's voice from any other (far) voice even in the same room.
 */
class NearVoiceGateCore(sampleRate: Int, block: Int, strict: Boolean) {
    /**
     * Seconds per block; for example, 160 samples at 16000 Hz gives 0.01 s, which makes holdBlocks
     * 22.
     */
    private val dt = block.toDouble() / sampleRate

    // ===== TUNABLES =====
    private val ratio = if (strict) 0.40 else 0.28   // level must reach this fraction of the own level
    private val closedGain = 0.04
    private val floorMin = 0.0004
    private val speechOver = 3.2
    private val ownMin = 0.0012
    private val ownOverFloor = 8.0
    private val floorCap = 0.03
    private val learnSecs = 2.0

    // Hold time of 0.22 s expressed in blocks
    private val holdBlocks = Math.round(0.22 / dt).toInt()
    private val aEnv = 1 - exp(-dt / 0.006)
    private val rEnv = 1 - exp(-dt / 0.060)
    private val aOwn = 1 - exp(-dt / 1.5)
    private val rOwn = 1 - exp(-dt / 20.0)
    private val rOwnSpeech = 1 - exp(-dt / 12.0)
    private val aFloor = 1 - exp(-dt / 60.0)
    private val aAtk = 1 - exp(-dt / 0.008)
    private val rRel = 1 - exp(-dt / 0.180)

    private var env = 0.0
    private var floor = floorMin
    private var own = 0.0
    private var speechTime = 0.0
    private var hold = 0
    private var gain = 1.0

    fun getOwn(): Double = own

    fun process(x: FloatArray, n: Int) {
        var sq = 0.0
        for (i in 0 until n) { val v = x[i].toDouble(); sq += v * v }
        val rms = kotlin.math.sqrt(sq / n)

        env += (rms - env) * (if (rms > env) aEnv else rEnv)
        // The floor snaps down to any quieter block but rises only slowly, toward at most double
        // its current value per step.
        floor = if (rms < floor) kotlin.math.max(floorMin, rms)
        else floor + (kotlin.math.min(rms, floor * 2.0) - floor) * aFloor
        // Once an own level exists, the floor is capped at 3% of it, so sustained speech cannot
        // lift the floor until it hides the user.
        if (own > 0) floor = kotlin.math.min(floor, kotlin.math.max(floorMin, own * floorCap))

        val active = env > kotlin.math.max(floorMin * 2.0, floor * speechOver)
        if (active) {
            speechTime += dt
            // Own rises quickly toward louder speech, follows moderately quieter speech slowly,
            // and barely moves for speech under half its level.
            if (env > own) own += (env - own) * aOwn
            else if (env >= 0.5 * own) own += (env - own) * rOwnSpeech
            else own += (env - own) * rOwn * 0.05
        } else {
            own *= (1 - rOwn * 0.01)
        }

        // Training needs 2 s of accumulated active time and an own level at least 8 times the
        // floor.
        val trained = active && speechTime >= learnSecs && own >= kotlin.math.max(ownMin, floor * ownOverFloor)
        val userLevel = env >= own * ratio
        // Only trained speech below the user's level closes the gate
        val qualify = !trained || userLevel
        if (qualify) hold = holdBlocks else if (hold > 0) hold--

        val open = qualify || hold > 0
        val target = if (open) 1.0 else closedGain
        val a0 = gain
        gain = a0 + (target - a0) * (if (target > a0) aAtk else rRel)
        val a1 = gain
        // Gain ramps linearly across the block from the previous value to the new one, and the
        // last sample gets exactly a1, which avoids a step at block edges.
        for (i in 0 until n) x[i] = (x[i] * ((a1 - a0) * (i + 1) / n + a0)).toFloat()
    }
}
