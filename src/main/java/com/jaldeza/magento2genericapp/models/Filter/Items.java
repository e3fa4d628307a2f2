/*
 * Gson model of one filter value. Each field is read from the JSON key in its annotation, and an
 * absent key leaves null or false.
 */
package com.jaldeza.magento2genericapp.models.Filter;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One value of a filter group; color_value is hex or empty.
 */
public class Items implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("is_selected")
    private boolean isSelected;
    @SerializedName("color_value")
    private String color_value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public String getColor_value() {
        return color_value;
    }

    /**
     * This is the only setter, so the selection flag is the one value that changes after parsing.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
