package com.symenix.android.base.helper;

/**
 * One row of the side menu, read by gson from the menu JSON (the bundled left_nav_config or the
 * remote side menu), for example
 * {"id":3,"title":"Schedule","target":"app://schedule","style":"SimpleItem","imageResId":"ic_menu_schedule"}.
 * style names a {@link NavMenuItemStyle} constant; a missing or unknown name is a SimpleItem.
 */
public class NavMenuItem {

    /** How a row is drawn; each style has its own row layout. */
    public enum NavMenuItemStyle {
        SimpleItem,
        SimpleFooter,
        ImageButton,
        HighlightedHeader,
        SimpleHeaderDivider,
        SimpleHeader,
        LargeHeader,
        SponserDfpHeader,
        BrandingHeader,
        TiledItem,
        SimpleItemDivider,
        CollapsableList,
        SimpleSponsorItem
    }

    /** Server id of the item, used as the key of its stored icon; -1 when it has none. */
    public int id = -1;
    public String title;
    public String subtitle;
    /** The link opened on a tap, such as {@code <scheme>://eventfeedlist}. */
    public String target;
    public String style;
    /** Names of bundled drawables: the icon, the second (branding) icon and a sponsor logo. */
    public String imageResId;
    public String imageResId2;
    public String sponsorLogoId;
    /** Icon to download when the menu comes from the server. */
    public String iconURL;
    /** Sponsor ad shown in the row when the ad unit is set. */
    public String android_dfp_adunit;
    public String dfp_sect;
    public String dfp_page;
    /** The two items of a TiledItem row, or the sub items of a CollapsableList row. */
    public NavMenuItem[] tiles;

    private transient NavMenuItemStyle mStyle;

    /**
     * Resolves the style name of this item and of its tiles.
     */
    public void init() {
        mStyle = NavMenuItemStyle.SimpleItem;
        if (style != null) {
            for (NavMenuItemStyle s : NavMenuItemStyle.values()) {
                if (s.name().equalsIgnoreCase(style.trim())) {
                    mStyle = s;
                    break;
                }
            }
        }
        if (tiles != null) {
            for (NavMenuItem tile : tiles) {
                if (tile != null) {
                    tile.init();
                }
            }
        }
    }

    public NavMenuItemStyle getStyle() {
        if (mStyle == null) {
            init();
        }
        return mStyle;
    }

    public NavMenuItem[] getTiles() {
        return tiles;
    }

    public boolean isFooter() {
        return getStyle() == NavMenuItemStyle.SimpleFooter;
    }

    public boolean iscollapsableItem() {
        return getStyle() == NavMenuItemStyle.CollapsableList;
    }
}
