package com.jaldeza.magento2genericapp.classes;

/**
 * One row of a filter check box list: the filter value's id and name, whether it is ticked, and
 * its colour (hex, or empty when the value has none).
 */
public class CheckBoxItem {
    private String id;
    private String name;
    private boolean selected;
    private String colorValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getColorValue() {
        return colorValue;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }
}
