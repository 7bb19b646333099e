/*
 * Shows a friend picker fragment that also requests each friend's location field. When Done is
 * pressed it stores the picked users in FriendPickerApplication, sets RESULT_OK and finishes, so
 * the calling activity can read the selection in its result handler. The fragment is created in
 * onCreate and its data is loaded in onStart.
 */
package com.alnelin.weatherkast;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;

import java.util.Arrays;

/**
 * Hosts the Facebook SDK's friend picker, asking for each friend's location too. Done hands the
 * selection to FriendPickerApplication and returns to MainActivity.
 */
public class PickFriendsActivity extends FragmentActivity {

	FriendPickerFragment picker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picker = new FriendPickerFragment();
		picker.setExtraFields(Arrays.asList("location"));
		picker.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
			@Override
			public void onDoneButtonClicked(PickerFragment<?> fragment) {
				FriendPickerApplication.setSelectedUsers(picker.getSelection());
				setResult(RESULT_OK);
				finish();
			}
		});
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, picker).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, after onCreate has committed the fragment, so the picker is already
		// attached when its list is loaded.
		picker.loadData(false);
	}
}
