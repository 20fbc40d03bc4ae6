/*
 * Stand-in for LiveKit's React Native SDK: the controller of the capture post-processor. It also
 * does WebRTC's part of the capture path: processCapture is where a captured block enters.
 */
package com.livekit.reactnative.audio.processing

import java.nio.ByteBuffer

class AudioProcessingController {
    @Volatile var capturePostProcessor: AudioProcessorInterface? = null
        set(processor) {
            field = processor
            initializedRate = 0 // a newly set processor is initialised before its first block
        }
    @Volatile var bypassCapturePostProcessing = false
    private var initializedRate = 0
    private var initializedChannels = 0

    /** Hands one full-band block of captured audio to the post-processor, in place. */
    @Synchronized
    fun processCapture(sampleRateHz: Int, numChannels: Int, numFrames: Int, buffer: ByteBuffer) {
        val processor = capturePostProcessor ?: return
        if (bypassCapturePostProcessing || !processor.isEnabled()) return
        if (sampleRateHz != initializedRate || numChannels != initializedChannels) {
            processor.initializeAudioProcessing(sampleRateHz, numChannels)
            initializedRate = sampleRateHz
            initializedChannels = numChannels
        }
        processor.processAudio(1, numFrames, buffer)
    }
}
