/*
 * Immutable value for one article: all five fields are set once in the constructor and are only
 * read back afterwards.
 */
package com.ixnonor.crafts.fragment.article_read;

public class ArticleItem {
    private final String name;
    private final String title;
    /**
     * The numeric id, unlike the four String fields, can never be null.
     */
    private final int id;
    private final String imageUrl;
    private final String description;

    public ArticleItem(String name, String title, int id, String imageUrl, String description) {
        this.name = name;
        this.title = title;
        this.id = id;
        this.imageUrl = imageUrl;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }
}
