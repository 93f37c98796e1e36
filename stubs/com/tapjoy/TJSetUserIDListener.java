/*
 * Stand-in for the Tapjoy ad service, which no registry here serves. It shows no ads and reaches
 * no server: it answers at once and logs what it gets under the tag "Tapjoy".
 */
package com.tapjoy;

public interface TJSetUserIDListener {
    void onSetUserIDSuccess();

    void onSetUserIDFailure(String error);
}
