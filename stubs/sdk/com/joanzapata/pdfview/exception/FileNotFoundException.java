/* Stand-in for joanzapata PDFView's FileNotFoundException (com.joanzapata.pdfview.exception): unchecked. */
package com.joanzapata.pdfview.exception;

public class FileNotFoundException extends RuntimeException {

    public FileNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
