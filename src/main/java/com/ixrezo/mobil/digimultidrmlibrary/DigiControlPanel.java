/*
 * Contract for a player control overlay: showing, hiding, height, visibility callbacks, fullscreen
 * and system UI toggling.
 */
package com.ixrezo.mobil.digimultidrmlibrary;

public interface DigiControlPanel {
    void setVisibilityListener(ViewListener listener);
    void show();
    void hide();
    int getHeigth();
    boolean isVisible();
    void doFullScreen(boolean fullscreen);
    void showSystemUI();
    void hideSystemUI();
}
