// Stand-in for giraffeplayer2's VideoInfo: keeps the video's settings and URI; the stand-in VideoView uses the background colour.
package tcking.github.com.giraffeplayer2;

import android.graphics.Color;
import android.net.Uri;

public class VideoInfo {
    int bgColor = Color.BLACK;
    int aspectRatio;
    boolean portraitWhenFullScreen;
    Uri uri;
    Object fingerprint;

    public VideoInfo setBgColor(int bgColor) { this.bgColor = bgColor; return this; }
    public VideoInfo setAspectRatio(int aspectRatio) { this.aspectRatio = aspectRatio; return this; }
    public VideoInfo setPortraitWhenFullScreen(boolean portrait) { portraitWhenFullScreen = portrait; return this; }
    public Uri getUri() { return uri; }
}
