package com.melvoto.android.core.bll;

/**
 * Loads feeds from the server into the app's database.
 */
public abstract class FeedManager {

    /**
     * The kind of content a feed holds; the value is stored with each block.
     */
    public enum FeedGroupType {
        None(0), Home(1), Generic(2), Section(3), Multimedia(4), Event(5), Chef(6), Recipe(7),
        Restaurant(8), Exhibitor(9), Attraction(10);

        private final int mValue;

        FeedGroupType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * @return the type of the value, None for an unknown one
         */
        public static FeedGroupType fromInt(int value) {
            for (FeedGroupType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return None;
        }
    }

    /**
     * What a feed block is shown as.
     */
    public enum FeedContentType {
        Unknown(0), Featured(1), Video(2), Segment(3);

        private final int mValue;

        FeedContentType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * @return the type of the value, Unknown for an unknown one
         */
        public static FeedContentType fromInt(int value) {
            for (FeedContentType type : values()) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return Unknown;
        }
    }
}
