/*
 * Callbacks for coded button clicks, full-screen resizing and visibility changes.
 */
package com.ixrezo.mobil.digimultidrmlibrary;

public interface ViewListener {

    void onClickListener(int buttonCode);

    void resizeScreen(boolean isFullScreen);

    public void onVisibilityChange(int visibility);
}
