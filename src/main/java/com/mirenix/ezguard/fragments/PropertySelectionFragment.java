/*
 * Shows one selectable property as a titled row. Its button opens SelectableListActivity with the
 * objects list, and the chosen item comes back through onActivityResult. The host must call
 * setBaseProperties after the views exist, since it writes to them. It must also set a listener,
 * which is told of each selection and each clear. setSelectedObject switches the row between its
 * empty and chosen look, and validate marks a required row that is still empty.
 */
package com.mirenix.ezguard.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.activities.SelectableListActivity;
import com.mirenix.ezguard.data.entities.SelectablePropertyEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * T is the type of the chosen item. It arrives as a Parcelable and is shown through a cast to
 * SelectablePropertyEntity, so it must be both.
 */
public class PropertySelectionFragment<T> extends Fragment {

    private FrameLayout containerView;
    private TextView titleView;
    private TextView valueView;
    private ImageView requiredView;
    private Button buttonView;
    private ImageView arrowView;
    private Button clearSelectionBtn;

    private Integer searchHintString;
    private Integer pageTitle;
    /**
     * Raw list sent to the picker; its elements go into a Parcelable array list extra, so they
     * must be Parcelable.
     */
    private List objectsList;
    private Boolean required;
    private T selectedObject;

    private onSelectionChangeListener<T> onSelectionChangeListener;

    /**
     * Random request code from 0 to 65534, which keeps it within 16 bits. Several instances on one
     * screen then get different codes with high probability.
     */
    private int SELECTION_REQUEST_CODE = new Random().nextInt(65535);

    /**
     * A disabled row is dimmed, cannot be clicked and is labelled unavailable; the button tint
     * changes to match.
     */
    public void isEnabled(boolean enabled) {
        containerView.setAlpha(enabled ? 1.0f : 0.4f);
        buttonView.setEnabled(enabled);
        buttonView.setText(enabled ? R.string.select_btn : R.string.unavailable);
        buttonView.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), enabled ? R.color.colorIncidentSelectBtn : R.color.colorPrimary));
    }

    public PropertySelectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved code so a result that arrives after the fragment is recreated still
        // matches.
        if (savedInstanceState != null) {
            SELECTION_REQUEST_CODE = savedInstanceState.getInt("selectionRequestCode", SELECTION_REQUEST_CODE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectionRequestCode", SELECTION_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only RESULT_OK results for this instance's code. The chosen item is read from
        // the result extra, and the listener, which must be set by then, is notified.
        if (requestCode == SELECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Parcelable result = data.getExtras().getParcelable("result");
            T selectedProperty = (T) result;
            setSelectedObject(selectedProperty);
            onSelectionChangeListener.onSelected(selectedProperty);
            clearSelectionBtn.setVisibility(View.VISIBLE);
        }
    }

    public interface onSelectionChangeListener <T> {
        void onSelected(T selectedProperty);
        void onSelectionCleared();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view  = (ViewGroup) inflater.inflate(R.layout.fragment_property_selection, container, false);
        containerView   = view.findViewById(R.id.propertySelectionContainer);
        titleView       = view.findViewById(R.id.propertySelectionTitle);
        valueView       = view.findViewById(R.id.propertySelectionValue);
        requiredView    = view.findViewById(R.id.propertySelectionRequired);
        buttonView      = view.findViewById(R.id.propertySelectionBtn);
        arrowView       = view.findViewById(R.id.propertySelectionArrow);
        clearSelectionBtn = view.findViewById(R.id.clearSelectionBtn);

        // The list is copied into an ArrayList because the extra needs one; title and hint are
        // sent as resource ids.
        buttonView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SelectableListActivity.class);
            intent.putParcelableArrayListExtra("objectsList", new ArrayList<>(objectsList));
            intent.putExtra("searchHintString", searchHintString);
            intent.putExtra("pageTitle", pageTitle);
            startActivityForResult(intent, SELECTION_REQUEST_CODE);
        });

        // Clearing returns the row to its empty look and notifies the listener.
        clearSelectionBtn.setOnClickListener(v -> {
            setSelectedObject(null);
            onSelectionChangeListener.onSelectionCleared();
        });

        return view;
    }

    /**
     * Must be called after onCreateView, because it writes the title, the required marker and the
     * enabled state into the views.
     */
    public void setBaseProperties(List objectsList, Integer title, Boolean required, Integer pageTitle, Integer searchHintString) {
        this.pageTitle          = pageTitle;
        this.searchHintString   = searchHintString;

        titleView.setText(title);
        setRequired(required);
        setObjectsList(objectsList);
    }

    public void setObjectsList(List objectsList) {
        this.objectsList = objectsList;
        // Enabled only for a list that is non-null and non-empty; an empty list shows the button
        // as unavailable.
        isEnabled(objectsList != null && objectsList.size() > 0);
    }

    public void setOnSelectionChangeListener(onSelectionChangeListener<T> onSelectionChangeListener) {
        this.onSelectionChangeListener = onSelectionChangeListener;
    }

    public void setRequired(Boolean required) {
        this.required = required;
        requiredView.setVisibility(required ? View.VISIBLE : View.GONE);
    }

    /**
     * null gives the empty look: select button shown, clear button and arrow hidden, grey area,
     * placeholder text and the required icon. Any item instead shows its value in bold black on
     * white with the ok icon.
     */
    public void setSelectedObject(T selectedProperty) {
        selectedObject = selectedProperty;
        clearSelectionBtn.setVisibility(selectedProperty != null ? View.VISIBLE : View.GONE);
        buttonView.setVisibility(selectedProperty != null ? View.GONE : View.VISIBLE);
        valueView.setText(selectedProperty != null ? ((SelectablePropertyEntity)selectedProperty).getValue() : getActivity().getString(R.string.incident_property_non_selected));
        requiredView.setImageDrawable(getActivity().getResources().getDrawable(selectedProperty != null ? R.drawable.ic_validation_ok_24dp : R.drawable.ic_requierd_24dp));
        valueView.setTextColor(getResources().getColor(selectedProperty != null ? R.color.colorBlack : R.color.colorWhite));
        valueView.setTypeface(null, selectedProperty != null ? Typeface.BOLD : Typeface.NORMAL);
        containerView.setBackground(getActivity().getDrawable(selectedProperty != null ? R.drawable.property_selection_area_white : R.drawable.property_selection_area_grey));
        titleView.setTextColor(getResources().getColor(selectedProperty == null ? R.color.colorWhite : R.color.colorBlack));
        arrowView.setVisibility(selectedProperty != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Fails only when the row is required and nothing is selected, and then paints the required
     * background; the next setSelectedObject call replaces that background.
     */
    public Boolean validate() {
        if (required && selectedObject == null) {
            containerView.setBackground(getActivity().getDrawable(R.drawable.property_selection_area_required));
            return false;
        } else {
            return true;
        }
    }
}
