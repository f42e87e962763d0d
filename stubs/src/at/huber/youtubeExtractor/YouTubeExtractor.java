// Stand-in for youtubeExtractor's YouTubeExtractor: YouTube cannot be reached here, so extract() reports no streams: it calls
// onExtractionComplete(null, meta) on the main thread. The meta is not null, since Kotlin callers declare it non-null.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        final VideoMeta meta = new VideoMeta(Uri.parse(youtubeLink).getQueryParameter("v"));
        new Handler(Looper.getMainLooper()).post(() -> onExtractionComplete(null, meta));
    }
}
