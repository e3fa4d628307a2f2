package com.jaldeza.magento2genericapp.classes;

/**
 * Told when the text of a notice bar shown by AppUtils.showNotice is tapped.
 */
public interface LabelListener {

    void onLabelClicked();
}
