/*
 * Lists sports as a filter for a schedule screen and reports the choice back to the activity that
 * opened it. On setup it loads all sport categories, keeps only ALL_SPORTS, MY_SPORTS (when some
 * selected sport has an API-backed schedule) and sports with a SCHEDULE subcategory, and shows
 * them with a check on the row at selectedPosition. Tapping a row either returns a result through
 * setResult and finishes, or opens WebViewActivity for a schedule that is not API-backed. Tapping
 * the sport name header closes the screen without a result.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symenix.android.base.fragment.BaseFragment;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.WebViewActivity;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.SubCategories;

import java.util.ArrayList;

public class ScheduleSportFilterFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener {
    private ListView listView;
    private TextView selectedSport;
    private ScheduleSportFilterAdapter mAdapter;
    /**
     * Row index into the filtered list: it starts from the "extra_position" extra, decides which
     * row shows the check, and is sent back in the result.
     */
    private int selectedPosition;
    /**
     * The adapter works on a clone, so later changes to this list are not seen by the adapter.
     */
    private ArrayList<Categories> sportWithScheduleSubcategoryList;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_schedule_sport_filter, null,  false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        selectedSport = (TextView) getView().findViewById(R.id.txv_sport_name_filter);
        selectedSport.setOnClickListener(this);
        sportWithScheduleSubcategoryList = getSportWithScheduleSubcategory(SportSelectionManager.Instance.getAllSportsCategoriesFromDb());
        mAdapter = new ScheduleSportFilterAdapter(sportWithScheduleSubcategoryList, getActivity());
        listView.setAdapter(mAdapter);

        if(isAdded()) {
            Bundle bundle = getActivity().getIntent().getExtras();
            if(bundle != null){
                // Bundle.getInt returns 0 when the key is missing, so the first row is checked by
                // default.
                selectedPosition = bundle.getInt("extra_position");
            }
            getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
    }

    /**
     * ALL_SPORTS is always kept. MY_SPORTS is kept only if some selected sport has an API-backed
     * SCHEDULE entry. Any other sport is kept once for each SCHEDULE entry in its JSON, so two
     * such entries list it twice. A null or empty input gives an empty list.
     */
    private ArrayList<Categories> getSportWithScheduleSubcategory(ArrayList<Categories> sportList) {
        ArrayList<Categories> list = new ArrayList<>();
        if(sportList != null && sportList.size()>0){
            for(int i=0;i<sportList.size();i++){
                if(sportList.get(i).getStringId().compareToIgnoreCase("ALL_SPORTS") == 0){
                    list.add(sportList.get(i));
                }else if(sportList.get(i).getStringId().compareToIgnoreCase("MY_SPORTS") == 0){
                    // This check uses getMySports, which requires isApi == 1, so MY_SPORTS is
                    // listed only when its id list is not empty.
                    if(getMySports().size()>0){
                        list.add(sportList.get(i));
                    }
                }else{
                    // Gson returns null for null or empty JSON, which the loop condition guards
                    // against.
                    SubCategories[] subCategoryArray = new Gson().fromJson(sportList.get(i).getJson(), SubCategories[].class);
                    for (int j = 0; subCategoryArray != null && j < subCategoryArray.length; j++) {
                        if(subCategoryArray[j].getStringId().equalsIgnoreCase("SCHEDULE")) {
                            list.add(sportList.get(i));
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        if(adapter.getItemAtPosition(position) instanceof Categories) {
            Categories categories = (Categories) adapter.getItemAtPosition(position);
            // Updated before branching so that the check moves to this row even when a web view is
            // opened instead of closing the screen.
            selectedPosition = position;

            if(categories != null && isAdded()) {
                if(categories.getStringId().compareToIgnoreCase("ALL_SPORTS") == 0){
                    openScheduleScreen(categories);
                }else if(categories.getStringId().compareToIgnoreCase("MY_SPORTS") == 0){
                    // The CSV is empty when no selected sport has an API-backed SCHEDULE, and the
                    // web view is then opened with an empty URL.
                    if(TextUtils.isEmpty(getSelectedCategory(categories))){
                        openWebview("", categories);
                    }else {
                        openScheduleScreen(categories);
                    }
                }else{
                    SubCategories[] subCategoryArray = new Gson().fromJson(categories.getJson(), SubCategories[].class);
                    int isApi = 0;
                    String url = null;
                    // The last SCHEDULE entry decides isApi, and only a non-API entry supplies a
                    // URL; e.g. entries [SCHEDULE isApi 0 url U, SCHEDULE isApi 1] give isApi 1
                    // and open the schedule screen, while a sport with no SCHEDULE entry keeps
                    // isApi 0 and opens the web view with a null URL.
                    for (int j = 0; j < subCategoryArray.length; j++) {
                        if(subCategoryArray[j].getStringId().equalsIgnoreCase("SCHEDULE")) {
                            isApi = subCategoryArray[j].getIsApi();
                            if(isApi == 0) {
                                url = subCategoryArray[j].getContentValue();
                            }
                        }
                    }
                    if(isApi == 1){
                        openScheduleScreen(categories);
                    }else {
                        openWebview(url, categories);
                    }
                }
            }
            // Redraws the rows so that the check follows the new selectedPosition.
            if(mAdapter != null)
                mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * For ALL_SPORTS the "extra_selected_category" extra is null, for MY_SPORTS it is a CSV of
     * ids, and otherwise it is the single category id.
     */
    private void openScheduleScreen(Categories categories) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_selected_category", getSelectedCategory(categories));
        resultIntent.putExtra("extra_position", selectedPosition);
        resultIntent.putExtra("extra_selected_sport", TextUtils.isEmpty(categories.getDisplayTitle())? "" : categories.getDisplayTitle());
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    /**
     * The filter is not finished here, so it stays under the web view and is shown again when the
     * web view closes.
     */
    private void openWebview(String url, Categories categories) {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("data", "WebViewBrowser_Close");
        i.putExtra("data3", "WebViewBrowser_UseControlBar");
        i.putExtra("WEBLINK", url);
        if(categories.getDisplayTitle() != null)
            i.putExtra("TITLE", categories.getDisplayTitle());
        getActivity().startActivity(i);
        getActivity().overridePendingTransition(R.anim.up_from_bottom, R.anim.stay);
    }

    /**
     * For example, a sport with category id 12 gives "12", and MY_SPORTS with selected API sports
     * 3 and 7 gives "3,7".
     */
    private String getSelectedCategory(Categories data) {
        return data.getStringId().compareToIgnoreCase("ALL_SPORTS") == 0 ? null :
                data.getStringId().compareToIgnoreCase("MY_SPORTS") == 0 ? getCsvOfSelectedSports(getMySports()) : String.valueOf(data.getCategoryId());
    }


    /**
     * Ids are appended each with a trailing comma and the last comma is cut off: ids 3 and 7 build
     * "3,7," and then "3,7". A null or empty list gives "".
     */
    private String getCsvOfSelectedSports(ArrayList<Categories> sports) {
        String ids = "";
        if(sports != null && sports.size()>0) {
            for (int i = 0; i < sports.size(); i++) {
                ids += sports.get(i).getCategoryId() + ",";
            }
            if(ids.endsWith(","))
                ids = ids.substring(0, ids.length()-1);
        }
        return ids;
    }

    /**
     * Keeps selected sports that have a SCHEDULE entry with isApi 1. A sport with two such entries
     * is added twice, so its id then appears twice in the CSV.
     */
    private ArrayList<Categories> getMySports() {
        ArrayList<Categories> categoriesList = SportSelectionManager.Instance.getSportsWithCategories();
        ArrayList<Categories> selectedSports = new ArrayList<>();
        if(categoriesList != null && categoriesList.size()>0) {
            for (int i = 0; i < categoriesList.size(); i++) {
                Categories aSport = categoriesList.get(i);
                if(aSport.isSelected()) {
                    SubCategories[] subCategoryArray = new Gson().fromJson(aSport.getJson(), SubCategories[].class);
                    for(int j = 0; subCategoryArray != null && j<subCategoryArray.length; j++){
                        if(subCategoryArray[j].getStringId().equalsIgnoreCase("SCHEDULE") && subCategoryArray[j].getIsApi() == 1)
                            selectedSports.add(aSport);
                    }
                }
            }
        }
        return selectedSports;
    }

    /**
     * Unlike getMySports, this ignores isApi and keeps any selected sport with a SCHEDULE entry,
     * once for each such entry.
     */
    private ArrayList getMySeletedSport(ArrayList<Categories> sportList) {
        ArrayList<Categories> selectedSports = new ArrayList<>();
        for(int i=0;i<sportList.size();i++){
            Categories aSport = sportList.get(i);
            SubCategories[] subCategoryArray = new Gson().fromJson(sportList.get(i).getJson(), SubCategories[].class);
            for (int j = 0; j < subCategoryArray.length; j++) {
                if(subCategoryArray[j].getStringId().equalsIgnoreCase("SCHEDULE") && aSport.isSelected())
                    selectedSports.add(aSport);
            }
        }
        return selectedSports;
    }

    @Override
    public void onClick(View v)
    {
        // The host finishes without setResult here, so the caller receives the default
        // RESULT_CANCELED.
        if(v.getId() == R.id.txv_sport_name_filter && isAdded())
        {
            getActivity().finish();
            getActivity().overridePendingTransition( R.anim.stay, R.anim.slide_down );
        }
    }

    private class ScheduleSportFilterAdapter extends BaseAdapter {

        private ArrayList<Categories> sportsCategories;
        private Context context;
        private LayoutInflater inflator;

        public ScheduleSportFilterAdapter(ArrayList<Categories> sportsCategories, Context con) {
            // ArrayList.clone is a shallow copy: the list is separate, but the Categories objects
            // are shared with the fragment.
            this.sportsCategories = (ArrayList<Categories>) sportsCategories.clone();
            this.context = con;
            this.inflator = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return sportsCategories == null ? 0 : sportsCategories.size();
        }

        @Override
        public Categories getItem(int position) {
            return sportsCategories == null ? null : sportsCategories.get(position);
        }

        public ArrayList<Categories> getDataList()
        {
            return sportsCategories;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates its views and the ViewHolder constructor stores itself as the
            // tag; a recycled row reuses that holder, so the tag must be set before any recycling.
            if(convertView == null) {
                convertView = inflator.inflate(R.layout.row_schedule_sport, null, false);
                holder = new ViewHolder(convertView);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            holder.bindViews(position);
            return convertView;
        }

        class ViewHolder {

            TextView txtSportName;
            ImageView imgFavorite, imgCheck;
            int position;

            ViewHolder(View convertView) {
                txtSportName = (TextView) convertView.findViewById(R.id.txv_sport_name);
                imgFavorite = (ImageView) convertView.findViewById(R.id.img_fav);
                imgCheck = (ImageView) convertView.findViewById(R.id.img_tick);
                convertView.setTag(this);
            }

            public void bindViews(int position) {
                this.position = position;
                Categories data = getItem(position);
                txtSportName.setText(TextUtils.isEmpty(data.getDisplayTitle())?"":data.getDisplayTitle());
                // The star is shown on the MY_SPORTS row and on any sport the user has selected.
                if(data.getStringId().equalsIgnoreCase("MY_SPORTS") || data.isSelected())
                    imgFavorite.setVisibility(View.VISIBLE);
                else
                    imgFavorite.setVisibility(View.GONE);
                // Reads the fragment's selectedPosition, which is why onItemClick calls
                // notifyDataSetChanged after changing it.
                imgCheck.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            }
        }
    }
}
