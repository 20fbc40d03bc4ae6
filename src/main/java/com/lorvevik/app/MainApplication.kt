/*
 * Starts the app process: it sets up LiveKit's React Native support and then loads React Native.
 * The React host is built lazily from the autolinked packages plus the app's own native modules.
 */
package com.lorvevik.app

import android.app.Application

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.defaults.DefaultReactHost
import com.livekit.reactnative.LiveKitReactNative

class MainApplication : Application(), ReactApplication {
    /**
     * Built once, on first access; the app's packages are added to the autolinked list before the
     * host is created, so their modules are registered in that host.
     */
    override val reactHost: ReactHost by lazy {
        val packages = PackageList(this).getPackages()
        packages.add(PipPackage())
        packages.add(IncomingCallPackage())
        packages.add(LocalNotificationPackage())
        packages.add(CallServicePackage())
        packages.add(ProximityPackage())
        packages.add(AudioGatePackage())
        packages.add(InAppBrowserPackage())
        DefaultReactHost.getDefaultReactHost(applicationContext, packages)
    }

    override fun onCreate() {
        super.onCreate()
        LiveKitReactNative.setup(this)
        ReactNativeApplicationEntryPoint.loadReactNative(this)
    }
}
