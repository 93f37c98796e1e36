package com.netease.mpay.oversea.request;

/**
 * The guest-login request.
 */
public class GuestRequest {
}
