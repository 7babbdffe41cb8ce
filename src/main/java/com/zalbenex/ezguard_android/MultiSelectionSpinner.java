/*
 * Holds item labels and a parallel array of check flags. setItems replaces both and clears every
 * check. performClick opens an AlertDialog instead of the dropdown, and that dialog edits the flag
 * array in place through onClick. After each change, refreshText rebuilds the adapter's single
 * entry so the spinner shows the summary.
 */
package com.zalbenex.ezguard_android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner whose click opens a multi-choice dialog. It shows the chosen items joined by commas,
 * or the prompt when nothing is chosen, and reports each change to the OnItemChanged listener.
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

	private String[] items = new String[0];
	/**
	 * Kept the same length as items by setItems, since onClick and refreshText index both arrays
	 * by the same position.
	 */
	private boolean[] selection = new boolean[0];
	private String prompt = "";
	private OnItemChanged onItemChanged;
	private ArrayAdapter<String> adapter;

	public MultiSelectionSpinner(Context context, OnItemChanged onItemChanged) {
		super(context);
		this.onItemChanged = onItemChanged;
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// After refreshText, the adapter holds exactly one entry: the summary or the prompt.
		super.setAdapter(adapter);
	}

	public void setItems(String[] items, String prompt) {
		this.items = items;
		this.prompt = prompt;
		// A new array clears all earlier checks, even for items that stay the same.
		selection = new boolean[items.length];
		refreshText();
	}

	/**
	 * Indices into the items given to setItems, in ascending order.
	 */
	public List<Integer> getSelectedIndicies() {
		List<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < selection.length; i++) {
			if (selection[i])
				selected.add(i);
		}
		return selected;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selection[which] = isChecked;
		refreshText();
		if (onItemChanged != null)
			onItemChanged.OnItemChanged();
	}

	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(prompt);
		// The dialog starts from the current flags, and the onClick taps update the same array.
		builder.setMultiChoiceItems(items, selection, this);
		// OK has no listener because each tap is already applied. Closing the dialog any way keeps
		// the changes.
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
		return true;
	}

	private void refreshText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			// With items {A, B, C} and A and C checked, the text is "A, C". With none checked, the
			// prompt shows.
			if (selection[i]) {
				if (text.length() > 0)
					text.append(", ");
				text.append(items[i]);
			}
		}
		adapter.clear();
		adapter.add(text.length() > 0 ? text.toString() : prompt);
	}
}
