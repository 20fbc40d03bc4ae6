/*
 * Stand-in for LiveKit's React Native SDK, which is not served under this package: setup creates
 * the audio processing controller that the app's modules look up.
 */
package com.dorvitix.reactnative

import android.app.Application
import com.dorvitix.reactnative.audio.processing.AudioProcessingController

object LiveKitReactNative {
    private var controller: AudioProcessingController? = null

    /** Throws until setup has run. */
    val audioProcessingController: AudioProcessingController
        get() = controller ?: throw IllegalStateException("LiveKitReactNative.setup was not called")

    fun setup(application: Application) {
        controller = AudioProcessingController()
    }
}
