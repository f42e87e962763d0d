// Stand-in for ExoPlayer's HlsMediaSource: a MediaSource for an HLS (.m3u8) stream; the other arguments are not used.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class HlsMediaSource extends MediaSource {
    public HlsMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory, Handler eventHandler, Object eventListener) {
        super(uri);
    }
}
