package com.symenix.android.base.interfaces;

/**
 * Social network a feed item comes from. getValue is what the feed table stores in source_type.
 */
public enum SourceType {
    Unknown(0), Facebook(1), Twitter(2), Instagram(3);

    private final int mValue;

    SourceType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
