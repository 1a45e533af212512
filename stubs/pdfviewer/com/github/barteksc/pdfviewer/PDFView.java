package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for PDFView of android-pdf-viewer (com.github.barteksc.pdfviewer), which no registry
 * serves. No PDF renderer is rebuilt here: the view shows which file it was given, and tells the
 * page error listener when that file is missing, unreadable or not a PDF.
 */
public class PDFView extends TextView {

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The settings of one load, set in a chain and applied by load(). */
    public class Configurator {

        private final File file;
        private int defaultPage;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Without a renderer there are no annotations to draw. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Without a renderer there are no pages to scroll. */
        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        /** Without a renderer there are no pages to space. */
        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public void load() {
            setText(file.getName());
            try (InputStream in = new FileInputStream(file)) {
                byte[] head = new byte[5];
                if (in.read(head) != head.length || !"%PDF-".equals(new String(head, "US-ASCII"))) {
                    throw new IOException(file + " is not a PDF file");
                }
            } catch (IOException e) {
                setText(file.getName() + "\n无法打开");
                if (onPageErrorListener != null) {
                    onPageErrorListener.onPageError(defaultPage, e);
                }
            }
        }
    }
}
