/*
 * Stand-in for the Tapjoy ad service, which no registry here serves. It shows no ads and reaches
 * no server: it answers at once and logs what it gets under the tag "Tapjoy".
 */
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        contentReady = true;
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }

    public boolean isContentAvailable() {
        return contentReady;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        contentReady = false;
        listener.onContentShow(this);
        listener.onContentDismiss(this);
    }

    @Override
    public String toString() {
        return "TJPlacement{" + name + "}";
    }
}
