package com.ixrezo.mobil.digimultidrmlibrary;

/**
 * The player control panel under the name DigiLiveTvControlPanelView's field uses; it is a
 * DigiControlPanel.
 */
public interface ControlPanel extends DigiControlPanel {
}
