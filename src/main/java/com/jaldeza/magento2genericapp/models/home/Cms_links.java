/*
 * Read-only Gson model of one CMS page link: its display name and its link string, both null when
 * absent.
 */
package com.jaldeza.magento2genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A CMS page link of the home answer.
 */
public class Cms_links implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("link")
    private String link;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
