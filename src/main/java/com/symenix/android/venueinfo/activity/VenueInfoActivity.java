package com.symenix.android.venueinfo.activity;

/**
 * The venue information screen a "venueinfo" link opens: the list of the venue's information
 * sections, as the venue listing screen shows it.
 */
public class VenueInfoActivity extends VenueListingActivity {
}
