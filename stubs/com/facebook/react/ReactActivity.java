/*
 * Stand-in for React Native's root activity. It builds the delegate and tells the app's host
 * which activity is current; the real one also mounts the JS root view, which has no place here.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createReactActivityDelegate();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ((ReactApplication) getApplication()).getReactHost().onHostResume(this);
  }

  @Override
  protected void onDestroy() {
    ((ReactApplication) getApplication()).getReactHost().onHostDestroy(this);
    super.onDestroy();
  }
}
