package com.nsoftware.ipworks3ds.sdk.core;

/**
 * What a single-select challenge screen needs from its activity: it takes the options, each as its key and
 * its label, and gives the labels to show (null when it has none).
 */
public interface ClientSingleSelectorChallengeListener {
    /**
     * Each inner array holds a key first, then its label.
     */
    void setSelection(String[][] selection);

    String[] getSelectionLabels();
}
