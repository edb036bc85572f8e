/*
 * Host callbacks for a category fragment: one when it is ready, and one for a product tap carrying
 * the fragment type, id, product, channel and product type.
 */
package com.ixrezo.mobil.interfaces;

import com.ixrezo.mobil.models.Channel;
import com.ixrezo.mobil.models.Product;
import com.ixrezo.mobil.utils.Enums;

public interface CategoryManagerInterface {
    void onFragmentReady();
    void onProductClick(Enums.FragmentType fragmentType, String id, Product model, Channel channel, Enums.ServiceProductType productClickType);
}
