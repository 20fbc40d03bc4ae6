/*
 * Stand-in for React Native's host: one ReactApplicationContext over the app and the modules of
 * every package, built once. The JS side (example, tests) finds a module by its getName() here and
 * reads the events that were emitted to JS from the context.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactHost {
  private final ReactApplicationContext context;
  private final Map<String, NativeModule> modules = new LinkedHashMap<>();

  public ReactHost(Context appContext, List<ReactPackage> packages) {
    context = new ReactApplicationContext(appContext);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        modules.put(module.getName(), module);
      }
    }
  }

  public ReactApplicationContext getCurrentReactContext() {
    return context;
  }

  @SuppressWarnings("unchecked")
  public <T extends NativeModule> T getNativeModule(String name) {
    return (T) modules.get(name);
  }

  public void onHostResume(Activity activity) {
    context.setCurrentActivity(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (context.getCurrentActivity() == activity) context.setCurrentActivity(null);
  }
}
