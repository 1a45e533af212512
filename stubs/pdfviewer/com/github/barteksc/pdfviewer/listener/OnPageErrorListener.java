package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the OnPageErrorListener of android-pdf-viewer (com.github.barteksc.pdfviewer),
 * which no registry serves: told when a page of the document can't be shown.
 */
public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
