package com.jaldeza.magento2genericapp.classes;

/**
 * Class for maintaining menu items data
 */
public class MenuItemData {

    // Data attributes
    private String code;
    private String extra;
    private String group;
    /**
     * Stored as an int, not a boolean; this class gives no meaning to its values.
     */
    private int selected;
    private String url;
    private String headline;
    private int sortOrder;
    private String tag;
    private int count;

    private String label;
    private String title;
    private String subtitle;
    private String price;
    private String description;
    private String imageUrl;
    private String badge;
    private String iconUrl;
    private String note;

    // Getter and Setter
    public String getTag() {
        return tag;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getHeadline() {
        return headline;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getSelected() {
        return selected;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getUrl() {
        return url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLabel() {
        return label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNote() {
        return note;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getExtra() {
        return extra;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBadge() {
        return badge;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGroup() {
        return group;
    }

    /**
     * constructor for initialising data
     */
    public MenuItemData(String title, String subtitle, String price, String description, String imageUrl,
                        String badge, String iconUrl, String note, String extra, String label, String code,
                        String group, int selected, String url, String headline, int sortOrder, String tag,
                        int count) {
        // The first eleven fields go through setters and the rest are assigned directly. The
        // setters only assign, so both give the same result. The parameter order differs from the
        // field order, and many neighbouring parameters are Strings, so swapped arguments still
        // compile. No argument is checked for null.
        this.setTitle(title);
        this.setSubtitle(subtitle);
        this.setPrice(price);
        this.setDescription(description);
        this.setImageUrl(imageUrl);
        this.setBadge(badge);
        this.setIconUrl(iconUrl);
        this.setNote(note);
        this.setExtra(extra);
        this.setLabel(label);
        this.setCode(code);
        this.group = group;
        this.selected = selected;
        this.url = url;
        this.headline = headline;
        this.sortOrder = sortOrder;
        this.tag = tag;
        this.count = count;
    }

}
