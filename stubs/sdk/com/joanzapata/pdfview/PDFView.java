/*
 * Stand-in for joanzapata PDFView (com.joanzapata.pdfview.PDFView): a plain view that opens a PDF file
 * (a missing file throws the library's FileNotFoundException), shows one page at a time and reports page
 * changes, 1-based, with the page count. Pages are drawn with android.graphics.pdf.PdfRenderer where it
 * works; where it fails the file counts as one page and the view shows the page number only.
 * A swipe up shows the next page, a swipe down the previous one.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.exception.FileNotFoundException;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PDFView extends View {

    private File file;
    private int pageCount = 1;
    private int currentPage = 1;
    private OnPageChangeListener onPageChangeListener;
    private Bitmap pageBitmap;
    private boolean renderFailed;
    private float downY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Builds a load: fromFile(f).defaultPage(n).onPageChange(l).load(). */
    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public void load() {
            if (file == null || !file.isFile()) {
                throw new FileNotFoundException((file == null ? "null" : file.getPath()) + " does not exist.");
            }
            PDFView.this.load(file, defaultPage, onPageChangeListener);
        }
    }

    private void load(File file, int defaultPage, OnPageChangeListener listener) {
        this.file = file;
        this.onPageChangeListener = listener;
        renderFailed = false;
        pageCount = 1;
        PdfRenderer renderer = open();
        if (renderer != null) {
            pageCount = Math.max(1, renderer.getPageCount());
            renderer.close();
        }
        currentPage = -1;
        showPage(defaultPage);
    }

    private PdfRenderer open() {
        if (renderFailed) return null;
        try {
            return new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (Throwable e) {
            renderFailed = true; // not a PDF the platform can read, or no renderer here
            return null;
        }
    }

    private void showPage(int page) {
        page = Math.max(1, Math.min(pageCount, page));
        if (page == currentPage) return;
        currentPage = page;
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        invalidate();
        if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPage, pageCount);
    }

    /** Renders the current page at the view's width. */
    private void render() {
        if (file == null || getWidth() == 0) return;
        PdfRenderer renderer = open();
        if (renderer == null) return;
        try {
            PdfRenderer.Page page = renderer.openPage(currentPage - 1);
            int width = getWidth();
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            pageBitmap = bitmap;
        } catch (Throwable e) {
            renderFailed = true;
        } finally {
            renderer.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file == null) return;
        if (pageBitmap == null) render();
        if (pageBitmap != null) {
            canvas.drawBitmap(pageBitmap, 0, Math.max(0, (getHeight() - pageBitmap.getHeight()) / 2f), null);
        } else {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(16 * getResources().getDisplayMetrics().density);
            canvas.drawText(currentPage + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (file == null) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Pages turn only on a vertical swipe of more than 48 dp between down and up, and
            // pages are always drawn at the view's width; the library also zooms by pinch and
            // double tap.
            float dy = ev.getY() - downY, min = 48 * getResources().getDisplayMetrics().density;
            if (dy < -min) showPage(currentPage + 1);
            else if (dy > min) showPage(currentPage - 1);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        super.onDetachedFromWindow();
    }
}
