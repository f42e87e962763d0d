// Stand-in for youtubeExtractor's YtFile: one stream URL (the stand-in extractor never finds one).
package at.huber.youtubeExtractor;

public class YtFile {
    private final String url;

    public YtFile(String url) { this.url = url; }

    public String getUrl() { return url; }
}
