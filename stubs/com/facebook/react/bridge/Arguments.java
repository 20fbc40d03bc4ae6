/* Stand-in for React Native's argument factory; the real map class loads a JNI library. */
package com.facebook.react.bridge;

public final class Arguments {
  private Arguments() {}

  public static WritableMap createMap() {
    return new WritableMap();
  }
}
