/*
 * Login channel types with their numeric ids: guest 1, passport 3.
 */
package com.netease.mpay.oversea.data.model;

public enum LoginType {
    GUEST(1), NT_PASSPORT(3);

    private final int id;

    LoginType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
