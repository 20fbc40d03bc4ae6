/* Stand-in for React Native's default host factory: one host for the application. */
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object DefaultReactHost {
    private var host: ReactHost? = null

    /** Built once for an application context; a new application (a new process) gets its own. */
    @JvmStatic
    fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost {
        val built = host
        if (built != null && built.currentReactContext.baseContext === context) return built
        return ReactHost(context, packageList).also { host = it }
    }
}
