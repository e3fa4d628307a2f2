/*
 * Describes one attachment of a product, read by Gson from Product's product_attachments_array
 * key: description, display name, download link, file name and file size, all as strings.
 */
package com.jaldeza.magento2genericapp.models.product;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable, so a single attachment or an array of them can go through Java
 * serialization apart from the enclosing Product.
 */
public class Product_attachments implements Serializable{
    @SerializedName("description")
    private String description;

    @SerializedName("display_name")
    private String display_name;

    @SerializedName("download_link")
    private String download_link;

    @SerializedName("file_name")
    private String file_name;

    /**
     * file_size is kept as text as sent; no unit or number parsing is applied here, so callers
     * display or parse it themselves.
     */
    @SerializedName("file_size")
    private String file_size;

    public String getDescription() {
        return description;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getDownload_link() {
        return download_link;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }
}
