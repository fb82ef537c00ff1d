package com.melvoto.android.core;

import static org.junit.Assert.*;

import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.CategoryData;

import com.android.volley.Response;

import java.util.concurrent.atomic.AtomicReference;

/** The sport categories for tests, loaded from the backend stand-in as the splash loads them. */
public final class SportsData {
    private SportsData() {
    }

    /** Loads the server config and the categories of channel 1 into the table, with the schedule URLs. */
    public static void loadCategories() throws Exception {
        Backend.target("1", "1");
        assertTrue(ServerManager.Instance.loadBackground());
        SportSelectionManager.Instance.clearCategories();
        final AtomicReference<CategoryData> data = new AtomicReference<CategoryData>();
        SportSelectionManager.Instance.getAllSportsFromServer(null, new Response.Listener<CategoryData>() {
            @Override
            public void onResponse(CategoryData response) {
                data.set(response);
            }
        });
        Backend.await(() -> data.get() != null);
        SportSelectionManager.Instance.saveSportsToDb(data.get().getCategories());
        SportSelectionManager.Instance.saveScheduleBaseUrl(data.get().getCategories());
    }

    /** Makes the sports of these string ids the user's favourites, as the sport toggles do. */
    public static void select(String... stringIds) {
        SportSelectionManager.Instance.deleteAllFavorites();
        for (String id : stringIds) {
            Categories c = SportSelectionManager.Instance.getCategoryByStringID(id);
            c.setIsSelected(true);
            SportSelectionManager.Instance.updateSportSelectionStatusInDb(c);
        }
    }
}
