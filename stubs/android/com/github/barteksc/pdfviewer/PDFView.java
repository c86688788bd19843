// Stand-in for AndroidPdfViewer's PDFView (not served): no renderer; reads the file, counts its pages and shows "PDF: name, N pages".
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text shown is also the view's content description. A file that is not a PDF, or can't be read, shows
 * "PDF: cannot read name" and answers no listener.
 */
public class PDFView extends View {

    /** A page object: "/Type /Page" but not "/Type /Pages". */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /** Drops the shown document. */
    public void recycle() {
        show(null);
    }

    private void show(String s) {
        text = s;
        setContentDescription(s);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
    }

    private int countPages(Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("no stream for " + uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        String body = new String(out.toByteArray(), "ISO-8859-1");
        if (!body.startsWith("%PDF")) throw new IOException("not a PDF: " + uri);
        int pages = 0;
        Matcher m = PAGE.matcher(body);
        while (m.find()) pages++;
        if (pages == 0) {
            // Page objects packed in compressed object streams: take the page tree's largest /Count.
            Matcher c = COUNT.matcher(body);
            while (c.find()) pages = Math.max(pages, Integer.parseInt(c.group(1)));
        }
        return pages;
    }

    public class Configurator {

        private final Uri uri;
        private int defaultPage;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;

        Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        /** Annotations are not drawn by the stand-in. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        /** Page spacing in dp; the stand-in shows no pages. */
        public Configurator spacing(int dp) {
            return this;
        }

        /** Reads the document on the calling (UI) thread, then answers onLoad and onPageChange. */
        public void load() {
            String name = uri.getLastPathSegment();
            int pages;
            try {
                pages = countPages(uri);
            } catch (IOException | SecurityException e) {
                show("PDF: cannot read " + name);
                return;
            }
            show("PDF: " + name + ", " + pages + " pages");
            if (onLoad != null) onLoad.loadComplete(pages);
            if (onPageChange != null) {
                onPageChange.onPageChanged(Math.max(0, Math.min(defaultPage, pages - 1)), pages);
            }
        }
    }
}
