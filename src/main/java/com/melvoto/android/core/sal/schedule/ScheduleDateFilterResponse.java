/*
 * Wraps a service response carrying a list of schedule filter dates, each a local start date
 * string. getText turns one entry into a label: the app's "today" string when the date falls on
 * the current day, otherwise the date printed with the caller's SimpleDateFormat. It returns null
 * when the date text is empty or DateTimeHelper returns no date.
 */
package com.melvoto.android.core.sal.schedule;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.symenix.android.base.helper.DateTimeHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.ServiceResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleDateFilterResponse extends ServiceResponse {

    private ArrayList<ScheduleFillterData> Data;

    /**
     * @return the Data
     */
    public ArrayList<ScheduleFillterData> getDates() {
        return Data;
    }

    /**
     * A non-static inner class, so each entry is tied to an enclosing response instance.
     */
    public class ScheduleFillterData {
        private String LocalStartDate;

        /**
         * Gets the local start date.
         *
         * @return The LocalStartDate
         */
        public String getLocalStartDate() {
            return LocalStartDate;
        }

        /**
         * The caller supplies the output format; it is used only for dates other than today.
         */
        public String getText(SimpleDateFormat destFormat) {
            String dateTxt = null;
            if (!TextUtils.isEmpty(LocalStartDate)) {
                Date date = DateTimeHelper.getDateFromString(LocalStartDate);
                if (date != null) {
                    // DateUtils.isToday checks the epoch millis against the device's current local
                    // day, so the same entry can read "today" on one day and a formatted date on
                    // the next.
                    if (DateUtils.isToday(date.getTime())) {
                        dateTxt = CoreApplication.getInstance().getString(R.string.today);
                    } else {
                        dateTxt = destFormat.format(date);
                    }
                }
            }
            return dateTxt;
        }
    }
}
