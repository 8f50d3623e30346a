package com.oppwa.mobile.connect.provider;

/**
 * The challenge that a challenge listener's start and result callbacks receive.
 */
public class Challenge {
}
