/* Stand-in for react-native-webrtc's screen-capture service: a plain service that can be stopped. */
package com.oney.WebRTCModule

import android.app.Service
import android.content.Intent
import android.os.IBinder

class MediaProjectionService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
