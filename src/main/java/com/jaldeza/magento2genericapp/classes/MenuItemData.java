/*
 * Holds display data for one product entry: id, name, image address and sizing, price and discount
 * text, several flags kept as strings, cart quantity, rating and review count. The constructor
 * sets every field. Twelve string fields also have public setters, while imageWidth,
 * imageContentMode, hasAttributes, cartQuantity, rating and reviewCount can only be read after
 * construction.
 */
package com.jaldeza.magento2genericapp.classes;

/**
 * Class for maintaining menu items data
 */
public class MenuItemData {

    // Data attributes
    private String showPrice;
    /**
     * Flags such as onSale, newProduct and availableForOrder are kept as raw strings, so no
     * true/false conversion happens in this class.
     */
    private String onSale;
    private String inWishlist;
    private int imageWidth;
    private String imageContentMode;
    private String hasAttributes;
    private int cartQuantity;
    /**
     * rating is text while reviewCount is an int, so a rating is stored exactly as given, with no
     * numeric parsing.
     */
    private String rating;
    private int reviewCount;

    private String availableForOrder;
    /**
     * No field is validated; null or empty strings are stored as given and returned unchanged by
     * the getters.
     */
    private String productId;
    private String imageUrl;
    private String name;
    private String price;
    private String activityName;
    private String discountPrice;
    private String discountPercentage;
    private String newProduct;

    // Getter and Setter
    public String getRating() {
        return rating;
    }

    public void setAvailableForOrder(String availableForOrder) {
        this.availableForOrder = availableForOrder;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    /**
     * cartQuantity has no setter; it changes only by constructing a new object.
     */
    public int getCartQuantity() {
        return cartQuantity;
    }

    public void setNewProduct(String newProduct) {
        this.newProduct = newProduct;
    }

    public String getHasAttributes() {
        return hasAttributes;
    }

    public void setOnSale(String onSale) {
        this.onSale = onSale;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getImageContentMode() {
        return imageContentMode;
    }

    public void setDiscountPercentage(String discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public String getAvailableForOrder() {
        return availableForOrder;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNewProduct() {
        return newProduct;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOnSale() {
        return onSale;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public void setInWishlist(String inWishlist) {
        this.inWishlist = inWishlist;
    }

    public String getProductId() {
        return productId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getInWishlist() {
        return inWishlist;
    }

    /**
     * constructor for initialising data
     */
    public MenuItemData(String productId, String imageUrl, String name, String price, String activityName,
                        String discountPrice, String discountPercentage, String newProduct, String onSale,
                        String availableForOrder, String showPrice, String inWishlist, int imageWidth,
                        String imageContentMode, String hasAttributes, int cartQuantity, String rating,
                        int reviewCount) {
        // The constructor takes eighteen positional arguments, and the first twelve are all
        // Strings, so two swapped String arguments compile and silently land in the wrong fields.
        this.setProductId(productId);
        this.setImageUrl(imageUrl);
        this.setName(name);
        this.setPrice(price);
        this.setActivityName(activityName);
        this.setDiscountPrice(discountPrice);
        this.setDiscountPercentage(discountPercentage);
        this.setNewProduct(newProduct);
        this.setOnSale(onSale);
        this.setAvailableForOrder(availableForOrder);
        this.setShowPrice(showPrice);
        // Assigning the field directly has the same effect as the setters above, since each setter
        // only stores its argument.
        this.inWishlist = inWishlist;
        this.imageWidth = imageWidth;
        this.imageContentMode = imageContentMode;
        this.hasAttributes = hasAttributes;
        this.cartQuantity = cartQuantity;
        this.rating = rating;
        this.reviewCount = reviewCount;
    }

}
