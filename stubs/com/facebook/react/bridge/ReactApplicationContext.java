/*
 * Stand-in for React Native's application context: the app's context, the current activity, and
 * the events emitted to JS, kept in order for the JS side (example, tests) to read.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
  private final List<Map.Entry<String, Object>> emittedEvents = new CopyOnWriteArrayList<>();
  private final RCTDeviceEventEmitter emitter =
      (eventName, data) -> emittedEvents.add(new SimpleEntry<>(eventName, data));
  private volatile Activity currentActivity;

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  /** Only the device event emitter is a JS module here. */
  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(emitter);
  }

  public List<Map.Entry<String, Object>> getEmittedEvents() {
    return emittedEvents;
  }
}
