// Stand-in for the YouTube Android Player API: why an initialisation failed.
package com.google.android.youtube.player;

public class YouTubeInitializationResult {
}
