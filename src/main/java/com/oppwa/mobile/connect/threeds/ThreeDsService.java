package com.oppwa.mobile.connect.threeds;

/**
 * The 3-D Secure service that a challenge host offers, handed out as the challenge's bridge.
 */
public class ThreeDsService {
}
