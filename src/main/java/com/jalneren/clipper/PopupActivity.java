/*
 * Shows a small form to add or edit one clip, with a label, content, a favorite checkbox and Save,
 * Cancel and Share buttons. Intent extras set it up: an EXTRA_ID other than -1 edits that clip,
 * otherwise a new one is added. A missing label is derived from the content or numbered after the
 * total clip count. Saving requires both fields and then asks ClipUtils whether the label is
 * taken; if it is, an overwrite dialog removes the clip with that name before saving.
 */
package com.jalneren.clipper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PopupActivity extends Activity {
	public static final String EXTRA_FAVORITE = "favorite";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_LABEL = "label";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_HIDE_SHARE = "hideShare";
	public static boolean isActive = false;

	/**
	 * The value -1 means a new clip; any other value is the id of the clip to edit.
	 */
	private long mId = -1;
	private boolean isFavorite = false;
	private EditText mEditLabel;
	private EditText mEditContent;
	/**
	 * Holds the label from the intent at first, then the label field's text as read on each click
	 * or save.
	 */
	private String mLabel;
	private ClipUtils mClipUtils;
	/**
	 * Kept so that onStop can dismiss the overwrite dialog if it is still showing.
	 */
	private Dialog mDialog;
	/**
	 * MIME type passed on to save and share, defaulting to text/plain when the intent gives none.
	 */
	private String mType;
	private Button mSaveButton;
	private Button mCancelButton;
	private Button mShareButton;
	private CheckBox mCheckBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.popup_layout);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_edit);

		mClipUtils = new ClipUtils(this);
		
		mEditLabel = (EditText) findViewById(R.id.editLabel);
		mEditContent = (EditText) findViewById(R.id.editContent);
		// The keyboard's Done action copies the checkbox and saves, like the Save button.
		// Returning true consumes every editor action, Done or not.
		mEditContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					isFavorite = mCheckBox.isChecked();
					save();
				}
				return true;
			}
		});
		mSaveButton = (Button) findViewById(R.id.saveButton);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mShareButton = (Button) findViewById(R.id.shareButton);
		mCheckBox = (CheckBox) findViewById(R.id.mFavoriteCheckbox);

		mSaveButton.setOnClickListener(mOnClickListener);
		mCancelButton.setOnClickListener(mOnClickListener);
		mShareButton.setOnClickListener(mOnClickListener);

		// Called after all views are found, because handleIntent writes into the fields, the
		// checkbox and the share button. The bundle may be null when there are no extras, but it
		// is read only after hasExtra succeeds.
		handleIntent(getIntent().getExtras());
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		isActive = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isActive = false;
		if(mDialog != null) {
			if(mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void handleIntent(Bundle extras) {
		String content = null;

		// getLongExtra returns -1 when the id is absent, which keeps new-clip mode.
		mId = getIntent().getLongExtra(EXTRA_ID, -1);
		
		if(getIntent().hasExtra(EXTRA_LABEL)) {
			mLabel = extras.getString(EXTRA_LABEL);
		}
		
		if(getIntent().hasExtra(EXTRA_CONTENT)) {
			content = extras.getString(EXTRA_CONTENT);
		}
		
		if(getIntent().hasExtra(EXTRA_TYPE)) {
			mType = extras.getString(EXTRA_TYPE);
		} else {
			mType = "text/plain";
		}
		
		// Only the presence of this extra matters; its value is never read.
		if(getIntent().hasExtra(EXTRA_HIDE_SHARE)) {
			mShareButton.setOnClickListener(null);
			mShareButton.setVisibility(View.GONE);
		}
		
		if(getIntent().hasExtra(EXTRA_FAVORITE)) {
			isFavorite = extras.getBoolean(EXTRA_FAVORITE);
		}
		
		mCheckBox.setChecked(isFavorite);
		
		if(!TextUtils.isEmpty(mLabel)) {
			// Get label name from intent
			mEditLabel.setText(mLabel);
		} else {
			// Create default name if no label was extracted from intent
			if(!TextUtils.isEmpty(content)) {
				mLabel = mClipUtils.getClipNameFromContent(content);
			} else {
				// With neither label nor content given, the default label follows the count; for
				// example, 7 stored clips give "Clip 8".
				mLabel = "Clip " + (mClipUtils.getTotalClipCount() + 1);
			}
			mEditLabel.setText(mLabel);
		}
		// Places the cursor after the label text.
		mEditLabel.setSelection(mEditLabel.getText().length());
		
		// In edit mode the content field becomes multi-line (3 to 5 lines) and the window title
		// shows the label.
		if(mId != -1) {
			mEditContent.setSingleLine(false);
			mEditContent.setMaxLines(5);
			mEditContent.setMinLines(3);
			setTitle(mLabel);
		}
		
		if(!TextUtils.isEmpty(content)) {
			mEditContent.setText(content);
		}
	}

	private boolean verifyFields() {
		return !TextUtils.isEmpty(mEditLabel.getText()) && !TextUtils.isEmpty(mEditContent.getText());
	}

	public void save() {
		mLabel = mEditLabel.getText().toString();
		if(verifyFields()) {
			// The current id is passed along with the label, and a true result brings up the
			// overwrite dialog instead of saving.
			if(!mClipUtils.hasClipName(mLabel, mId)) {
				doSave();
				
				Toast.makeText(this, "Added item to ClipIT", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				mDialog = mClipUtils.getOverwriteDialog(mLabel)
				.setPositiveButton("OK", mDialogOnClickListener)     
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
		} else {
			Toast.makeText(this, "Label and Content fields are required", Toast.LENGTH_SHORT).show();
		}
	}

	private void doSave() {
		// The favorite flag is passed to ClipUtils as an int: 1 for favorite, 0 otherwise.
		int addOrFavorite = 0;
		if(isFavorite) {
			addOrFavorite = 1;
		}
		// An id of -1 adds a new clip; any other id edits that clip.
		if (mId == -1) {
			mClipUtils.addToClip(mLabel, mType, mEditContent.getText().toString(), addOrFavorite);
		} else {
			mClipUtils.editClip(mId, mLabel, mType, mEditContent.getText().toString(), addOrFavorite);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			mLabel = mEditLabel.getText().toString();
			String content = mEditContent.getText().toString();
			// The checkbox is copied into isFavorite on a button click, as on the keyboard's Done.
			isFavorite = mCheckBox.isChecked();
			switch(v.getId()) {
			case R.id.saveButton:
				save();
				break;
			case R.id.cancelButton:
				finish();
				break;
			case R.id.shareButton:
				// Sharing needs only content. An empty label is passed as "", and the popup closes
				// without saving anything.
				if(!TextUtils.isEmpty(content)) {
					if(TextUtils.isEmpty(mLabel)) {
						mLabel = "";
					}
					mClipUtils.shareClip(mLabel, content, mType);
					finish();
				} else {
					Toast.makeText(PopupActivity.this, "Content field is required", Toast.LENGTH_SHORT).show();
				}
				break;
			default:

			}
		}
	};

	private DialogInterface.OnClickListener mDialogOnClickListener = new DialogInterface.OnClickListener() {  
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Removes the clip that holds this label, then saves with the current id, so either
			// the new clip or the edited one takes that name.
			mClipUtils.removeClipByName(mLabel);
			doSave();
			
			Toast.makeText(PopupActivity.this, "Clip has been updated", Toast.LENGTH_SHORT).show();
			finish();
		}
	};
}
