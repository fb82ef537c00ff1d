// Stand-in for the Experience ticketing/purchase SDK (not public): opens no door, nothing is bought or entitled.
package com.experience.android.requests;

/** A door (web flow) of the Experience site; each door is its own subclass. */
public abstract class WebViewRequest {
}
