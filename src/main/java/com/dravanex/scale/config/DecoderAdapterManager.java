/*
 * One shared slot for the adapter: the last adapter set wins and passing null empties it. Readers
 * must check for null before sending Wi-Fi settings through it.
 */
package com.dravanex.scale.config;

/**
 * Holds the adapter of the Wi-Fi dual-mode scale that is connected, so the Wi-Fi settings can be
 * sent through it. The scale link hands it over when it starts such a scale.
 */
public class DecoderAdapterManager {
    private static final DecoderAdapterManager INSTANCE = new DecoderAdapterManager();

    private DoubleDecoderAdapter doubleDecoderAdapter;

    private DecoderAdapterManager() {
    }

    public static DecoderAdapterManager getInstance() {
        return INSTANCE;
    }

    /** The dual-mode adapter, or null when no dual-mode scale is started. */
    public DoubleDecoderAdapter getDoubleDecoderAdapter() {
        return doubleDecoderAdapter;
    }

    /**
     * The reference is stored as given. Null is accepted and makes the getter return null again.
     */
    public void setDoubleDecoderAdapter(DoubleDecoderAdapter doubleDecoderAdapter) {
        this.doubleDecoderAdapter = doubleDecoderAdapter;
    }
}
