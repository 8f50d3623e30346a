package com.nsoftware.ipworks3ds.sdk.core;

/**
 * What an out-of-band challenge screen asks its activity.
 */
public interface ClientOutOfBandChallengeListener {
    /** Whether the out-of-band text replaces the screen's info text. */
    boolean showsOobText();
}
