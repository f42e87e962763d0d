// Stand-in for youtubeExtractor's VideoMeta: the video's id; the stand-in extractor knows nothing else about it.
package at.huber.youtubeExtractor;

public class VideoMeta {
    private final String videoId;

    public VideoMeta(String videoId) { this.videoId = videoId; }

    public String getVideoId() { return videoId; }
}
