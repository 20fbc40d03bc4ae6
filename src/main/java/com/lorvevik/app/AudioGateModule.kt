/*
 * Exposes to JS a switch for the shared CloseTalkProcessor and a query of its trip flag. Turning
 * it on configures the processor, installs it and clears bypass. Turning it off disables the
 * processor and sets bypass but leaves it installed. Results always come back as resolved true or
 * false, never as rejections.
 */
package com.lorvevik.app

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.livekit.reactnative.LiveKitReactNative

/**
 * Attaches the close-talk processor to LiveKit's audio-processing controller
 * as the capture post-processor. Turning it off sets the controller's bypass
 * flag instead of detaching the processor.
 */
class AudioGateModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName() = "AudioGateModule"

    companion object {
        // Created once and reused across calls; configure() switches it.
        val processor = CloseTalkProcessor()
    }

    @ReactMethod
    fun setCloseTalk(on: Boolean, noisyRoom: Boolean, promise: Promise) {
        try {
            // Any throw from here on, including from the controller lookup, resolves false.
            val controller = LiveKitReactNative.audioProcessingController
            if (on) {
                // configure also clears an earlier trip and makes the processor rebuild its cores
                // on the next block.
                processor.configure(true, noisyRoom)
                controller.capturePostProcessor = processor
                controller.bypassCapturePostProcessing = false
            } else {
                // A disabled processor is inert on its own, because isEnabled and processAudio
                // both check the flag.
                processor.configure(false, false)
                controller.bypassCapturePostProcessing = true
            }
            promise.resolve(true)
        } catch (t: Throwable) {
            promise.resolve(false)
        }
    }

    /** True if the close-talk processor has tripped and stopped processing. */
    @ReactMethod
    fun wasTripped(promise: Promise) {
        // Reads the volatile flag set on the audio thread. It is cleared only by a later
        // setCloseTalk call through configure.
        promise.resolve(processor.tripped)
    }

    // No-op stubs expected by the JS event emitter.
    @ReactMethod fun addListener(eventName: String) {}
    @ReactMethod fun removeListeners(count: Int) {}
}
