/* Stand-in for ExoPlayer's SsMediaSource (com.google.android.exoplayer2.source.smoothstreaming): a SmoothStreaming media source; nothing is fetched. */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource implements MediaSource {
    private SsMediaSource() {
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        /**
         * The URI is ignored, whereas ExoPlayer loads its manifest.
         */
        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource();
        }
    }
}
