/*
 * Shows a roster of Person rows in a RecyclerView and lets the user edit each person's presence,
 * condition and note in place. The adapter keeps the full list, a filtered view of it that backs
 * the rows, and snapshots of each person taken the first time their row switch is turned on.
 * filter rebuilds the visible rows and reports counts back to HeadCountActivity, and setList
 * replaces the data and re-applies the last filters. Row listeners edit Person objects taken from
 * the filtered view and copy them back into the full list by id. Turning a switch off restores
 * that person's snapshot.
 */
package com.mirenix.ezguard.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.activities.HeadCountActivity;
import com.mirenix.ezguard.data.entities.Person;

import java.util.ArrayList;
import java.util.List;

public class HeadCountAdapter extends RecyclerView.Adapter<HeadCountAdapter.MyHolder>{
	
	/**
	 * Full set of people given through setList; getList returns this same object, with every row
	 * edit copied into it.
	 */
	private List<Person> list = new ArrayList<>();
	/**
	 * People currently shown, indexed by adapter position. When no filter is active it is the same
	 * object as list, so edits through it reach list directly.
	 */
	private List<Person> filteredList = new ArrayList<>();
	/**
	 * Clones of each person as they were before their switch was first turned on, at most one per
	 * id; a non-empty list means the screen has unsaved changes.
	 */
	private List<Person> initialStateList = new ArrayList<>();
	private HeadCountActivity context;
	/**
	 * The last filter arguments are kept so setList can re-apply them to new data.
	 */
	private CharSequence searchFilter;
	private Integer locationFilter = null;
	private Integer shiftFilter = null;
	private Boolean presentFilter;
	private HeadCountListener listener;
	private LinearLayout personNotesLayout;
	
	/**
	 * Detaches the notes layout from the activity's view tree so it can later serve as the custom
	 * view of the note dialog.
	 */
	public HeadCountAdapter (HeadCountActivity context) {
		this.context = context;
		personNotesLayout = context.findViewById(R.id.notesLayout);
		((ViewGroup) personNotesLayout.getParent()).removeView(personNotesLayout);
	}
	
	// search for person in "listToSearch" list by matching person ID with those in "checkedPerson" object
	// and return its position in the list
	private Integer findPosInList (List<Person> listToSearch, Person checkedPerson) {
		// Returns null both for an empty list and when no id matches; callers must check for null
		// before using the index.
		Integer position = null;
		if (listToSearch.size() == 0) {
			return position;
		}
		for (int i = 0; i < listToSearch.size(); i++) {
			if (checkedPerson.getId() == listToSearch.get(i).getId()) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Replaces the element with the same id as person, so a later read from list sees the edited
	 * object; does nothing when no id matches.
	 */
	private void syncToList (List<Person> list, Person person) {
		Integer index = findPosInList(list, person);
		if (index != null) {
			list.set(index, person);
		}
	}
	
	/**
	 * A null argument disables that criterion; presentFilter true keeps present people, false
	 * keeps absent ones. The counts sent to the activity ignore presentFilter, so the labels show
	 * totals even when only one group is listed.
	 */
	public void filter (CharSequence filter, Boolean presentFilter, Integer location, Integer shiftFilter) {
		searchFilter = filter;
		this.presentFilter = presentFilter;
		locationFilter = location;
		this.shiftFilter = shiftFilter;
		String filterString = (filter == null ? null : filter.toString().toLowerCase());
		Integer numOfPers = null;
		Integer countPresent = 0;
		Integer countAbsent = 0;
		// The fast path applies only when every argument is null; an empty, non-null search string
		// still goes through the loop, where every person passes the text test.
		if (filterString == null && presentFilter == null && location == null && shiftFilter == null) {
			// The shown rows now share the full list object rather than a copy.
			filteredList = list;
			numOfPers = filteredList.size();
			for (Person p : filteredList) {
				countPresent +=  p.getPersonPresent() ? 1 : 0;
				countAbsent += !p.getPersonPresent() ? 1 : 0;
			}
		}
		else {
			List<Person> tempList = new ArrayList<>();
			numOfPers = 0;
			for (Person person : list) {
				// Text matches when the lower-cased name or employee id contains the search
				// string; location and shift must equal the filter when one is given, and a person
				// with a null location or shift never matches it.
				if (((filterString == null || filterString.isEmpty()) ||
						person.getPersonName().toLowerCase().contains(filterString) ||
						person.getEmployeeId().toLowerCase().contains(filterString)) &&
						(location == null || (person.getLocationId() != null && person.getLocationId().equals(location))) &&
						(shiftFilter == null || (person.getShiftId() != null && person.getShiftId().equals(shiftFilter)))) {
					countPresent += person.getPersonPresent() ? 1 : 0;
					countAbsent += !person.getPersonPresent() ? 1 : 0;
					numOfPers ++;
					// Counting happens before this test. Example: 5 people match the text and
					// location, 3 of them present; with presentFilter true, 3 rows are shown and
					// the labels get 5, 3 and 2.
					if (presentFilter == null || ((presentFilter && person.getPersonPresent()) ||
								(!presentFilter && !person.getPersonPresent()))) {
						tempList.add(person);
					}
				}
			}
			filteredList = tempList;
		}
		notifyDataSetChanged();
		// The activity's labels are refreshed after each filter, including the calls from setList.
		context.updateFilterLabels(numOfPers, countPresent, countAbsent);
	}
	
	@Override
	public int getItemCount() {
		return filteredList.size();
	}
	
	public List<Person> getList() {
		return this.list;
	}
	
	/**
	 * Told whether any person has an unsaved switch change, so the activity can change its save
	 * mode.
	 */
	public interface HeadCountListener {
		void saveModeChanged (boolean isAddMode);
	}
	
	/**
	 * Row holder. Every listener reads the person at the holder's current adapter position in
	 * filteredList.
	 */
	class MyHolder extends RecyclerView.ViewHolder {
		TextView personNameView, employeeIdView, noteTextView, updatedTimeView, updatedByView,
				locationNameView, shiftNameView, locationLabel, shiftLabel;
		Switch personSwitch;
		CheckBox presentCheckBox, okCheckBox, notOkCheckBox;
		ImageButton noteIcon, dialIcon;
		/**
		 * Set on each bind and read by the dial button, so a recycled holder always dials the
		 * number of the person it currently shows.
		 */
		String phoneNumber;
		
		MyHolder(@NonNull View itemView) {
			super(itemView);
			personNameView = itemView.findViewById(R.id.personName);
			employeeIdView = itemView.findViewById(R.id.employeeId);
			dialIcon = itemView.findViewById(R.id.personDialIcon);
			presentCheckBox = itemView.findViewById(R.id.presentCb);
			personSwitch = itemView.findViewById(R.id.personSw);
			okCheckBox = itemView.findViewById(R.id.checkboxOk);
			notOkCheckBox = itemView.findViewById(R.id.checkboxNotOk);
			noteIcon = itemView.findViewById(R.id.personNoteIcon);
			updatedTimeView = itemView.findViewById(R.id.personUpdatedTime);
			noteTextView = itemView.findViewById(R.id.personNote);
			updatedByView = itemView.findViewById(R.id.personUpdatedByName);
			locationLabel = itemView.findViewById(R.id.location);
			shiftLabel = itemView.findViewById(R.id.shift);
			locationNameView = itemView.findViewById(R.id.locationName);
			shiftNameView = itemView.findViewById(R.id.shiftName);
			
			// Switching on enables editing and saves the person's state before the first change.
			// Switching off puts that saved state back into both lists and rebinds the row,
			// undoing every edit made to the person since then.
			personSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean switchOn = ((Switch)view).isChecked();
					// Must run before the snapshot lookup, since findPosInList matches by this
					// person's id.
					Person checkedPerson = filteredList.get(getAdapterPosition());
					Integer listPos = findPosInList(initialStateList, checkedPerson);
					if (switchOn)
					{
						presentCheckBox.setEnabled(true);
						noteIcon.setEnabled(true);
						presentCheckBox.setButtonTintList(ColorStateList.valueOf(view.getContext().getResources().getColor(R.color.colorAccent)));
						noteIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent)));
						if (presentCheckBox.isChecked()) {
							okCheckBox.setVisibility(View.VISIBLE);
							notOkCheckBox.setVisibility(View.VISIBLE);
							notOkCheckBox.setEnabled(true);
							okCheckBox.setEnabled(true);
							presentCheckBox.setButtonTintList(ColorStateList.valueOf(view.getContext().getResources().getColor(
									notOkCheckBox.isChecked() ? R.color.colorPersonNotOk :
											(okCheckBox.isChecked() ? R.color.colorPersonOk : R.color.colorAccent))));
						}
						if (listPos == null) { // if it is the first change in the person in the list, save initial state
							initialStateList.add((Person) checkedPerson.clone());
						}
						checkedPerson.setPersonSw(true); //change in current state
					}
					
					else {
						if (listPos != null) {
							// The snapshot is removed so a later switch-on takes a fresh one. A
							// clone goes into the lists so further edits cannot alter a stored
							// snapshot.
							Person initialStatePerson = initialStateList.remove((int) listPos);
							Person cloned = (Person) initialStatePerson.clone(); // clone to make sure initial state object doesn't change by reference
							Integer updateListPos = findPosInList(list, cloned); // get index of corresponding person in original list
							if (updateListPos != null) {
								list.set(updateListPos, cloned); // put person back in list with initial state values
								syncToList(filteredList, cloned);
								// Rebinding redraws the row from the restored values, which also
								// disables its controls again.
								notifyItemChanged(getAdapterPosition());
							}
						}
					}
					
					// setListener must have been called before any switch is clicked, since the
					// listener is used here without a null check.
					boolean isAddMode = initialStateList.size() > 0;
					listener.saveModeChanged(isAddMode);
				}
			});
			
			// Both checking and unchecking reset the condition to unknown, so ok and not-ok must
			// be chosen again after presence changes.
			presentCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean isPresentSelected = ((CheckBox) view).isChecked();
					if (isPresentSelected) {
						okCheckBox.setVisibility(View.VISIBLE);
						notOkCheckBox.setVisibility(View.VISIBLE);
						notOkCheckBox.setEnabled(true);
						okCheckBox.setEnabled(true);
						locationLabel.setVisibility(View.VISIBLE);
						shiftLabel.setVisibility(View.VISIBLE);
						locationNameView.setVisibility(View.VISIBLE);
						shiftNameView.setVisibility(View.VISIBLE);
					}
					else {
						okCheckBox.setVisibility(View.GONE);
						notOkCheckBox.setVisibility(View.GONE);
						notOkCheckBox.setChecked(false);
						okCheckBox.setChecked(false);
						notOkCheckBox.setEnabled(false);
						okCheckBox.setEnabled(false);
						locationLabel.setVisibility(View.GONE);
						shiftLabel.setVisibility(View.GONE);
						locationNameView.setVisibility(View.GONE);
						shiftNameView.setVisibility(View.GONE);
						presentCheckBox.setButtonTintList(ColorStateList.valueOf(view.getContext().getResources().getColor(R.color.colorAccent)));
					}
					
					Person checkedPerson = filteredList.get(getAdapterPosition());
					checkedPerson.setPersonPresent(isPresentSelected);
					// This reset matches the checkbox state, because unchecking hid and cleared
					// both condition boxes above.
					checkedPerson.setCondition(Person.CONDITION_UNKNOWN);
					syncToList(list, checkedPerson);
				}
			});
			
			okCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean isOkChecked = ((CheckBox) view).isChecked();
					// The ok and not-ok boxes act as a pair where at most one is checked.
					// Unchecking ok leaves the condition unknown rather than not-ok.
					notOkCheckBox.setChecked(false);
					presentCheckBox.setButtonTintList(ColorStateList.valueOf(view.getContext().getResources().getColor(
							isOkChecked ? R.color.colorPersonOk : R.color.colorAccent)));
					
					Person checkedPerson = filteredList.get(getAdapterPosition());
					int condId = isOkChecked ? Person.CONDITION_OK : Person.CONDITION_UNKNOWN;
					checkedPerson.setCondition(condId);
					syncToList(list, checkedPerson);
				}
			});
			
			notOkCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean isNotOkChecked = ((CheckBox) view).isChecked();
					okCheckBox.setChecked(false);
					presentCheckBox.setButtonTintList(ColorStateList.valueOf(view.getContext().getResources().getColor(
							isNotOkChecked ? R.color.colorPersonNotOk : R.color.colorAccent)));
					
					Person checkedPerson = filteredList.get(getAdapterPosition());
					int condId = isNotOkChecked ? Person.CONDITION_NOT_OK : Person.CONDITION_UNKNOWN;
					checkedPerson.setCondition(condId);
					syncToList(list, checkedPerson);
				}
			});
			
			noteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Person selectedPerson = filteredList.get(getAdapterPosition());
					
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setTitle(R.string.person_note);
					alertBuilder.setMessage(R.string.person_enter_note);
					// The one notes layout is reused by every dialog. Android refuses to add a
					// view that already has a parent, so the layout is detached from the previous
					// dialog first.
					ViewGroup parent = (ViewGroup) personNotesLayout.getParent();
					if (parent != null) {
						parent.removeView(personNotesLayout);
					}
					
					EditText notesField = personNotesLayout.findViewById(R.id.notesField);
					notesField.setText(selectedPerson.getNotes());
					View cleanTextBtn = personNotesLayout.findViewById(R.id.clearNotesBtn);
					cleanTextBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							notesField.setText(null);
						}
					});
					alertBuilder.setView(personNotesLayout);
					
					alertBuilder.setPositiveButton(R.string.save_note, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							String newNoteText = notesField.getText().toString();
							// Empty text is stored as null, which is the value onBindViewHolder
							// tests to hide the note line.
							if (TextUtils.isEmpty(newNoteText)) {
								newNoteText = null;
								noteTextView.setVisibility(View.GONE);
							}
							else {
								noteTextView.setVisibility(View.VISIBLE);
							}
							noteTextView.setText(newNoteText);
							selectedPerson.setNotes(newNoteText);
							syncToList(list, selectedPerson);
						}
					});
					
					alertBuilder.setNegativeButton(R.string.cancel, null);
					
					alertBuilder.show();
				}
			});
			
			dialIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// ACTION_VIEW with a tel: URI opens the dialer with the number filled in,
					// without placing the call.
					Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
					context.startActivity(callIntent);
				}
			});
		}
	}
	
	@NonNull
	@Override
	public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.person_item, parent, false);
		MyHolder holder = new MyHolder(view);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(@NonNull MyHolder holder, int position) {
		// Views are recycled, so every enabled state, visibility and tint is set again on each
		// bind rather than left from an earlier person.
		Person currentPerson = filteredList.get(position);
		holder.personNameView.setText(currentPerson.getPersonName());
		holder.employeeIdView.setText(currentPerson.getEmployeeId());
		holder.personSwitch.setChecked(currentPerson.getPersonSw());
		holder.presentCheckBox.setChecked(currentPerson.getPersonPresent());
		holder.okCheckBox.setChecked(currentPerson.getCondition() == Person.CONDITION_OK);
		holder.notOkCheckBox.setChecked(currentPerson.getCondition() == Person.CONDITION_NOT_OK);
		holder.updatedTimeView.setText(currentPerson.getUpdated() != null ? currentPerson.getUpdated() :
				context.getString(R.string.never));
		holder.updatedByView.setText(currentPerson.getUpdatedBy() != null ? currentPerson.getUpdatedBy() :
				context.getString(R.string.none));
		holder.locationNameView.setText(currentPerson.getLocation() != null ? currentPerson.getLocation() :
				context.getString(R.string.none));
		holder.shiftNameView.setText(currentPerson.getShift() != null ? currentPerson.getShift() :
				context.getString(R.string.none));
		holder.phoneNumber = currentPerson.getPhoneNumber();
		// Controls start disabled and the condition boxes hidden; only a switched-on row enables
		// them below.
		holder.noteIcon.setEnabled(false);
		holder.presentCheckBox.setEnabled(false);
		holder.okCheckBox.setEnabled(false);
		holder.notOkCheckBox.setEnabled(false);
		holder.okCheckBox.setVisibility(View.GONE);
		holder.notOkCheckBox.setVisibility(View.GONE);
		holder.locationLabel.setVisibility(currentPerson.getPersonPresent() ? View.VISIBLE : View.GONE);
		holder.shiftLabel.setVisibility(currentPerson.getPersonPresent() ? View.VISIBLE : View.GONE);
		holder.locationNameView.setVisibility(currentPerson.getPersonPresent() ? View.VISIBLE : View.GONE);
		holder.shiftNameView.setVisibility(currentPerson.getPersonPresent() ? View.VISIBLE : View.GONE);
		
		holder.noteIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorWhite)));
		holder.presentCheckBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
		if (currentPerson.getNotes() == null)
		{
			holder.noteTextView.setVisibility(View.GONE);
		}
		else
		{
			holder.noteTextView.setVisibility(View.VISIBLE);
			holder.noteTextView.setText(currentPerson.getNotes());
		}
		
		// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
		// a person has no number.
		holder.dialIcon.setVisibility((holder.phoneNumber != null && holder.phoneNumber.length() > 0) ?
				View.VISIBLE : View.INVISIBLE);
		
		// With the switch on, the present box's tint shows the condition: ok, not-ok, or accent
		// when the condition is unknown.
		if (currentPerson.getPersonSw()) {
			holder.okCheckBox.setEnabled(true);
			holder.presentCheckBox.setEnabled(true);
			holder.notOkCheckBox.setEnabled(true);
			holder.noteIcon.setEnabled(true);
			holder.noteIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent)));
			if (currentPerson.getPersonPresent()) {
				holder.okCheckBox.setVisibility(View.VISIBLE);
				holder.notOkCheckBox.setVisibility(View.VISIBLE);
				int cond = currentPerson.getCondition();
				holder.presentCheckBox.setButtonTintList(ColorStateList.valueOf(
						cond == Person.CONDITION_OK ? context.getResources().getColor(R.color.colorPersonOk) :
								(cond == Person.CONDITION_NOT_OK ? context.getResources().getColor(R.color.colorPersonNotOk) :
										context.getResources().getColor(R.color.colorAccent))));
			}
			else {
				// An absent person whose condition is not unknown keeps the primary tint set
				// above.
				if (currentPerson.getCondition() != Person.CONDITION_UNKNOWN) {
					return;
				}
				holder.presentCheckBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent)));
			}
		}
		else {
			// With the switch off the row is read-only; absent people keep the primary tint, while
			// for present people a disabled colour shows the condition.
			if (!currentPerson.getPersonPresent()) {
				return;
			}
			int cond = currentPerson.getCondition();
			if (cond == Person.CONDITION_OK) {
				holder.presentCheckBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPersonOkDisable)));
				holder.okCheckBox.setVisibility(View.VISIBLE);
			}
			else if (cond == Person.CONDITION_NOT_OK) {
				holder.presentCheckBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPersonNotOkDisable)));
				// Clears any visibility left from an earlier bind, so only the not-ok box is
				// shown.
				holder.okCheckBox.setVisibility(View.GONE);
				holder.notOkCheckBox.setVisibility(View.VISIBLE);
			}
			else {
				holder.presentCheckBox.setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPersonOkDisable)));
			}
		}
	}
	
	/**
	 * New data drops all snapshots, so the save mode is no longer tied to edits of the old list,
	 * and the last search, presence, location and shift filters are applied to it.
	 */
	public void setList(List<Person> list) {
		this.list = list;
		initialStateList = new ArrayList<>();
		filter(searchFilter, presentFilter, locationFilter, shiftFilter);
	}
	
	/**
	 * Needed before the first switch click, because the switch listener calls it on every toggle.
	 */
	public void setListener (HeadCountListener listener) {
		this.listener = listener;
	}
}
