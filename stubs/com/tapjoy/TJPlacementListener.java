/*
 * Stand-in for the Tapjoy ad service, which no registry here serves. It shows no ads and reaches
 * no server: it answers at once and logs what it gets under the tag "Tapjoy".
 */
package com.tapjoy;

public interface TJPlacementListener {
    void onRequestSuccess(TJPlacement placement);

    void onRequestFailure(TJPlacement placement, TJError error);

    void onContentReady(TJPlacement placement);

    void onContentShow(TJPlacement placement);

    void onContentDismiss(TJPlacement placement);

    void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId);

    void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity);

    void onClick(TJPlacement placement);
}
