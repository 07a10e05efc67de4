/* Stand-in for react-native-google-cast's GoogleCastActivity: a ReactActivity; no Cast device. */
package com.facebook.react;

public abstract class GoogleCastActivity extends ReactActivity {
}
