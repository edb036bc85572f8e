package com.ixrezo.mobil.dxapis;

/**
 * The content item Global keeps as the active content (Global.getActiveContent/setActiveContent).
 * No caller reads anything from it.
 */
public class DxContentItem {
}
