/*
 * Shows the layered-navigation filters of a filter block as a tab list beside a panel area, then
 * hands the user's choices back to the calling activity as a result. The block arrives through the
 * static filterBlock field, and onCreate finishes at once without it. setupLayout wires the
 * containers and toolbar buttons. loadFilters then builds a checkbox list, seek bar, pair of text
 * boxes or range list for each filter, stores that view or adapter on the Filter, and adds the
 * filter and view to two parallel lists for the tabs. applyFilters reads those stored views and
 * adapters back into a JSON map, while resetFilters returns an empty string instead.
 */
package ir.torravel.prestashop.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.RangeSeekBar;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Blocklayered;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import adapters.CategoryFilterAdapter;
import adapters.FilterListAdapter;

import app.ui.BaseActivity;
import app.ui.HomeLayoutBuilder;

public class CategoryFiltersActivity extends BaseActivity {

    /**
     * Panels are inflated against this container with attach set to false, so they take its layout
     * params without being added to it; it is also handed to the tab adapter.
     */
    private LinearLayout panelsContainer;
    private RecyclerView tabsContainer;
    /**
     * Parallel to panels: index i of each list holds a filter and the view shown for it, in the
     * order the create methods add them. Both lists are created only in loadFilters, so no create
     * method may run before it.
     */
    private ArrayList<Blocklayered.Filter> filters;
    private ArrayList<View> panels;
    /**
     * Set from outside before the activity starts. Its Filter objects also carry the panel and
     * adapter built here, which applyFilters reads back.
     */
    static Blocklayered.FilterBlock filterBlock;

    /**
     * Builds a map from each filter's type_lite to its selected parameters, JSON-encodes it as the
     * jsonSelectedFilters extra and finishes with RESULT_OK. Filters that share a type_lite write
     * into one inner map.
     */
    private void applyFilters() {
        HashMap<String, HashMap<String, String>> selectedFilters = new HashMap<>();
        boolean hide0Values = ((filterBlock.hide_0_values == 1));
        HashMap<String, String> parameters;
        for (Blocklayered.Filter filter : filterBlock.filters) {
            if (filter == null)
                continue;
            if (filter.values == null || filter.values.size() == 0)
                continue;
            float min = 0, max = 0;
            boolean customValues = false;
            // The same slider test as in loadFilters, so each filter is read the same way it was
            // built. Slider filters yield one min/max pair under keys "0" and "1"; the else branch
            // handles checkbox filters.
            if (!ToolsCore.isNullOrEmpty(filter.slider) && !filter.slider.equals("false")) {
                switch (filter.filter_type) {
                    case 0: { //range
                        if (filter.values == null)
                            continue;
                        // The seek bar is taken as the first child of the panel that
                        // createRangePanel built and loadFilters stored in filter.panel.
                        RangeSeekBar rangeSeekBar = (RangeSeekBar) ((ViewGroup) filter.panel).getChildAt(0);
                        min = (Float) rangeSeekBar.getSelectedMinValue();
                        max = (Float) rangeSeekBar.getSelectedMaxValue();
                        // An untouched range is not sent as a filter
                        if (min == (Float) rangeSeekBar.getAbsoluteMinValue() && max == (Float) rangeSeekBar.getAbsoluteMaxValue())
                            continue;
                        customValues = true;
                        break;
                    }
                    case 1: { //input_areas
                        if (filter.values == null)
                            continue;
                        View inputAreas = (View) filter.panel;
                        EditText textBoxFrom = inputAreas.findViewById(R.id.categoryFiltersInputAreasTextBoxFrom);
                        EditText textBoxTo = inputAreas.findViewById(R.id.categoryFiltersInputAreasTextBoxTo);
                        String minStr = textBoxFrom.getText().toString();
                        String maxStr = textBoxTo.getText().toString();
                        // Empty text or text that is not a whole number fails Long.parseLong and
                        // falls back to the filter's own bound, e.g. an empty From box sends
                        // filter.min.
                        try {
                            min = Long.parseLong(minStr);
                        } catch (Exception e) {
                            min = Float.parseFloat(filter.min);
                        }
                        try {
                            max = Long.parseLong(maxStr);
                        } catch (Exception e) {
                            max = Float.parseFloat(filter.max);
                        }
                        customValues = true;
                        break;
                    }
                    case 2: { //list
                        // Only the first checked entry counts. Index i equals the row position
                        // because createListAdapter adds every pair in order. With nothing
                        // checked, customValues stays false and the full bounds are sent below.
                        for (int i = 0; i < filter.list_of_values.size(); i++) {
                            FilterListAdapter adapter = (FilterListAdapter) filter.adapter;
                            if (adapter.isItemChecked(i)) {
                                min = filter.list_of_values.get(i).get(0);
                                max = filter.list_of_values.get(i).get(1);
                                customValues = true;
                                break;
                            }
                        }
                        break;
                    }
                    // loadFilters builds no panel or list for other types, so there is nothing
                    // to read.
                    default:
                        continue;
                }
                // Reached by a list filter with no checked entry, so the filter's whole range is
                // sent.
                if (!customValues) {
                    min = Float.parseFloat(filter.min);
                    max = Float.parseFloat(filter.max);
                }
                if (!selectedFilters.containsKey(filter.type_lite)) {
                    selectedFilters.put(filter.type_lite, new HashMap<>());
                }
                parameters = selectedFilters.get(filter.type_lite);
                if (parameters == null)
                    continue;
                // Values go out as float text, e.g. a min of 10 becomes "10.0".
                parameters.put("0", String.valueOf(min));
                parameters.put("1", String.valueOf(max));
            } else {

                for (Map.Entry<String, Blocklayered.FilterValue> filterValueEntry : filter.values.entrySet()) {
                    String id = filterValueEntry.getKey();
                    Blocklayered.FilterValue filterValue = filterValueEntry.getValue();
                    // Values hidden by the zero-count rule got no position in
                    // createCheckboxAdapter, so they are skipped before the adapter is asked about
                    // them.
                    if (filterValue.nbr < 1 && hide0Values)
                        continue;
                    if (filter.filter_type != 0 && id.equals("-"))
                        continue;
                    // position is the value's index in the adapter list, set by
                    // createCheckboxAdapter.
                    boolean checked = ((FilterListAdapter) filter.adapter).isItemChecked(filterValue.position);
                    if (!checked)
                        continue;
                    if (!selectedFilters.containsKey(filter.type_lite)) {
                        selectedFilters.put(filter.type_lite, new HashMap<>());
                    }
                    parameters = selectedFilters.get(filter.type_lite);
                    if (parameters == null)
                        continue;
                    // Taken before the put, so plain values get sequential keys across every
                    // filter sharing this type_lite, e.g. manufacturers 5 then 9 give
                    // {"0":"5","1":"9"}.
                    String parameterName = String.valueOf(parameters.size());
                    switch (filter.type_lite) {
                        case "id_attribute_group":
                        case "id_feature":
                            // Keyed by the value id instead, with the filter's id_key as prefix,
                            // e.g. id "3" with id_key 7 gives "3":"7_3".
                            parameters.put(id, filter.id_key + "_" + id);
                            break;
                        case "category":
                        case "condition":
                        case "manufacturer":
                        default:
                            parameters.put(parameterName, id);
                            break;
                        case "quantity":
                            // Dashes are stripped from the id, e.g. "-1" becomes "1".
                            parameters.put(parameterName, id.replace("-", ""));
                            break;
                    }
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("jsonSelectedFilters", ToolsCore.jsonEncode(selectedFilters));
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    /**
     * Builds a From/To text-box panel with unit labels in the highlight colour, pre-filled from
     * values "0" and "1" when both exist. applyFilters finds the boxes again by the same ids.
     */
    private View createInputAreasPanel(final Blocklayered.Filter filter) {
        View panel = getLayoutInflater().inflate(R.layout.category_filters_input_areas, panelsContainer, false);
        TextView lbl_from = panel.findViewById(R.id.categoryFiltersInputAreasLabelFrom);
        TextView lbl_from_unit = panel.findViewById(R.id.categoryFiltersInputAreasLabelFromUnit);
        TextView lbl_to = panel.findViewById(R.id.categoryFiltersInputAreasLabelTo);
        TextView lbl_to_unit = panel.findViewById(R.id.categoryFiltersInputAreasLabelToUnit);
        lbl_from.setText(Tr.trans("From"));
        lbl_from_unit.setText(filter.unit);
        lbl_to.setText(Tr.trans("To"));
        lbl_to_unit.setText(filter.unit);

        lbl_from.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
        lbl_from_unit.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
        lbl_to.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
        lbl_to_unit.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));


        if (filter.values.containsKey("0") && filter.values.containsKey("1")) {
            Blocklayered.FilterValue filterValue0 = filter.values.get("0");
            Blocklayered.FilterValue filterValue1 = filter.values.get("1");
            if (filterValue0 != null && filterValue1 != null) {
                EditText textBoxFrom = panel.findViewById(R.id.categoryFiltersInputAreasTextBoxFrom);
                EditText textBoxTo = panel.findViewById(R.id.categoryFiltersInputAreasTextBoxTo);
                textBoxFrom.setText(String.valueOf(filterValue0.value));
                textBoxTo.setText(String.valueOf(filterValue1.value));
            }
        }
        // Adding the filter and the panel together keeps the two lists aligned for the tab
        // adapter.
        filters.add(filter);
        panels.add(panel);
        return panel;
    }

    /**
     * Turns each [from, to] pair of list_of_values into a selectable row, checked when it equals
     * the current values "0" and "1". With no pairs it returns null and adds no tab; otherwise its
     * RecyclerView becomes the panel.
     */
    private RecyclerView.Adapter createListAdapter(Blocklayered.Filter filter) {
        ArrayList<Blocklayered.FilterValue> filterValues = new ArrayList<>();
        for (ArrayList<Integer> values : filter.list_of_values) {
            Blocklayered.FilterValue filterValue = filter.newFilterValue();

            filterValue.checked = "false";
            if (filter.values.containsKey("0") && filter.values.containsKey("1")) {
                Blocklayered.FilterValue filterValue0 = filter.values.get("0");
                Blocklayered.FilterValue filterValue1 = filter.values.get("1");
                if (filterValue0 != null && filterValue1 != null) {
                    filterValue.checked = (filterValue0.value == values.get(0) && filterValue1.value == values.get(1) ? "true" : "false");
                }
            }
            // A pair that matches the filter's full bounds, compared as text, is labelled as no
            // filter.
            if (String.valueOf(values.get(0)).equals(filter.min) && String.valueOf(values.get(1)).equals(filter.max)) {
                filterValue.name = Tr.trans("No filters");
            } else {
                // The unit argument is used twice, giving e.g. From 10 cm To 20 cm when the unit
                // is cm.
                filterValue.name = String.format("%1$s %2$s %5$s %3$s %4$s %5$s",
                        Tr.trans("From"), values.get(0), Tr.trans("To"), values.get(1), filter.unit);
            }
            // Positions run 0, 1, 2 and so on over every pair, matching the index applyFilters
            // passes to isItemChecked.
            filterValue.position = filterValues.size();
            filterValues.add(filterValue);
        }
        if (filterValues.size() == 0)
            return null;
        FilterListAdapter filterListAdapter = new FilterListAdapter(this, filter, filterValues, false);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(filterListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        filters.add(filter);
        panels.add(recyclerView);
        return filterListAdapter;
    }

    /**
     * Lists the filter's values in values_order order. Ids with no value are dropped, and so are
     * values whose nbr is zero or less when hide0Values is set.
     */
    private RecyclerView.Adapter createCheckboxAdapter(Blocklayered.Filter filter,
                                                       boolean showQuantities, boolean hide0Values) {
        ArrayList<Blocklayered.FilterValue> filterValues = new ArrayList<>();
        for (int i = 0; i < filter.values_order.size(); i++) {
            String id = filter.values_order.get(i);
            Blocklayered.FilterValue filterValue = filter.values.get(id);
            if (filterValue == null || (hide0Values && filterValue.nbr <= 0))
                continue;
            // The position is written onto the shared FilterValue so applyFilters can look up its
            // checked state. It counts only shown values, e.g. hiding the second of three gives
            // positions 0 and 1.
            filterValue.position = filterValues.size();
            filterValues.add(filterValue);
        }
        // With nothing to show, no tab is added and loadFilters stores a null adapter.
        if (filterValues.size() == 0)
            return null;
        FilterListAdapter filterListAdapter = new FilterListAdapter(this, filter, filterValues, showQuantities);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(filterListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        filters.add(filter);
        panels.add(recyclerView);
        return filterListAdapter;
    }

    /**
     * Builds a seek bar panel labelled with the filter's bounds and unit, ranging from min to max
     * in steps of filter.step.
     */
    private View createRangePanel(Blocklayered.Filter filter) {
        View panel = getLayoutInflater().inflate(R.layout.category_filters_range, panelsContainer, false);
        final RangeSeekBar rangeSeekBar = panel.findViewById(R.id.categoryFiltersRangeSeekBar);
        rangeSeekBar.setMinLabel(String.format("%s %s", filter.min, filter.unit));
        rangeSeekBar.setMaxLabel(String.format("%s %s", filter.max, filter.unit));
        rangeSeekBar.setTextAboveThumbsColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
        rangeSeekBar.setTypeface(HomeLayoutBuilder.getIranSansFont(this));
        ViewTreeObserver vto = panel.getViewTreeObserver();
        // The listener stays registered, so the width is recomputed on every layout pass of the
        // panel.
        vto.addOnGlobalLayoutListener(() -> {
            adjustSeekBarWidth(rangeSeekBar, panel);
        });

        float minValue = 0, maxValue = 0;
        // A bound that cannot be parsed falls back to 0.
        try {
            minValue = Float.parseFloat(filter.min);
        } catch (Exception e) {
        }
        try {
            maxValue = Float.parseFloat(filter.max);
        } catch (Exception e) {
        }
        // A step of zero or less falls back to 1.
        rangeSeekBar.setRangeValues(minValue, maxValue, (filter.step > 0 ? filter.step : 1f));
        if (filter.values.containsKey("0") && filter.values.containsKey("1")) {
            Blocklayered.FilterValue filterValue0 = filter.values.get("0");
            Blocklayered.FilterValue filterValue1 = filter.values.get("1");
            if (filterValue0 != null && filterValue1 != null) {
                // The thumbs move only when the stored values differ from the bounds as text.
                // Otherwise they stay at the ends, which applyFilters treats as no filter.
                if (!String.valueOf(filterValue0.value).equals(filter.min) || !String.valueOf(filterValue1.value).equals(filter.max)) {
                    float value0 = 0, value1 = 0;
                    try {
                        value0 = Float.parseFloat(String.valueOf(filterValue0.value));
                    } catch (Exception e) {
                    }
                    try {
                        value1 = Float.parseFloat(String.valueOf(filterValue1.value));
                    } catch (Exception e) {
                    }
                    rangeSeekBar.setSelectedMinValue(value0);
                    rangeSeekBar.setSelectedMaxValue(value1);
                }
            }
        }
        filters.add(filter);
        panels.add(panel);
        return panel;
    }

    /**
     * Splits the row between tabs and panels by layout weight and wires the two toolbar buttons.
     */
    private void setupLayout() {
        int tabsWidthPercent = 40;
        // Only widths from 1 to 99 are accepted, and anything else keeps 40. For example, 30 gives
        // the tabs weight 30 and the panels 70; both widths are 0, so the weights decide.
        if (G.getConfiguration().category_filters_tabs_width >= 1 && G.getConfiguration().category_filters_tabs_width <= 99) {
            tabsWidthPercent = G.getConfiguration().category_filters_tabs_width;
        }
        LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, tabsWidthPercent);
        LinearLayout.LayoutParams panelsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - tabsWidthPercent);
        tabsContainer = findViewById(R.id.activityCategoryFiltersTabsContainer);
        tabsContainer.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_bg));
        tabsContainer.setLayoutParams(tabsParams);
        panelsContainer = findViewById(R.id.activityCategoryFiltersPanelsContainer);
        panelsContainer.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_bg));
        panelsContainer.setLayoutParams(panelsParams);

        CustomButton applyButton = findViewById(R.id.toolbarButton1);
        applyButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        applyButton.setOnClickListener((v) -> onApplyClicked(v));
        applyButton.setVisibility(View.VISIBLE);
        CustomButton resetButton = findViewById(R.id.toolbarButton2);
        resetButton.setLabel(null, "\uf12d");
        resetButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        resetButton.setVisibility(View.VISIBLE);
        resetButton.setOnClickListener((v) -> onResetClicked(v));
    }

    /**
     * Sets the bar's width to the panel's height less the bar's left and right margins, e.g. a 600
     * px high panel with 20 px margins on each side gives 560 px.
     */
    private static void adjustSeekBarWidth(final RangeSeekBar rangeSeekBar, View panel) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rangeSeekBar.getLayoutParams();
        params.width = panel.getHeight() - params.leftMargin - params.rightMargin;
        rangeSeekBar.setLayoutParams(params);
    }

    private void onApplyClicked(View v) {
        applyFilters();
    }

    private void onResetClicked(View v) {
        resetFilters();
    }

    /**
     * Must run after setupLayout, which looks up the tabsContainer and panelsContainer used here.
     */
    private void loadFilters() {
        if (filterBlock == null || filterBlock.filters == null)
            return;
        filters = new ArrayList<>();
        panels = new ArrayList<>();
        ArrayList<Blocklayered.Filter> fbFilters = filterBlock.filters;
        boolean hide0Values = (filterBlock.hide_0_values == 1);
        boolean showQuantities = (filterBlock.show_qties == 1);
        for (int j = 0; j < fbFilters.size(); j++) {
            Blocklayered.Filter filter = fbFilters.get(j);
            // Null filters and filters with no values get no tab.
            if (filter != null && filter.values != null && filter.values.size() != 0) {
                RecyclerView.Adapter adapter = null;
                View panel = null;
                if ((ToolsCore.isNullOrEmpty(filter.slider) || filter.slider.equals("false"))) {
                    adapter = createCheckboxAdapter(filter, showQuantities, hide0Values);
                } else {
                    switch (filter.filter_type) {
                        case 0: //range
                            panel = createRangePanel(filter);
                            filter.panel = panel;
                            // continue skips the adapter assignment below and leaves
                            // filter.adapter as it was; these panels are read back through
                            // filter.panel.
                            continue;
                        case 1: //input_areas
                            panel = createInputAreasPanel(filter);
                            filter.panel = panel;
                            continue;
                        case 2: //list
                            adapter = createListAdapter(filter);
                            break;
                        default:
                            // Slider filters of any other type get no panel and no tab.
                            continue;
                    }
                }
                filter.adapter = adapter;
            }
        }
        // The tab list is built from the parallel lists the create methods filled.
        CategoryFilterAdapter tabsAdapter = new CategoryFilterAdapter(filters, panels, panelsContainer);
        tabsContainer.setAdapter(tabsAdapter);
        tabsContainer.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    /**
     * Returns RESULT_OK with an empty string in place of the JSON, so no filter selection is sent
     * back.
     */
    private void resetFilters() {
        Intent data = new Intent();
        data.putExtra("jsonSelectedFilters", "");
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a filter block nothing can be built, so the activity closes at once.
        if (filterBlock == null) {
            finish();
            return;
        }
        // The locale is applied before the content view is inflated.
        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.activity_category_filters);
        HomeLayoutBuilder.setupToolbar(this, Tr.trans("Filters"));
        // setupLayout runs first because loadFilters uses the containers it looks up.
        setupLayout();
        // A failure while building filters is shown as an error message, and the activity stays
        // open.
        try {
            loadFilters();
        } catch (Exception ex) {
            ArrayList<String> errors = new ArrayList<>();
            errors.add(ex.getMessage());
            ToolsCore.displayErrors(this, errors);
        }
    }
}
