/*
 * Stand-in for React Native's host program (not the real library, whose core is native): what an
 * application that hosts React Native hands to it.
 */
package com.facebook.react

interface ReactApplication {
    /** The old architecture's host; this stand-in runs the new one only. */
    val reactNativeHost: ReactNativeHost
        get() = throw UnsupportedOperationException("ReactNativeHost is not used in the New Architecture")

    val reactHost: ReactHost
}
