/* Stand-in for React Native's promise: how a module answers a JS call. */
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);
}
