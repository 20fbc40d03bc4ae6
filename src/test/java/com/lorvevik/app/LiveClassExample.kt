/*
 * The README's start: launches the app under Robolectric as Android would and, in place of the JS
 * side, calls the modules of the app's own ReactHost and prints what comes back.
 * Run: mvn -B test -Dtest=LiveClassExample
 */
package com.lorvevik.app

import android.app.Notification
import com.facebook.react.bridge.Promise
import com.livekit.reactnative.LiveKitReactNative
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveClassExample {
    @Test
    fun run() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        println("app: ${app.javaClass.simpleName}; current activity: ${host.currentReactContext.currentActivity?.javaClass?.simpleName}")
        val answer = Promise { println("  promise resolved: $it") }

        println("IncomingCallModule.showIncomingCall(\"Amina Yusuf\", \"video\", ...)")
        module<IncomingCallModule>("IncomingCallModule")
            .showIncomingCall("Amina Yusuf", "video", "class-7b", 42.0, "teacher", 7.0, null)
        val posted = notifications.allNotifications.single()
        println("  notification: ${posted.extras.getString(Notification.EXTRA_TITLE)} / " +
            "${posted.extras.getString(Notification.EXTRA_TEXT)} on ${posted.channelId}")
        val call = Robolectric.buildActivity(IncomingCallActivity::class.java, shadowOf(posted.fullScreenIntent).savedIntent)
            .setup().get()
        press(call, "Accept")
        println("pressed Accept; notifications left: ${notifications.size()}")
        main.newIntent(shadowOf(call).nextStartedActivity)
        host.currentReactContext.emittedEvents.forEach { println("  event ${it.key}: ${it.value}") }

        println("AudioGateModule.setCloseTalk(true, false)")
        val gate = module<AudioGateModule>("AudioGateModule")
        gate.setCloseTalk(true, false, answer)
        val buffer = ByteBuffer.allocateDirect(960).order(ByteOrder.nativeOrder())
        for (block in 0 until 100) {
            var inSq = 0.0
            for (i in 0 until 480) {
                val t = (block * 480 + i) / 48000.0
                // A voiced vowel at 140 Hz with harmonics, in syllables of 0.25 s.
                val syllable = Math.sin(Math.PI * (t % 0.25) / 0.25)
                val v = 6000 * syllable * (Math.sin(2 * Math.PI * 140 * t) + 0.5 * Math.sin(2 * Math.PI * 280 * t))
                buffer.putShort(i * 2, v.toInt().toShort())
                inSq += v * v
            }
            LiveKitReactNative.audioProcessingController.processCapture(48000, 1, 480, buffer)
            var outSq = 0.0
            for (i in 0 until 480) { val v = buffer.getShort(i * 2).toDouble(); outSq += v * v }
            if (block % 10 == 9) {
                println("  %4d ms: level in %.4f, out %.4f".format((block + 1) * 10,
                    Math.sqrt(inSq / 480) / 32768, Math.sqrt(outSq / 480) / 32768))
            }
        }
        println("AudioGateModule.wasTripped()")
        gate.wasTripped(answer)
    }
}
