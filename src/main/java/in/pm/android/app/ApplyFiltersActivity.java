/*
 * Collects filter choices (posting type, accommodation, business type, cities, localities and
 * property types) into a working FiltersModel and publishes it to PropertyManagerApp.filtersModel
 * only when Apply is chosen. onCreate binds the views and registers listeners, then, if a shared
 * model exists, initFilters copies it and restores the views from it. Checkbox and radio callbacks
 * keep three label lists in step and push each one into filtersModel; two dialogs and the
 * AddLocalitiesActivity result set cities, property types and areas. Clear sets the shared model
 * to null, and both Apply and Clear finish the screen.
 */
package in.pm.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import in.pm.android.R;
import in.pm.android.model.FiltersModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplyFiltersActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request code passed to startActivityForResult when opening AddLocalitiesActivity;
     * onActivityResult reads the returned areas only when this code comes back with RESULT_OK.
     */
    public static final int GET_SELECTED_AREAS = 2567;
    private static final String TAG = ApplyFiltersActivity.class.getSimpleName();
    private CheckBox residentialCb,commercialCb,buyCb,rentCb,leaseCb,saleCb;
    private RadioGroup postingTypeRg;

    /**
     * Labels currently chosen in the radio group and checkboxes. Each list keeps a label at most
     * once, and after every change the whole list is passed to the matching filtersModel setter.
     */
    private List<String> postingList = new ArrayList<>();
    private List<String> buildingList = new ArrayList<>();
    private List<String> businessTypeList = new ArrayList<>();

    /**
     * This fresh model is used only when no filters exist yet. Otherwise initFilters() replaces it
     * with a copy of the shared instance, which only Apply publishes.
     */
    private FiltersModel filtersModel = new FiltersModel();
    /**
     * Replaced wholesale by the list returned from AddLocalitiesActivity, not merged with it.
     */
    private List<String> selectedAreas = new ArrayList<>();
    private LinearLayout cityLayout,localitiesLayout,propertyTypesLayout;
    private TextView selectedCitiesTv,selectedAreasTv,propertyTypesTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_filters);

        postingTypeRg = (RadioGroup) findViewById(R.id.postingTypeRg);
        residentialCb = (CheckBox) findViewById(R.id.residentialCb);
        commercialCb = (CheckBox) findViewById(R.id.commercialCb);
        buyCb = (CheckBox) findViewById(R.id.buyCb);
        rentCb = (CheckBox) findViewById(R.id.rentCb);
        leaseCb = (CheckBox) findViewById(R.id.leaseCb);
        saleCb = (CheckBox) findViewById(R.id.saleCb);
        cityLayout = (LinearLayout) findViewById(R.id.citiesLayout);
        localitiesLayout = (LinearLayout) findViewById(R.id.localitiesLayout);
        propertyTypesLayout = (LinearLayout) findViewById(R.id.propertyTypesLayout);
        selectedCitiesTv = (TextView) findViewById(R.id.selectedCitiesTv);
        selectedAreasTv = (TextView) findViewById(R.id.localitiesTv);
        propertyTypesTv = (TextView) findViewById(R.id.propertyTypesTv);

        // Listeners are attached before initFilters runs, so the check() and setChecked(true)
        // calls made while restoring also run the onCheckedChanged handlers and rebuild the local
        // label lists from the restored model.
        postingTypeRg.setOnCheckedChangeListener(this);
        residentialCb.setOnCheckedChangeListener(this);
        commercialCb.setOnCheckedChangeListener(this);
        buyCb.setOnCheckedChangeListener(this);
        rentCb.setOnCheckedChangeListener(this);
        leaseCb.setOnCheckedChangeListener(this);
        saleCb.setOnCheckedChangeListener(this);
        cityLayout.setOnClickListener(this);
        localitiesLayout.setOnClickListener(this);
        propertyTypesLayout.setOnClickListener(this);

        restoreActionBar("Filters");
        // With no shared model, the fresh field model and the layout's default view state are used
        // as they are.
        if (PropertyManagerApp.filtersModel!=null){
            initFilters();
        }
    }

    private void initFilters() {
        // A copy, so that edits on this screen reach the shared model only through Apply.
        filtersModel = new Gson().fromJson(new Gson().toJson(PropertyManagerApp.filtersModel), FiltersModel.class);
        // Each area is followed by a newline, including the last. For example, ["A", "B"] shows as
        // "A\nB\n".
        if (filtersModel.getAreas()!=null && filtersModel.getAreas().size()>0){
            StringBuilder areasBuilder = new StringBuilder();
            for (String area:filtersModel.getAreas()){
                areasBuilder.append(area);
                areasBuilder.append("\n");
            }
            selectedAreasTv.setText(String.valueOf(areasBuilder));
        }

        // Each city is followed by ",\t", including the last. For example, ["Pune", "Delhi"] shows
        // as "Pune,\tDelhi,\t".
        if (filtersModel.getCity()!=null && filtersModel.getCity().size()>0){
            StringBuilder cityBuilder = new StringBuilder();
            for (String city:filtersModel.getCity()){
                cityBuilder.append(city);
                cityBuilder.append(",\t");
            }
            selectedCitiesTv.setText(String.valueOf(cityBuilder));
        }

        // Matching is by prefix, so any stored value starting with "Inventory" or "Requirement"
        // selects that radio button. Checking it fires the radio listener, which hides and
        // unchecks the opposing business checkbox and refills postingList.
        if (filtersModel.getPostingType()!=null && filtersModel.getPostingType().size()>0){
            for (String posting:filtersModel.getPostingType()){
                if (posting.startsWith("Inventory")){
                    postingTypeRg.check(R.id.inventoryRb);
                }
                if (posting.startsWith("Requirement")){
                    postingTypeRg.check(R.id.requirementRb);
                }
            }
        }

        // Each matching prefix checks its box. Through the checkbox listener this adds the box's
        // label to buildingList and hands that list to filtersModel.
        if (filtersModel.getAccomodationType() !=null && filtersModel.getAccomodationType().size()>0){
            for (String accomodation:filtersModel.getAccomodationType()){
                if (accomodation.startsWith("Residential")){
                    residentialCb.setChecked(true);
                }
                if (accomodation.startsWith("Commercial")){
                    commercialCb.setChecked(true);
                }
            }
        }

        // Each of the four prefixes is tested on its own, so one stored value could tick more than
        // one box only if it started with several of them.
        if (filtersModel.getBusinessType()!=null && filtersModel.getBusinessType().size()>0){
            for (String business:filtersModel.getBusinessType()){
                if (business.startsWith("Buy")){
                    buyCb.setChecked(true);
                }
                if (business.startsWith("Sale")){
                    saleCb.setChecked(true);
                }
                if (business.startsWith("Rent")){
                    rentCb.setChecked(true);
                }
                if (business.startsWith("Lease")){
                    leaseCb.setChecked(true);
                }
            }
        }

        // Property types are only shown as text here. The dialog opened later starts with nothing
        // ticked.
        if (filtersModel.getPropertyTypes()!= null && filtersModel.getPropertyTypes().size()>0){
            StringBuilder typesBuilder = new StringBuilder();
            for (String types:filtersModel.getPropertyTypes()){
                typesBuilder.append(types);
                typesBuilder.append(",\t");
            }

            propertyTypesTv.setText(String.valueOf(typesBuilder));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_apply_filters, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean result = true;

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_apply) {
            // The working model is published by reference. The result intent carries no extras, so
            // a caller learns only that Apply was chosen.
            PropertyManagerApp.filtersModel = filtersModel;

            Intent sendResult = new Intent();

            setResult(RESULT_OK, sendResult);
            finish();

        } else if(id == R.id.action_clear){
            // Clearing removes the shared filters and resets the local model. No setResult is
            // called, so the caller receives the default RESULT_CANCELED.
            PropertyManagerApp.filtersModel = null;
            filtersModel = new FiltersModel();
            clearViews();
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Unchecking each box fires onCheckedChanged, which removes its label from the lists.
     * clearCheck() fires the radio listener with -1, making both Buy and Sale visible again before
     * the screen finishes.
     */
    private void clearViews() {
        postingTypeRg.clearCheck();
        residentialCb.setChecked(false);
        commercialCb.setChecked(false);
        buyCb.setChecked(false);
        saleCb.setChecked(false);
        rentCb.setChecked(false);
        leaseCb.setChecked(false);
        selectedCitiesTv.setText("Click to select cities");
        selectedAreasTv.setText("Click to select areas");
        propertyTypesTv.setText("Click to select property types");
        Toast.makeText(this, "Filter cleared", Toast.LENGTH_SHORT).show();

    }

    public void restoreActionBar(String mTitle) {
        final ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checkbox ids sort into two groups: residential and commercial go into buildingList, and
        // the four business boxes go into businessTypeList. The stored value is each box's
        // displayed label.
        switch (buttonView.getId()) {
            case R.id.residentialCb: case R.id.commercialCb:

                if (isChecked){
                    // The contains() guards keep the lists free of duplicates when setChecked
                    // repeats an unchanged state, for example during restore.
                    if (!buildingList.contains(buttonView.getText().toString())){
                        buildingList.add(buttonView.getText().toString());

                    }
                }else {
                    if (buildingList.contains(buttonView.getText().toString())){
                        buildingList.remove(buttonView.getText().toString());
                    }
                }
                filtersModel.setAccomodationType(buildingList);
                break;

            case R.id.buyCb: case R.id.saleCb: case R.id.leaseCb: case R.id.rentCb:

                if (isChecked){
                    if (!businessTypeList.contains(buttonView.getText().toString())){
                        businessTypeList.add(buttonView.getText().toString());
                    }
                }else {
                    if (businessTypeList.contains(buttonView.getText().toString())){
                        businessTypeList.remove(buttonView.getText().toString());
                    }
                }
                filtersModel.setBusinessType(businessTypeList);
                break;
            default:break;
        }
    }

    @Override
    public void onClick(View v) {
        // Cities and property types are picked in in-place dialogs. Localities are picked in a
        // separate activity whose result arrives in onActivityResult.
        switch (v.getId()){
            case R.id.citiesLayout:
                showCitiesDialog();
                break;
            case R.id.localitiesLayout:
                Intent intent = new Intent(this, AddLocalitiesActivity.class);
                startActivityForResult(intent, GET_SELECTED_AREAS);
                break;
            case R.id.propertyTypesLayout:
                showPropertyTypesDialog();
                break;
        }
    }

    /**
     * Shows a multi-choice dialog of fixed property type labels. The chosen labels are written to
     * the view and the model only when Ok is pressed, so Cancel leaves the previous choice
     * untouched.
     */
    private void showPropertyTypesDialog() {
        // we take the selected items into this list. at the end it will be passed to filter model.
        final List<String> selectedProperties = new ArrayList<>();
        final CharSequence[] propertyTypes = {"Multi Storey Apartment", "Builder Floor", "Independent House", "Plot", "JV/ Collaboration", "Farm Land/ Farm House", "Industrial Plot/Building", "Commercial Plot/Building", "JV/ Commercial", "Shop/ Showroom,Office Space", "Ware House", "IT Park", "Retail Mall"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ApplyFiltersActivity.this);

        builder.setTitle("Select Property types");

        // A null checked-items array means every dialog opens with nothing ticked, whatever was
        // chosen before.
        builder.setMultiChoiceItems(propertyTypes, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // if area is checked then add it to list otherwise remove it from list.
                if (isChecked){
                    if (!selectedProperties.contains(String.valueOf(propertyTypes[which]))){
                        selectedProperties.add(String.valueOf(propertyTypes[which]));
                    }
                }else{
                    if(selectedProperties.contains(String.valueOf(propertyTypes[which]))){
                        // indexOf is given the array element itself. Since the elements are String
                        // literals, equals() matches the stored String and remove(int) drops that
                        // entry.
                        int removePos = selectedProperties.indexOf(propertyTypes[which]);
                        selectedProperties.remove(removePos);
                    }
                }
            }
        });

        // This runs while the dialog is being built, before any item can be tapped, so it logs the
        // list in its initial empty state.
        Log.d(TAG, "selected cities = "+Arrays.toString(selectedProperties.toArray()));

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder citiesBuilder = new StringBuilder();

                for (String city:selectedProperties){
                    citiesBuilder.append(city);
                    citiesBuilder.append(", ");
                }
                // Labels are joined with ", ", including after the last. For example, ticking Plot
                // then IT Park gives "Plot, IT Park, " and the list [Plot, IT Park] in tick order.
                propertyTypesTv.setText(String.valueOf(citiesBuilder));
                filtersModel.setPropertyTypes(selectedProperties);

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    private void showCitiesDialog() {
        // we take the selected items into this list. at the end it will be passed to filter model.
        final List<String> selectedCities = new ArrayList<>();
        // Same dialog flow as property types, but the ticked cities are written through setCity on
        // Ok.
        final CharSequence[] cities = {"Bangalore/Bengaluru", "Pune", "Mumbai/Bombay", "Kolkata", "Chennai","Delhi","Hyderabad"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ApplyFiltersActivity.this);

        builder.setTitle("Select Cities");

        builder.setMultiChoiceItems(cities, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // if area is checked then add it to list otherwise remove it from list.
                if (isChecked){
                    // No contains() check is needed here: the dialog alternates checked and
                    // unchecked for each row, so a city is added only after it was removed or
                    // never added.
                    selectedCities.add(String.valueOf(cities[which]));
                }else{
                    if(selectedCities.contains(String.valueOf(cities[which]))){
                        int removePos = selectedCities.indexOf(cities[which]);
                        selectedCities.remove(removePos);
                    }
                }
            }
        });

        Log.d(TAG, "selected cities = "+ Arrays.toString(selectedCities.toArray()));

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               StringBuilder citiesBuilder = new StringBuilder();

                for (String city:selectedCities){
                    citiesBuilder.append(city);
                    citiesBuilder.append(", ");
                }
                selectedCitiesTv.setText(String.valueOf(citiesBuilder));
                filtersModel.setCity(selectedCities);

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // AddLocalitiesActivity returns its areas under the "list" extra. A missing intent or
        // extra leaves the current areas unchanged.
        if (resultCode == RESULT_OK && requestCode == GET_SELECTED_AREAS){
            if (data!=null && data.getStringArrayListExtra("list")!=null) {
               selectedAreas = data.getStringArrayListExtra("list");
                StringBuilder areasBuilder = new StringBuilder();
                if (selectedAreas.size()>0){
                    for (String s:selectedAreas){
                        areasBuilder.append(s);
                        areasBuilder.append(", ");
                    }
                }
                // An empty returned list still clears the text to an empty string and stores the
                // empty list in the model.
                selectedAreasTv.setText(String.valueOf(areasBuilder));
                filtersModel.setAreas(selectedAreas);

            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()){
            case R.id.postingTypeRg:
                // Inventory hides and unchecks Buy and drops "Buy" from the list, and Requirement
                // hides and unchecks Sale and drops "Sale". Any other id, such as -1 after
                // clearCheck(), makes both checkboxes visible.
                if (checkedId == R.id.inventoryRb) {
                    buyCb.setVisibility(View.GONE);
                    buyCb.setChecked(false);
                    if (businessTypeList.contains("Buy")){
                        int pos = businessTypeList.indexOf("Buy");
                        businessTypeList.remove(pos);
                    }
                    postingList.clear();
                    // postingList holds at most one label, the text of the checked radio button,
                    // replacing any earlier choice.
                    postingList.add(((RadioButton) findViewById(checkedId)).getText().toString());
                }
                else
                {buyCb.setVisibility(View.VISIBLE);}

                if (checkedId == R.id.requirementRb) {
                    saleCb.setVisibility(View.GONE);
                    saleCb.setChecked(false);
                    if (businessTypeList.contains("Sale")){
                        int pos = businessTypeList.indexOf("Sale");
                        businessTypeList.remove(pos);
                    }
                    postingList.clear();
                    postingList.add(((RadioButton) findViewById(checkedId)).getText().toString());
                } else
                {saleCb.setVisibility(View.VISIBLE);}

                // For any other id, including -1 after clearCheck(), postingList is not cleared,
                // so the previous label is passed on again.
                filtersModel.setPostingType(postingList);
                break;
        }
    }
}
