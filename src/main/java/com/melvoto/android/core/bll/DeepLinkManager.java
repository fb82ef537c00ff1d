/*
 * Routes an incoming deep link to the screen it names. handleDeepLink picks a path by model type
 * first and by content type second. Feed blocks and galleries are fetched in a background task and
 * then opened as a video, image gallery or web page, while people, rewards and sections become
 * intents. Each path checks AuthManager's login state and, when sign-in is needed, wraps the
 * target intent as the "nextintent" extra of a login or landing intent. Failures are logged and
 * rethrown as AppException with a numeric error code.
 */
package com.melvoto.android.core.bll;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.DeepLinkHandler;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SignInLandingActivity;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedBlockDataExResponse;
import com.melvoto.android.core.sal.model1.ModelService;
import com.melvoto.android.core.ui.ModelType;

public class DeepLinkManager implements DeepLinkHandler {

    /**
     * Tag for this class's log lines; the task's onPostExecute logs under "DEEP_LINK" instead.
     */
    protected final String mLogTag = "DLINK_MGR";

    public DeepLinkManager() {
        // do nothing
    }

    /**
     * Model type wins over content type. A ContentBlock or Gallery link goes to the feed block
     * path whatever deepLinkDataType says, and only other model types look at the content type
     * string, compared case-insensitively.
     */
    @Override
    public void handleDeepLink(Activity source, String deepLinkDataType, String deepLinkDataPath,
            int deepLinkModelType, int deepLinkObjectID) throws AppException {

        try {

            switch (ModelType.fromInt(deepLinkModelType)) {
                case ContentBlock:
                case Gallery:
                    // Does not finish source here; the feed block path finishes it itself, either
                    // after starting the landing intent or when the background task completes.
                    handleFeedBlockDeepLink(source, deepLinkModelType, deepLinkObjectID);
                    break;
                default:
                    if (TextUtils.isEmpty(deepLinkDataType)) {
                        Logger.e(mLogTag, "Deep link error - empty content type.");
                     }
                    else if ("Person".equalsIgnoreCase(deepLinkDataType)) {
                        handleStudentAthleteDeepLink(source, deepLinkObjectID);
                    }
                    else if ("Reward".equalsIgnoreCase(deepLinkDataType)) {
                        handleRewardDeepLink(source, deepLinkObjectID);
                    }
                    else if("Section".equalsIgnoreCase(deepLinkDataType)) {
                        handleBasicDeepLink(source, deepLinkDataPath);
                    }
                    else {
                        Logger.e(mLogTag, String.format("Deep link error - unrecognized content type[%s].",
                                deepLinkDataType));
                    }

                    // Runs for every non-feed content type, including empty and unrecognized ones,
                    // so the launching activity closes once the target is started or the error is
                    // logged.
                    source.finish();
                    break;
            }
        } catch (JsonSyntaxException jse) {
            // The specific exceptions are caught before the general Exception, as Java requires
            // for subclasses. Each becomes an AppException with its own code: 700 for bad JSON,
            // 704 for a missing activity, 1 for anything else.
            Logger.logException(mLogTag, jse);
            throw new AppException(new ErrorInfo(700, "Invalid JSON format in Deep link data."), jse);
        }
        catch (ActivityNotFoundException anf) {
            Logger.logException(mLogTag, anf);
            throw new AppException(new ErrorInfo(704, "Could not launch activity for Deep link data."), anf);
        }
        catch (Exception e) {
            // Catches only what the synchronous dispatch throws. The feed block task runs later on
            // its own thread and logs its failures instead of reaching here.
            Logger.logException(mLogTag, e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Turns the section path into an app-scheme URI, so path "myprofile" becomes
     * "<scheme>://myprofile", and sends it as ACTION_VIEW with the CLEAR_TOP and REORDER_TO_FRONT
     * flags.
     */
    private void handleBasicDeepLink(Activity source, String deepLinkDataPath) {

        boolean displayLogin = false;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.setData(Uri.parse(String.format("%s://%s", CoreApplication.getInstance().getAppScheme(),
                deepLinkDataPath)));

        // Only these two paths count as needing sign-in. The match ignores case, so "MyProfile"
        // also qualifies.
        if ("myrewards".equalsIgnoreCase(deepLinkDataPath) ||
                "myprofile".equalsIgnoreCase(deepLinkDataPath)) {

            displayLogin = true;
        }

        // && binds tighter than ||, so this reads state 0 OR (displayLogin AND state 2). State 0
        // is always redirected, state 2 only for myrewards and myprofile, and state 1 goes
        // straight to the section.
        if (AuthManager.Instance.getLoginState() == 0 ||
                displayLogin && (2 == AuthManager.Instance.getLoginState())) {

            Intent loginIntent = new Intent(source, SignInLandingActivity.class);
            loginIntent.putExtra("nextintent", i);
            // "data" is 1 for the two sign-in paths and 2 for any other section sent through
            // login.
            loginIntent.putExtra("data", displayLogin ? 1 : 2);
            // The login intent is both broadcast locally and, through the reassignment below,
            // started as the activity, so the section intent travels only inside "nextintent".
            CoreApplication.getInstance().localBroadcast(loginIntent);
            i = loginIntent;
        }

        source.startActivity(i);
    }

    /**
     * Login state 0 goes through the landing activity with a guest login extra; any other state
     * fetches the block directly.
     */
    private void handleFeedBlockDeepLink(Activity source, int deepLinkModelType, int deepLinkObjectID) {

        if (AuthManager.Instance.getLoginState() == 0) {

            Intent i = new Intent(Intent.ACTION_VIEW);
            // The feed host URI carries the block's model type and ID as "data" and "data2", so
            // both travel with the feed intent past the landing screen.
            i.setData(Uri.parse(String.format("%s://%s", CoreApplication.getInstance().getAppScheme(),
                    source.getString(R.string.host_feed))));
            i.putExtra("data", deepLinkModelType);
            i.putExtra("data2", deepLinkObjectID);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            Intent loginIntent = new Intent(source, BaseApplication.theInstance().getLandingActivity());
            loginIntent.putExtra("extra-login-type", source.getString(R.string.guest_login));
            loginIntent.putExtra("nextintent", i);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            source.startActivity(loginIntent);
            // Finished here because handleDeepLink's feed path does not finish source itself.
            source.finish();
        }
        else {

            DeepLinkFeedBlockTask(source, ModelType.fromInt(deepLinkModelType), deepLinkObjectID);
        }
    }

    /**
     * Fetches the block by ID off the main thread. Back on the main thread it opens the block by
     * model type and finishes source whether or not the fetch succeeded.
     */
    private void DeepLinkFeedBlockTask(final Activity source, final ModelType deepLinkModelType,
            final int deepLinkObjectID) {

        new AsyncTask<Void, Void, FeedBlockData>() {

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected FeedBlockData doInBackground(Void... arg0) {

                    try {
                        // A null response and any exception both end as a null result, which
                        // onPostExecute logs instead of opening anything.
                        FeedBlockDataExResponse response = ModelService.Instance.getServerObject(deepLinkObjectID,
                                FeedBlockDataExResponse.class);
                        if (response != null) {
                            return response.getData();
                        }
                    }
                    catch (Exception e) {
                        Logger.logException(mLogTag, e);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(FeedBlockData feedBlock) {

                    if (feedBlock == null) {
                        Logger.e("DEEP_LINK", "Deep link error - feed block object is null");
                    }
                    else {
                        Logger.e("DEEP_LINK", String.format("Deep link feed block [%s]",
                                new Gson().toJson(feedBlock, FeedBlockData.class)));
                        IntentUri uri = null;
                        if (uri != null && uri.launchedByUri() && uri.containsSegment("subscribe")) {
                            Logger.d("DEEP_LINK", String.format("Deep link URI [%s]", uri.toString()));
                        }
                        else {
                            Logger.d("DEEP_LINK", "Deep link detected with data in EXTRA_DATA");
                            // ContentBlock opens through launchFeedBlockDestination with no title,
                            // no image view and both social and ad flags false. Gallery opens
                            // gallery mode 1 directly.
                            switch (deepLinkModelType) {
                                case ContentBlock:
                                    Logger.d("DEEP_LINK", "Deep link of type content block detected.");
                                    launchFeedBlockDestination(source, feedBlock, null,
                                            new Gson().toJson(feedBlock, FeedBlockData.class), null,
                                            false, false);
                                    break;
                                case Gallery:
                                    Logger.d("DEEP_LINK", "Deep link of type gallery block detected.");
                                    launchImageGallery(source, feedBlock.getId(),
                                            1,
                                            new Gson().toJson(feedBlock, FeedBlockData.class),
                                            null, false);
                                    break;
                                default:
                                    Logger.e("DEEP_LINK",
                                            String.format("Deep link error - invalid or unrecognized deep link model type[%s]",
                                                    deepLinkModelType));
                                    break;
                            }
                        }
                    }

                    source.finish();
                }

            }.execute((Void) null);
    }

    /**
     * Chooses the screen from the block's fields in this order. A detailsURL or detailsURLType
     * leads to a video player, image gallery or web page. Otherwise detailsHTML leads to an HTML
     * web view, and otherwise a valid image leads to the gallery. A block with none of these opens
     * nothing.
     */
    private void launchFeedBlockDestination(Activity source,
            FeedBlockData feedBlockData, String webViewTitle, String blockJson,
            ImageView imageViewToAnimate, boolean isSocialContent, boolean isAdContent) {

        try {
            // Tracking sits in its own try, so an analytics failure is logged and navigation still
            // goes ahead.
            try {
                // Tracking content view event
                String category = isAdContent ? "Ads" : "Content";
                // Ad takes priority over social: isAdContent true gives "Ad Click" even when
                // isSocialContent is also true.
                String action = isAdContent ? "Ad Click"
                        : (isSocialContent ? "Social Content Click" : "Content Click");
                String label = String.valueOf(feedBlockData.getId());
                AnalyticsManager.Instance.trackGoogleEventWithValue(category, action, label, 0L,
                        1,
                        "0", false);

                AnalyticsManager.Instance.trackAnalyticsScreenView(isSocialContent ? "Social Post"
                        : "Article", source);

                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(isSocialContent ?
                        "Social Post" : "Article", source);
            }
            catch (Exception e) {
                Logger.logException(mLogTag, e);
            }

            // Either field being non-empty enters this branch, so detailsURL may still be null
            // here when only the type is set.
            if ((!TextUtils.isEmpty(feedBlockData.detailsURL)) || (!TextUtils.isEmpty(feedBlockData.detailsURLType))) {

                String url = feedBlockData.detailsURL;

                if ((feedBlockData.detailsURL != null)
                        && "video".equalsIgnoreCase(feedBlockData.detailsURLType)) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    try {
                        source.startActivity(intent);

                        // The play event is tracked only after startActivity returns, so a missing
                        // player shows the toast and records nothing.
                        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
                            // Tracking video play event
                            AnalyticsManager.Instance.trackGoogleEvent("Content", "Play Video",
                                    String.valueOf(feedBlockData.getId()), 0, "0", false);
                        }
                    }
                    catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(source, "Unable to play this video", Toast.LENGTH_SHORT)
                                .show();
                    }
                    catch (Exception e) {
                        Logger.logException(mLogTag, e);
                    }
                }
                else if (("image".equalsIgnoreCase(feedBlockData.detailsURLType) || "offer"
                        .equalsIgnoreCase(feedBlockData.detailsURLType))) {

                    // hasValidImage also passes on a non-empty detailsURL alone, so an offer or
                    // image block without a display image can still open.
                    if (hasValidImage(feedBlockData)) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(java.util.Date.class, new JsonDateSerializer(
                                true));
                        // Offer opens gallery mode 4. Image opens mode 2 and also requires
                        // detailsURL to be non-null.
                        if ("offer".equalsIgnoreCase(feedBlockData.detailsURLType)) {
                            launchImageGallery(source,
                                    feedBlockData.getId(), 4,
                                    blockJson, imageViewToAnimate, isSocialContent);
                        }
                        else if ((feedBlockData.detailsURL != null)
                                && "image".equalsIgnoreCase(feedBlockData.detailsURLType)) {

                            launchImageGallery(source, feedBlockData.getId(),
                                    2, blockJson,
                                    imageViewToAnimate, isSocialContent);
                        }
                    }
                    else {
                        Logger.e(mLogTag, "Error - Invalid info for detailsURLType image.");
                    }
                }
                else {

                    try {

                        // Any other type becomes a web page. A path starting with "/" is made
                        // absolute, so "/news/7" becomes the ContentPagesBaseUrl value followed by
                        // "/news/7". When detailsURL is null here, startsWith throws and the catch
                        // only logs, so nothing opens.
                        if (url.startsWith("/")) {
                            url = ServerManager.Instance.getConfigStr(ServerConfig.ContentPagesBaseUrl) + url;
                        }

                        Intent intent = new Intent(source, WebViewActivity.class);
                        intent.putExtra("WEBLINK", url);

                        // TITLE is left out rather than sent as null; the only call, from the feed
                        // block task, passes null.
                        if (webViewTitle != null) {
                            intent.putExtra("TITLE", webViewTitle);
                        }

                        source.startActivity(intent);
                    }
                    catch (Exception ex) {
                        Logger.e(mLogTag, "Exception generating content url");
                    }
                }
            }
            else if (!TextUtils.isEmpty(feedBlockData.detailsHTML)) {
                // Inline HTML is used only when both detailsURL and detailsURLType are empty, and
                // it is passed as WEBDATA instead of a link.
                Intent intent = new Intent(source, WebViewActivity.class);
                intent.putExtra("WEBDATA", feedBlockData.detailsHTML);

                source.startActivity(intent);
            }
            else if (hasValidImage(feedBlockData)) {
                launchImageGallery(source,
                        feedBlockData.getId(), 2, blockJson,
                        imageViewToAnimate, isSocialContent);

                return;
            }
        }
        catch (Exception e) {
            // Catches anything the branches above let through, such as a null feedBlockData, so a
            // bad block is only logged.
            Logger.logException(e);
        }
    }

    /**
     * True when the block exists and has either a non-empty displayImage path or a non-empty
     * detailsURL. For example, a null displayImage with detailsURL set still returns true.
     */
    private boolean hasValidImage(FeedBlockData feedBlockData) {

        return feedBlockData != null && ((feedBlockData.displayImage != null
                && !TextUtils.isEmpty(feedBlockData.displayImage.path))
                || !TextUtils.isEmpty(feedBlockData.detailsURL));
    }

    /**
     * Records the click and screen view only when AnalyticsSupported is on. It then hands the
     * mode, block JSON and optional view to CoreApplication to open the gallery. A tracking
     * failure is logged and does not stop the launch.
     */
    private void launchImageGallery(Activity source, int blockId, int galleryMode,
            String blockJson, ImageView imageToAnimate, boolean isSocialContent) {

        if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
            try {
                // Tracking content view event
                String category = "Content";
                String action = isSocialContent ? "Social Content Click" : "Content Click";
                String label = String.valueOf(blockId);
                AnalyticsManager.Instance.trackGoogleEventWithValue(category, action, label, 0L,
                        1,
                        "0", false);

                AnalyticsManager.Instance.trackAnalyticsScreenView(isSocialContent ? "Social Post"
                        : "Gallery", source);

                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(isSocialContent ?
                        "Social Post" : "Gallery", source);
            }
            catch (Exception e) {
                Logger.logException(mLogTag, e);
            }
        }

        CoreApplication.getInstance().launchImageGallery(source, galleryMode, blockJson, imageToAnimate);
    }

    /**
     * Opens the athlete screen with the person ID as "data2". At login state 0 it instead
     * broadcasts ACTION_FORCE_AUTH carrying that intent and leaves source open here.
     * handleDeepLink finishes source afterward on both branches.
     */
    private void handleStudentAthleteDeepLink(Activity source, int deepLinkObjectID) {

        Intent i = new Intent(source, AtheleteDetailActivity.class);
        i.putExtra("data2", deepLinkObjectID);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (AuthManager.Instance.getLoginState() == 0) {

            Intent loginIntent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
            loginIntent.putExtra("nextintent", i);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CoreApplication.getInstance().localBroadcast(loginIntent);
        }
        else {
            source.startActivity(i);
            source.finish();
        }
    }

    private void handleRewardDeepLink(Activity source, int deepLinkObjectID) {

        Intent i = new Intent(Intent.ACTION_VIEW);
        // A reward ID of 42 yields "<scheme>://redeemreward/{"rewardId":42}".
        i.setData(Uri.parse(String.format("%s://%s/{\"rewardId\":%d}", CoreApplication.getInstance().getAppScheme(),
                                    "redeemreward", deepLinkObjectID)));
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Rewards are a registered user's, so sign-in is forced in any other state. The reward
        // travels as the link's JSON, which the redeem screen reads.
        if (1 != AuthManager.Instance.getLoginState()) {

            Intent loginIntent = new Intent(source, SignInLandingActivity.class);
            loginIntent.putExtra("nextintent", i);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            source.startActivity(loginIntent);
        }
        else {

            source.startActivity(i);
        }
    }
}
