package com.jaldeza.magento2genericapp.classes;

/**
 * One shipping method row of the checkout: name, code, price and delivery delay. The price is read
 * back as getPrice and the delay as getDelayText.
 */
public class CheckoutOption {
    private String name;
    private String code;
    private String price;
    private String delayText;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDelayText() {
        return delayText;
    }

    public void setDelayText(String delayText) {
        this.delayText = delayText;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
