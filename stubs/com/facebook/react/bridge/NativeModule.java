/* Stand-in for React Native's native module: what JS finds by name. */
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  default void invalidate() {}
}
