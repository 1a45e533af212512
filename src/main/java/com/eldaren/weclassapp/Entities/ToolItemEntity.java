package com.eldaren.weclassapp.Entities;

/**
 * One icon of the slide tool bar. id is the tool code that PreviewMiracastActivity.slideToolAction
 * switches on; image is a drawable resource id.
 */
public class ToolItemEntity {
    private int id;
    private String name;
    private int image;

    public ToolItemEntity(int id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
