/*
 * Serializable provider of an image's full-size form and a thumbnail for given parent dimensions.
 */
package com.eldaren.weclassapp.images;

import java.io.Serializable;

public interface ImageSource extends Serializable {
    ImageObject getOrigin();

    ImageObject getThumb(final int parentWidth, final int parentHeight);
}
