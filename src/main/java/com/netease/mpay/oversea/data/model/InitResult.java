package com.netease.mpay.oversea.data.model;

/**
 * The init state kept for a game. The defaults are those of a game never initialized.
 */
public class InitResult {
    public boolean firstLogin = true;
    public boolean hasRequestPermission = false;
}
