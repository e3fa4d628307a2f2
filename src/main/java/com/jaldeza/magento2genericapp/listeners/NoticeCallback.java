package com.jaldeza.magento2genericapp.listeners;

import com.jaldeza.magento2genericapp.classes.LabelListener;

/**
 * Implemented by a screen that can show a notice bar; labelListener (may be null) is told when the
 * notice text is tapped.
 */
public interface NoticeCallback {

    void onShowNotice(String text, LabelListener labelListener);
}
