/*
 * Stands in for the platform's hidden PDF processor under Robolectric: create() reads the whole
 * descriptor once and fills pages with one {width, height} pair per matched page object, in file
 * order, so it must run before the page-count and size getters, which only index that list.
 */
package mkcl.os.ema.clicker.viewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test host set-up: Robolectric has no pdfium behind PdfRenderer, so the pages and their sizes come from the file's page
 *  objects (/MediaBox of each /Type /Page); a page renders as a plain grey bitmap. */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams loadParams) throws IOException {
        String pdf;
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            // ISO-8859-1 maps every byte to one char, so binary streams in the file cannot fail to
            // decode.
            pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        // The space after /Page keeps /Type /Pages nodes out, and without DOTALL the box must sit
        // on the same line; "/Type /Page /MediaBox [0 0 612 792]" adds {612, 792}, while a box
        // with decimals or a non-zero origin is skipped.
        Matcher m = Pattern.compile("/Type /Page .*?/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(pdf);
        while (m.find()) pages.add(new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
    }

    @Implementation
    protected int getNumPages() { return pages.size(); }

    @Implementation
    protected int getPageWidth(int page) { return pages.get(page)[0]; }

    @Implementation
    protected int getPageHeight(int page) { return pages.get(page)[1]; }

    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean form) {
        // Clip, transform and params are ignored; the whole bitmap becomes opaque grey.
        bitmap.eraseColor(0xFF888888);
    }

    @Implementation
    protected void retainPage(int page) {}

    @Implementation
    protected void releasePage(int page) {}

    @Implementation
    protected void ensurePdfDestroyed() {}
}
