package com.symenix.android.venueinfo.sal;

import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

/**
 * One block of the venue info feeds (a venue section with its title, description, images and
 * contact details); it carries the FeedBlockDataEx fields only.
 */
public class VenueBlockData extends FeedBlockDataEx {
}
