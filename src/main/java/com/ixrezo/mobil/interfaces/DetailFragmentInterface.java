package com.ixrezo.mobil.interfaces;

import com.ixrezo.mobil.models.Product;

/**
 * Callbacks from a detail view for its action buttons and purchase requests.
 */
public interface DetailFragmentInterface {
    void onButtonClick(String code, String actionType, String actionId, int sportId, Product productModel);
    void onPurchaseClick(Product productModel, String buttonId);
}
