/*
 * Shows the details of one event, held in mEvent, through a collapsing toolbar, start and door
 * times, an on-sale notice or ticket button, and a bottom sheet of actions. onActivityCreated sets
 * things up in a fixed order: initToolbar finds the views that setEventData writes to, and
 * initBottomSheet assigns addToPlanner before updateAddToPlannerView reads it. When tickets are
 * not yet on sale, a Timer switches the notice to the ticket button at the on-sale moment.
 * Scrolling the app bar fades the backdrop and the toolbar colour. onDestroy cancels the timer and
 * dismisses the sheet.
 */
package com.symenix.android.events.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.CustomTextView;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.event.schedule.config.EventDetailDateFormatConfig;
import com.symenix.android.events.R;
import com.symenix.android.events.fragment.cuisine.EventFragment;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.feed.cuisine.Event;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class EventDetailFragment extends EventFragment implements View.OnClickListener {

    /**
     * Bottom sheet built once in initBottomSheet; the sheet's items only hide it, so the three-dot
     * icon can show it again.
     */
    private BottomSheetDialog dialog;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView pageHeader, txtTitleText, txtOnSaleDate;
    /**
     * Planner toggle in the sheet; its selected state means the event can still be added, and
     * onClick reads that state to choose add or remove.
     */
    private CustomTextView addToPlanner;
    private Toolbar toolbar;
    private View fadingBackdrop;
    private Button ticketButton;
    /**
     * At most one pending on-sale switch; setTimer cancels any earlier timer before making a new
     * one.
     */
    private Timer timer;

    @Override
    protected View getLayoutForFragment(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_event_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before setEventData, which writes to pageHeader, toolbar and appBarLayout
        // through this method's lookups and would throw on null fields otherwise.
        initToolbar();
        if (mEvent != null) {
            setEventData(mEvent);
        }
        // Assigns addToPlanner, so it has to come before updateAddToPlannerView.
        initBottomSheet();
        updateAddToPlannerView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initToolbar() {
        if (getView() != null) {
            toolbar = (Toolbar) getView().findViewById(R.id.event_toolbar);
            // A single space replaces any default title; the event title is shown in txtTitleText
            // only when the bar is fully collapsed.
            toolbar.setTitle(" ");
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            collapsingToolbar = (CollapsingToolbarLayout) getView().findViewById(R.id.collapsing_toolbar);
            // The scrim appears once the visible toolbar height drops below this dimension,
            // converted to pixels.
            collapsingToolbar.setScrimVisibleHeightTrigger((int) getResources().getDimension(R.dimen.collapsible_toolbar_height));
            appBarLayout = (AppBarLayout) getView().findViewById(R.id.app_bar_layout);
            pageHeader = (TextView) getView().findViewById(R.id.title);
            txtTitleText = (TextView) getView().findViewById(R.id.event_title);
        }
    }

    /**
     * Scales dp by the display density, e.g. 16 dp at density 2.0 gives 32 px.
     */
    private float getPixelFromDP(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void setEventData(Event event) {
        // Loaded from the raw resource on each call; it supplies the two formats, the separator
        // and whether an end time is shown.
        EventDetailDateFormatConfig config = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), R.raw.event_detail_date_format_config, EventDetailDateFormatConfig.class);
        String date = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(), null, config.getFormat1(), config.getFormat2(), config.getSeparator(), event.getEventTimezoneDiff());
        String eventTime;
        if (config.getIsShowEndTime())
            eventTime = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(), event.getEventEndtime(), config.getFormat2(), config.getFormat2(), config.getSeparator(), event.getEventTimezoneDiff());
        else
            eventTime = DateTimeHelper.getEventScheduleTime(event.getEventStarttime(), null, config.getFormat2(), null, null, event.getEventTimezoneDiff());
        if (getView() != null) {
            WidgetHelper.setVisibleText(getView(), R.id.start_time, date);
            // Door times are appended and then am/pm is upper-cased across the whole string, e.g.
            // "7:00 pm / Doors 6:00 pm" becomes "7:00 PM / Doors 6:00 PM".
            if (eventTime != null)
                WidgetHelper.setVisibleText(getView(), R.id.doortime, getTitle3(eventTime, event).replace("am", "AM").replace("pm", "PM"));
            fadingBackdrop = getView().findViewById(R.id.fading_backdrop);
            txtOnSaleDate = (TextView) getView().findViewById(R.id.onsale_date);
            ticketButton = (Button) getView().findViewById(R.id.get_tickets);
            ticketButton.setOnClickListener(this);
        }
        // Relies on txtOnSaleDate and ticketButton, which are only found in the block above when
        // the view exists.
        displayOnSale(event.getTicketOnSale());
        pageHeader.setText(TextUtils.isEmpty(event.getTitle()) ? "" : event.getTitle());
        pageHeader.setText(TextUtils.isEmpty(event.getTitle()) ? "" : event.getTitle());
        // Posted so the toolbar has a measured height; e.g. width 1080 and ratio 0.5 with a 168 px
        // toolbar give a backdrop 540 - 168 = 372 px tall.
        if (mEvent.getDetailedImage() != null && mEvent.getDetailedImage().aspectRatio > 0)
            fadingBackdrop.post(new Runnable() {
                @Override
                public void run() {
                    fadingBackdrop.getLayoutParams().height = (int) (BaseApplication.theInstance().getScreenWidth() * mEvent.getDetailedImage().aspectRatio) - toolbar.getMeasuredHeight();
                    fadingBackdrop.requestLayout();
                }
            });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow records whether the collapsed title is showing; scrollRange uses -1 as a
            // marker and is taken from the first callback.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset reaches -scrollRange only when the bar is fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    txtTitleText.setText(event.getTitle());
                    isShow = true;
                } else if (isShow) {
                    txtTitleText.setText(" ");
                    isShow = false;
                }
                int toolBarHeight = getView().findViewById(R.id.event_toolbar).getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();
                // Maps the remaining expanded height to 0..255, e.g. app bar 600, toolbar 150 and
                // offset -225 give (450 - 225) / 450 * 255 = 127.5, so the backdrop alpha is 255 -
                // 128 = 127; offset 0 leaves it transparent.
                Float f = (((float) appBarHeight - (float) toolBarHeight) + (float) verticalOffset) / ((float) appBarHeight - (float) toolBarHeight) * 255f;
                if (Math.round(f) >= 0 && Math.round(f) <= 255)
                    fadingBackdrop.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.colorPrimary), 255 - Math.round(f)));
                // Below 42 on that scale the toolbar turns solid, e.g. offset -400 gives about 28;
                // above it the gradient drawable is used.
                if (Math.round(f) < 42)
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                else
                    toolbar.setBackgroundResource(R.drawable.gradient_toolbar);
            }
        });
    }

    private void updateAddToPlannerView() {
        // Both -1 and 0 show the add text with selected set; any other status shows the remove
        // text.
        if (mAddToMyShowsStatus == -1) {
            addToPlanner.setSelected(true);
            addToPlanner.setText(getResources().getString(R.string.Add_to_Planner));
        } else {
            if (mAddToMyShowsStatus == 0) {
                addToPlanner.setSelected(true);
                addToPlanner.setText(getResources().getString(R.string.Add_to_Planner));
            } else {
                addToPlanner.setSelected(false);
                addToPlanner.setText(getResources().getString(R.string.Remove_Planner_text));
            }
        }
    }

    /**
     * Returns eventTime unchanged when no door time is set, otherwise "eventTime / Doors X".
     */
    private String getTitle3(String eventTime, Event event) {
        StringBuilder finalString = new StringBuilder();
        finalString.append(eventTime);
        return TextUtils.isEmpty(event.getDoors()) ? eventTime : finalString.append(" / Doors " + event.getDoors()).toString();
    }

    /**
     * A future on-sale time hides the button, shows the notice and arms the timer. A past or
     * missing time shows the button only when a buy URL exists. A past time with no URL keeps the
     * notice visible instead.
     */
    private void displayOnSale(Date onSaleTime) {
        if (onSaleTime != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime < onSaleTime.getTime()) {
                ticketButton.setVisibility(View.GONE);
                txtOnSaleDate.setText(getOnSaleTime(onSaleTime));
                setTimer(onSaleTime);
            } else {
                txtOnSaleDate.setVisibility(View.GONE);
                if (TextUtils.isEmpty(mEvent.getBuyticketurl())) {
                    ticketButton.setVisibility(View.GONE);
                    txtOnSaleDate.setVisibility(View.VISIBLE);
                    txtOnSaleDate.setText(getOnSaleTime(onSaleTime));
                } else
                    ticketButton.setVisibility(View.VISIBLE);
            }
        } else {
            txtOnSaleDate.setVisibility(View.GONE);
            if (TextUtils.isEmpty(mEvent.getBuyticketurl()))
                ticketButton.setVisibility(View.GONE);
            else
                ticketButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The task runs on the timer's own thread, so view changes go through runOnUiThread and are
     * skipped once the fragment has no activity. A Date already in the past runs at once.
     */
    private void setTimer(Date initiateTime) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Repeats the past-time branch of displayOnSale, reading the on-sale
                            // time again from mEvent.
                            if (ticketButton != null && txtOnSaleDate != null) {
                                txtOnSaleDate.setVisibility(View.GONE);
                                if (TextUtils.isEmpty(mEvent.getBuyticketurl())) {
                                    ticketButton.setVisibility(View.GONE);
                                    txtOnSaleDate.setVisibility(View.VISIBLE);
                                    txtOnSaleDate.setText(getOnSaleTime(mEvent.getTicketOnSale()));
                                } else
                                    ticketButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            }
        }, initiateTime);
    }

    /**
     * Builds three lines: the on-sale label, the date as MM/dd/yy, then the time with upper-case
     * AM/PM followed by the device time zone.
     */
    private String getOnSaleTime(Date onSaleTime) {
        StringBuilder builder = new StringBuilder();
        builder.append(getResources().getString(R.string.onsale_text))
                .append(System.getProperty("line.separator"))
                .append(DateTimeHelper.getDesiredFormate(onSaleTime, "MM/dd/yy"))
                .append(System.getProperty("line.separator"))
                .append(DateTimeHelper.getDesiredFormate(onSaleTime, "h:mm a").replace("am", "AM").replace("pm", "PM"))
                .append(" ")
                .append(DateTimeHelper.getDeviceTimezoneString());
        return builder.toString();
    }

    private void initBottomSheet() {
        dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(R.layout.bottom_sheet_event_detail);
        dialog.findViewById(R.id.txv_add_to_calendar).setOnClickListener(this);
        // Assigned even when the item is hidden, because updateAddToPlannerView and onClick read
        // it.
        addToPlanner = (CustomTextView) dialog.findViewById(R.id.txv_add_to_planner);
        if (mConfig.isShowAddToPlannerOnBottomSheet())
            dialog.findViewById(R.id.txv_add_to_planner).setOnClickListener(this);
        else
            dialog.findViewById(R.id.txv_add_to_planner).setVisibility(View.GONE);
        // The parking item stays visible and clickable only when the event has a parking URL.
        if (mEvent != null && !TextUtils.isEmpty(mEvent.getBuyParkingUrl()))
            dialog.findViewById(R.id.txv_get_parking).setOnClickListener(this);
        else
            dialog.findViewById(R.id.txv_get_parking).setVisibility(View.GONE);
        dialog.findViewById(R.id.txv_cancel).setOnClickListener(this);
        if (getView() != null)
            getView().findViewById(R.id.ic_event_three_dot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });
    }

    /**
     * Dispatches on view id for sheet items and the ticket button; the planner item flips its own
     * selected state and text after calling addToMyShows.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.txv_add_to_calendar) {
            // hide rather than dismiss keeps the dialog reusable; onDestroy dismisses it for good.
            dialog.hide();
            addToCalendar();
        } else if (i == R.id.txv_get_parking) {
            dialog.hide();
            openParkingUrl();
        } else if (i == R.id.txv_cancel) {
            dialog.hide();
        } else if (i == R.id.get_tickets) {
            // Checked again here even though the button is normally hidden without a buy URL.
            if (mEvent != null && !TextUtils.isEmpty(mEvent.getBuyticketurl())) {
                openBuyTickets();
            }
        } else if (i == R.id.txv_add_to_planner) {
            if (addToPlanner.isSelected()) {
                dialog.hide();
                addToMyShows(true);
                addToPlanner.setSelected(false);
                addToPlanner.setText(getResources().getString(R.string.Remove_Planner_text));
            } else {
                dialog.hide();
                addToMyShows(false);
                addToPlanner.setSelected(true);
                addToPlanner.setText(getResources().getString(R.string.Add_to_Planner));
            }
        }
    }

    /**
     * Opens the parking URL in WebViewActivity with WEBLINK and TITLE extras, then logs an
     * analytics event only when analytics is enabled in config.
     */
    private void openParkingUrl() {
        if (mEvent != null && !TextUtils.isEmpty(mEvent.getBuyParkingUrl())) {
            Intent i = new Intent(getActivity(), WebViewActivity.class);
            i.putExtra("WEBLINK", mEvent.getBuyParkingUrl());
            i.putExtra("TITLE", getActivity().getString(R.string.action_parking));
            getActivity().startActivity(i);
            if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
                AnalyticsManager.Instance.trackGoogleEvent("Event Detail", mEvent.getTitle(), mEvent.getBuyParkingUrl(), false);
        }
    }

    @Override
    public void onDestroy() {
        // Stops a pending on-sale switch from firing after the fragment is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }
}
