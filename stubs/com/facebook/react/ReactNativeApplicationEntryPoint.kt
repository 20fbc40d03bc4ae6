/*
 * Stand-in for React Native's entry point. The real one loads the native libraries (SoLoader,
 * Hermes), which cannot run here; the stand-in has nothing to load.
 */
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
    @JvmStatic
    fun loadReactNative(context: Context) {}
}
