// Stand-in for giraffeplayer2's VideoView: keeps the video URI in its VideoInfo and shows only a plain surface in the
// background colour; it plays nothing.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {
    private final VideoInfo videoInfo = new VideoInfo();

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(videoInfo.bgColor);
    }

    public VideoInfo getVideoInfo() { return videoInfo; }

    public VideoView setVideoPath(String path) {
        videoInfo.uri = Uri.parse(path);
        setBackgroundColor(videoInfo.bgColor);
        return this;
    }

    public VideoView setFingerprint(Object fingerprint) {
        videoInfo.fingerprint = fingerprint;
        return this;
    }
}
