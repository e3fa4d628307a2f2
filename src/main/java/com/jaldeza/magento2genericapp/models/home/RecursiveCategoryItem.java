package com.jaldeza.magento2genericapp.models.home;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One node of the category tree MainActivity builds from the menu categories; children go into
 * categoryItemList, which is never null.
 */
public class RecursiveCategoryItem implements Serializable {
    private String id;
    private String name;
    private String imageUrl;
    private ArrayList<RecursiveCategoryItem> categoryItemList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<RecursiveCategoryItem> getCategoryItemList() {
        return categoryItemList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
