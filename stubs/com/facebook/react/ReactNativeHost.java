/* Stand-in for React Native's old-architecture host; nothing in this app builds one. */
package com.facebook.react;

public abstract class ReactNativeHost {}
