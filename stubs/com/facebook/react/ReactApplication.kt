/*
 * Stand-in for React Native's host program (not the real library, whose core is native): what an
 * application that hosts React Native hands to it.
 */
package com.facebook.react

interface ReactApplication {
    val reactHost: ReactHost
}
