/* Stand-in for LiveKit's React Native SDK: an audio processor that WebRTC runs on captured blocks. */
package com.livekit.reactnative.audio.processing

import java.nio.ByteBuffer

interface AudioProcessorInterface {
    fun isEnabled(): Boolean
    fun getName(): String
    fun initializeAudioProcessing(sampleRateHz: Int, numChannels: Int)
    fun resetAudioProcessing(newRate: Int)
    fun processAudio(numBands: Int, numFrames: Int, buffer: ByteBuffer)
}
