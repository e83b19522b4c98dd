/*
 * Shows a full-screen dialog with no title and a transparent window background. Its text view and
 * image view are filled from two resource ids that newInstance stores in the arguments bundle.
 * Tapping the layout's background view, or anywhere outside the dialog, dismisses it, and onStart
 * widens the window to match its parent once the dialog exists.
 */
package com.sydador.tourism.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydador.tourism.R;

public class ScratchTutorialFragment extends DialogFragment {

	public static final String EXTRA_TEXT   = "text";
	public static final String EXTRA_RES_ID = "resId";

	public final String TAG = ScratchTutorialFragment.class.getSimpleName();

	/**
	 * Both parameters are resource ids. text is later passed to setText(int) as a string resource
	 * and resId to setImageResource, so neither one is literal content.
	 */
	public static ScratchTutorialFragment newInstance(int text, int resId){
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_TEXT, text);
		bundle.putInt(EXTRA_RES_ID, resId);

		ScratchTutorialFragment dialog = new ScratchTutorialFragment();
		dialog.setArguments(bundle);
		return dialog;
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog alertDialog = new Dialog(getActivity());
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_tutorial);
		alertDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		alertDialog.setCanceledOnTouchOutside(true);
		RelativeLayout dialogBackground = (RelativeLayout) alertDialog.findViewById(R.id.tutorial_dialog_background);
		dialogBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		TextView tutorialMsg = (TextView) alertDialog.findViewById(R.id.tutorial_dialog_text);
		ImageView tutorialPicture = (ImageView) alertDialog.findViewById(R.id.tutorial_dialog_imageView);

		// Arguments exist only when the fragment was built by newInstance, so creating it any
		// other way leaves getArguments() null here.
		tutorialMsg.setText( getArguments().getInt(EXTRA_TEXT));
		tutorialPicture.setImageResource(getArguments().getInt(EXTRA_RES_ID));

		return alertDialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		// safety check
		Dialog dialog = getDialog();
		if (dialog != null) {
			// This is applied in onStart, after onCreateDialog has built the window. MATCH_PARENT
			// on both axes makes the window cover the whole screen instead of wrapping the layout.
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height);
		}
	}

}
