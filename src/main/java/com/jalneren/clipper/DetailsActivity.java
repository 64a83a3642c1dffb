/*
 * Shows one clip's label, content, time, word and character counts and MIME type from the intent
 * extras, and closes when OK is pressed. Extras may be partial: ContentFragment sends only content
 * and type for the live clipboard clip. Missing values fall back to "My Clipboard", to counts
 * worked out from the content, and to the text "Currently clipped".
 */
package com.jalneren.clipper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DetailsActivity extends Activity {
	
	private TextView mLabelText, mContentText, mDateText, mWordsText, mLengthText, mTypeText;
	public static final String EXTRA_LABEL = "label";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_TIME = "time";
	public static final String EXTRA_WORDS = "words";
	public static final String EXTRA_LENGTH = "length";
	private String mLabel, mContent, mType;
	private long mTime;
	private int mCharacters, mWordCount;
	private ClipUtils mClipUtils;
	private Button okButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// requestWindowFeature must run before setContentView, and the left icon can only be set
		// once that feature is requested.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.details_layout);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_paste_holo_light);
		mClipUtils = new ClipUtils(this);
		
		mLabelText = (TextView) findViewById(R.id.clip_label);
		mDateText = (TextView) findViewById(R.id.clip_date);
		mContentText = (TextView) findViewById(R.id.clip_content);
		mWordsText = (TextView) findViewById(R.id.clip_words);
		mLengthText = (TextView) findViewById(R.id.clip_length);
		mTypeText = (TextView) findViewById(R.id.clip_type);
		
		okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(mOnClickListener);
		
		handleIntent(getIntent().getExtras());
		
		super.onCreate(savedInstanceState);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};
	
	private void handleIntent(Bundle extras){
			
		if (getIntent().hasExtra(EXTRA_LABEL))
			mLabel = extras.getString(EXTRA_LABEL);
        
		if (getIntent().hasExtra(EXTRA_CONTENT))
			mContent = extras.getString(EXTRA_CONTENT);
        
        if (getIntent().hasExtra(EXTRA_TYPE))
        	mType = extras.getString(EXTRA_TYPE);
        
        // -1 marks that no stored time was given and selects "Currently clipped" below.
        if (getIntent().hasExtra(EXTRA_TIME))
        	mTime = extras.getLong(EXTRA_TIME);
        else
        	mTime = -1;
        
        if (!TextUtils.isEmpty(mLabel)) {
			mLabelText.setText(mLabel);
			
		} else {
			mLabel = "My Clipboard";
			mLabelText.setText(mLabel);
		}
        
        // Without a length extra the content's characters are counted, so "hello world" gives 11.
        if (getIntent().hasExtra(EXTRA_LENGTH))
        	mCharacters = extras.getInt(EXTRA_LENGTH);
        else
        	mCharacters = mContent.length();
        
        if (getIntent().hasExtra(EXTRA_WORDS))
        	mWordCount = extras.getInt(EXTRA_WORDS);
        else 
        	mWordCount = mClipUtils.getWordCount(mContent);
        
        // Empty or missing content leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mContent)) {
        	mContentText.setText(mContent);
        }
        
        String time = "Currently clipped";
        if (mTime != -1) {
        	time = ClipUtils.getTimeAsString(getApplicationContext(), mTime);
        }
        mDateText.setText(time);
		mTypeText.setText("Type: "+mType);
        mWordsText.setText("Words: "+mWordCount);
        mLengthText.setText("Characters: "+mCharacters);
	}

}
