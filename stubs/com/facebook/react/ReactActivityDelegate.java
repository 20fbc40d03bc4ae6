/* Stand-in for React Native's activity delegate, which would mount the named JS component. */
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
  public ReactActivityDelegate(Activity activity, String mainComponentName) {}
}
