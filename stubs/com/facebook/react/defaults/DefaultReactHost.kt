/* Stand-in for React Native's default host factory: one host for the application. */
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object DefaultReactHost {
    private var host: ReactHost? = null
    private var hostContext: Context? = null

    /** Built once for an application context; a new application (a new process) gets its own. */
    @JvmStatic
    fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost {
        if (host == null || hostContext !== context) {
            host = ReactHost(context, packageList)
            hostContext = context
        }
        return host!!
    }
}
