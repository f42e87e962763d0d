// Stand-in for ExoPlayer's DefaultExtractorsFactory: a marker; the stand-in player extracts nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
