/*
 * Serializable holder for one grid tile or video, filled through its setters or by Gson in
 * DataManager and read by the grid adapter and the favourites store.
 */
package com.ixnonor.crafts.content;

import java.io.Serializable;

/**
 * One tile of the home grid, a favourite or a video to play.
 */
public class VideoItem implements Serializable {
    /**
     * Every field is a String that may be null; readers such as CategoryAdapter check imageUrl and
     * deeplink for null or empty themselves.
     */
    private String title;
    private String category;
    private String imageUrl;
    private String thumbnailUrl;
    /**
     * Colour strings in the form Color.parseColor takes, such as "#RRGGBB"; CategoryAdapter parses
     * both for the tile gradient.
     */
    private String startColor;
    private String endColor;
    private String deeplink;
    private String code;
    /**
     * channel and name have no setters, so only deserialization, such as Gson in DataManager,
     * gives them values.
     */
    private String channel;
    private String name;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getStartColor() {
        return startColor;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getChannel() {
        return channel;
    }

    public String getName() {
        return name;
    }
}
