/* Stand-in for ExoPlayer's MediaSource (com.google.android.exoplayer2.source): the media a player prepares. */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
