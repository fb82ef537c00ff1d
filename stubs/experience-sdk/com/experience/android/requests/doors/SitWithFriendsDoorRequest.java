// Stand-in for the Experience ticketing/purchase SDK (not public): opens no door, nothing is bought or entitled.
package com.experience.android.requests.doors;

import com.experience.android.requests.WebViewRequest;

public class SitWithFriendsDoorRequest extends WebViewRequest {
}
