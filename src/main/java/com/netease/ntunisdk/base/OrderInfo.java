package com.netease.ntunisdk.base;

/**
 * An order the game asks a channel to check.
 */
public class OrderInfo {
}
