/*
 * The app's own React Native packages, which MainApplication adds to the host: each creates its
 * module with the context that the host gives it.
 */
package com.lorvevik.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

open class SingleModulePackage(
    private val createModule: (ReactApplicationContext) -> NativeModule,
) : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(createModule(reactContext))
}

class PipPackage : SingleModulePackage(::PipModule)
class IncomingCallPackage : SingleModulePackage(::IncomingCallModule)
class LocalNotificationPackage : SingleModulePackage(::LocalNotificationModule)
class CallServicePackage : SingleModulePackage(::CallServiceModule)
class ProximityPackage : SingleModulePackage(::ProximityModule)
class AudioGatePackage : SingleModulePackage(::AudioGateModule)
class InAppBrowserPackage : SingleModulePackage(::InAppBrowserModule)
