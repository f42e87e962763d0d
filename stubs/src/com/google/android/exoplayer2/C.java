// Stand-in for ExoPlayer's C: the audio constants the app names (values as in android.media.AudioAttributes).
package com.google.android.exoplayer2;

public final class C {
    public static final int USAGE_MEDIA = 1;
    public static final int CONTENT_TYPE_MOVIE = 3;
}
