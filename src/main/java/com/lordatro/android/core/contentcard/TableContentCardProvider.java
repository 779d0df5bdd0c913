/*
 * Builds a card holding a TableLayout for objects passed by a StringPropertyValueFilter built from
 * "layout" and "table". The "content" object supplies an optional "headers" array for the first
 * row and an "items" array of rows, each row a JSON array of cell objects. An optional "help" text
 * is shown in italics below the table. Each cell becomes a TextView styled from its "style",
 * "color", "align", "size", "tooltip" and "stretch" properties. The first cell of a row controls
 * that row's top padding.
 */
package com.lordatro.android.core.contentcard;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lordatro.android.core.R;
import com.lordatro.android.core.StringUtils;
import com.lordatro.android.core.contentcard.filters.StringPropertyValueFilter;

import org.json.JSONArray;
import org.json.JSONObject;

class TableContentCardProvider extends CardViewContentCardProvider {

    TableContentCardProvider() {
        // Instantiated by ContentCardUtils as its default provider.
        super(new StringPropertyValueFilter("layout", "table"));
    }

    @Override
    protected void createContentCard(final JSONObject pObject, final LinearLayout pParent, final CardView pCard, final LayoutInflater pLayoutInflater, final Activity pActivity) {
        final TableLayout table = new TableLayout(pActivity);
        final JSONObject contentJson = pObject.optJSONObject("content");
        // Headers are added before the item rows, so they form the first row; a missing "headers"
        // array adds no row.
        createTableRow(contentJson.optJSONArray("headers"), table, pActivity);
        createRows(contentJson, table, pActivity);
        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, which suits the LinearLayout
        // parent; the table fills the width and wraps its height.
        final LinearLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        table.setLayoutParams(layoutParams);
        pParent.addView(table);

        final String helpText = contentJson.optString("help");
        if (StringUtils.isNotBlank(helpText)) {
            final TextView helpView = new TextView(pActivity);
            int p = pActivity.getResources().getDimensionPixelSize(R.dimen.component_padding);
            helpView.setPadding(0, p, 0, p);
            final TableRow.LayoutParams textLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            helpView.setLayoutParams(textLayoutParams);
            helpView.setText(helpText);

            // getDimension already returns pixels, so the size is set in PX units to avoid scaling
            // it a second time.
            helpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pActivity.getResources().getDimension(R.dimen.material_textsize_medium));
            helpView.setTypeface(null, Typeface.ITALIC);
            helpView.setTextColor(pActivity.getResources().getColor(R.color.text_secondary));

            pParent.addView(helpView);
        }
    }

    private void createAndAddTextView(final JSONObject pObject, final TableRow pRow, final TableLayout pParent, final int pIndex, final int pTotalNumberOfEntries, final Activity pActivity) {
        // Stretch settings apply to a whole column index, so one stretched cell in any row, header
        // or item, makes that column stretchable and shrinkable for the entire table.
        if (pObject.optBoolean("stretch", false)) {
            pParent.setColumnStretchable(pIndex, true);
            pParent.setColumnShrinkable(pIndex, true);
        }
        final TextView textView = new TextView(pActivity);
        switch (pObject.optString("style")) {
            case "italic":
                textView.setTypeface(null, Typeface.ITALIC);
                break;
            case "bold":
                textView.setTypeface(null, Typeface.BOLD);
                break;
            case "bold_italic":
                textView.setTypeface(null, Typeface.BOLD_ITALIC);
                break;
        }
        switch (pObject.optString("color")) {
            case "secondary":
                textView.setTextColor(pActivity.getResources().getColor(R.color.text_secondary));
                break;
        }
        switch (pObject.optString("align")) {
            case "right":
                textView.setGravity(Gravity.RIGHT);
                break;
            case "center":
                textView.setGravity(Gravity.CENTER);
                break;
            case "left":
                textView.setGravity(Gravity.LEFT);
                break;
        }
        // A missing or unknown "size" value keeps the default text size; unknown style, color and
        // align values leave the TextView's defaults.
        int fontSize = R.dimen.material_textsize_default;
        switch (pObject.optString("size")) {
            case "large":
                fontSize = R.dimen.material_textsize_large;
                break;
            case "small":
                fontSize = R.dimen.material_textsize_small;
                break;
            case "medium":
                fontSize = R.dimen.material_textsize_medium;
                break;
            case "xlarge":
                fontSize = R.dimen.material_textsize_xlarge;
                break;
            case "xxlarge":
                fontSize = R.dimen.material_textsize_xxlarge;
                break;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pActivity.getResources().getDimension(fontSize));
        textView.setText(pObject.optString("text", ""));

        // setTooltipText exists from API 26, hence the check for versions above N_MR1.
        if (pObject.has("tooltip") && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            textView.setTooltipText(pObject.optString("tooltip"));
        }

        // set padding
        int p = pActivity.getResources().getDimensionPixelSize(R.dimen.component_padding) * 2;
        // Every cell except the last gets twice the component padding on its right; with three
        // cells, indexes 0 and 1 are padded and index 2 ends flush.
        textView.setPadding(0, 0, pIndex == pTotalNumberOfEntries - 1 ? 0 : p, 0);
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        pRow.addView(textView);
    }

    private void createRows(final JSONObject pObject, final TableLayout pParent, final Activity pActivity) {
        // Each "items" entry is one row; entries that are not arrays come back null from
        // optJSONArray and are skipped by createTableRow.
        final JSONArray items = pObject.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                createTableRow(items.optJSONArray(i), pParent, pActivity);
            }
        }
    }

    private void createTableRow(final JSONArray pColumns, final TableLayout pParent, final Activity pActivity) {
        // A null column array adds nothing; an empty one adds an empty row without padding.
        if (pColumns != null) {
            final TableRow row = new TableRow(pActivity);
            int p = pActivity.getResources().getDimensionPixelSize(R.dimen.component_padding);
            if (pColumns.length() > 0) {
                JSONObject firstObject = pColumns.optJSONObject(0);
                // Bottom padding is always added; top padding is added unless the first cell sets
                // "padding-top" to false.
                row.setPadding(0, firstObject.optBoolean("padding-top", true) ? p : 0, 0, p);
                for (int i = 0; i < pColumns.length(); i++) {
                    final JSONObject object = pColumns.optJSONObject(i);
                    // Cells default to "text". Other field types add no view, but the index still
                    // advances, so stretch and last-cell padding follow each cell's JSON position.
                    switch (object.optString("field_type", "text")) {
                        case "text":
                            createAndAddTextView(object, row, pParent, i, pColumns.length(), pActivity);
                            break;
                    }
                }
            }
            pParent.addView(row);
        }
    }

}
