package com.melvoto.android.core.ui;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;

/**
 * The kinds of feed items the lists show. Each backend numbers its model definitions its own way,
 * so the id of a kind is read from the app config (the ConfigValue ModelDef_* keys); kinds with no
 * key (Featured, Video, Attraction, Talent) are only chosen by the lists, never by an id.
 * The ordinal is the list view type, and Unknown, which has no view type, comes last.
 */
public enum ModelType {
    ContentBlock(ConfigValue.ModelDef_ContentBlock),
    Gallery(ConfigValue.ModelDef_Gallery),
    Segment(ConfigValue.ModelDef_Segment),
    Multimedia(ConfigValue.ModelDef_Multimedia),
    Ad(ConfigValue.ModelDef_Ad),
    NativeAd(ConfigValue.NativeAdFeedBlockModelDef),
    Featured(0),
    Video(0),
    Restaurant(ConfigValue.ModelDef_Restaurant),
    Chef(ConfigValue.ModelDef_Chef),
    Recipe(ConfigValue.ModelDef_Recipe),
    Exhibitor(ConfigValue.ModelDef_Exhibitor),
    Event(ConfigValue.ModelDef_Event),
    DesignerEvent(ConfigValue.ModelDef_DesignerEvent),
    Designer(ConfigValue.ModelDef_Designer),
    Attraction(0),
    Talent(0),
    Unknown(0);

    /** The config key holding this kind's model definition id, 0 for none. */
    private final int mConfigKey;

    ModelType(int configKey) {
        mConfigKey = configKey;
    }

    /**
     * @return the list view type, from 0 to values().length - 2
     */
    public int getViewType() {
        return ordinal();
    }

    /**
     * @return the kind whose configured model definition id is the given one; Unknown when no
     * configured id matches (ids 0 and below never match)
     */
    public static ModelType fromInt(int modelDefinitionId) {
        if (modelDefinitionId > 0) {
            for (ModelType type : values()) {
                if (type.mConfigKey != 0 && Config.Instance.getConfigIntVal(type.mConfigKey) == modelDefinitionId) {
                    return type;
                }
            }
        }
        return Unknown;
    }

    /**
     * @return the kind of the list view type, Unknown for a value out of range
     */
    public static ModelType fromViewType(int viewType) {
        return (viewType >= 0 && viewType < Unknown.ordinal()) ? values()[viewType] : Unknown;
    }
}
