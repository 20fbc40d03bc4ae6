/* Stand-in for React Native's New Architecture switches. */
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
    val fabricEnabled = true
}
