/*
 * Describes one sort option from the sort array of Filters: a display label, the order_by value,
 * the direction in order_way and a label for that direction, all as strings.
 */
package com.jaldeza.magento2genericapp.models.seller;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Sort implements Serializable {
    @SerializedName("label")
    private String label;
    @SerializedName("order_by")
    private String order_by;
    /**
     * order_way and order_way_label are separate keys, so the raw direction value and its display
     * text can differ; the getters return both unchanged.
     */
    @SerializedName("order_way")
    private String order_way;
    @SerializedName("order_way_label")
    private String order_way_label;

    public String getLabel() {
        return label;
    }

    public String getOrder_by() {
        return order_by;
    }

    public String getOrder_way_label() {
        return order_way_label;
    }

    public String getOrder_way() {
        return order_way;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOrder_by(String order_by) {
        this.order_by = order_by;
    }

    public void setOrder_way_label(String order_way_label) {
        this.order_way_label = order_way_label;
    }

    public void setOrder_way(String order_way) {
        this.order_way = order_way;
    }
}
