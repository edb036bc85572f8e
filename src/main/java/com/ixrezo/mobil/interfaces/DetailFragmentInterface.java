/*
 * Callbacks from a detail view for a button tap, carrying ids, codec type and product, and for a
 * purchase tap.
 */
package com.ixrezo.mobil.interfaces;

import com.ixrezo.mobil.models.Product;

public interface DetailFragmentInterface {
    void onButtonClick(String categoryId, String productId, String buttonId, int codecType, Product productModel);
    void onPurchaseClick(Product productModel, String buttonId);
}
