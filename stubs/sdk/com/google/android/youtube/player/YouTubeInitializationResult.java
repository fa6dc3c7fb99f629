// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
// Player API): initialisation always succeeds, so no failure result is ever reported.
package com.google.android.youtube.player;

/**
 * Only SUCCESS, while the library lists many failure results.
 */
public enum YouTubeInitializationResult
{
    SUCCESS
}
