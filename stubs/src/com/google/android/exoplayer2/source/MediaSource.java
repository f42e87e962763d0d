// Stand-in for ExoPlayer's MediaSource: only the URI of the media to play.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class MediaSource {
    public final Uri uri;

    protected MediaSource(Uri uri) { this.uri = uri; }
}
