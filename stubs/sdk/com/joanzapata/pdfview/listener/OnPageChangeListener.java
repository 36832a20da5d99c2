/* Stand-in for joanzapata PDFView's OnPageChangeListener (com.joanzapata.pdfview.listener): page is 1-based. */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
