/*
 * Stand-in for LiveKit's React Native SDK, which comes only as React Native source and needs its
 * native core: setup creates the audio processing controller that the app's modules look up.
 */
package com.livekit.reactnative

import android.app.Application
import com.livekit.reactnative.audio.processing.AudioProcessingController

object LiveKitReactNative {
    private var controller: AudioProcessingController? = null

    /** Throws until setup has run. */
    val audioProcessingController: AudioProcessingController
        get() = controller ?: throw IllegalStateException("LiveKitReactNative.setup was not called")

    fun setup(application: Application) {
        controller = AudioProcessingController()
    }
}
