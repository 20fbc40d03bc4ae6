/* Stand-in for the list that React Native's autolinking writes at build time: nothing is autolinked. */
package com.facebook.react

import android.app.Application

class PackageList(application: Application) {
    fun getPackages(): ArrayList<ReactPackage> = ArrayList()
}
