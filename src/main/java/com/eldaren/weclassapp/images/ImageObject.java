/*
 * Mutable holder pairing an image URL with its pixel dimensions.
 */
package com.eldaren.weclassapp.images;

public class ImageObject {
    public String url;
    public int width;
    public int height;
}
