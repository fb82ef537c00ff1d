package com.symenix.android.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.symenix.android.base.R;
import com.symenix.android.base.customviews.CustomButton;
import com.symenix.android.base.customviews.CustomTextView;
import com.symenix.android.base.helper.WidgetHelper;

/**
 * Error dialog with a title, a message and up to two buttons. Fonts, sizes, colors and texts are
 * only stored by the setters and applied once in bindWidgets during onCreate, so set them before
 * the dialog is first shown.
 */
public class ErrorDialog extends Dialog {
	public enum ErrorDialogButton {
		Positive,
		Negative,
	}
	
	public interface ErrorDialogListener {
		public void onDismissed(ErrorDialogButton clickedButton);
	}
	
	public static final String DISMISS = "DISMISS";
	ErrorDialogListener mListener = null;
	private String mTitle, mMessage, mPositive, mNegative, mTag;
	private float mTitleFontSize = 0, mMessageFontSize = 0, mButtonFontSize = 0;
	private boolean mIsHtml = false;
	private String mTitleFont, mMessageFont, mButtonFont;
	private Integer mTitleFontColor, mMessageFontColor, mButtonFontColor;
	
	public ErrorDialog(Context context) {
		super(context, R.style.AppDialog_Error);
		mListener = null;
	}
	
	public ErrorDialog(Context context, ErrorDialogListener clickCallback) {
		super(context, R.style.AppDialog_Error);
		mListener = clickCallback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the platform throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_error);
		// Back press or an outside tap reports Negative, even when no negative button is shown.
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(mListener != null)
					mListener.onDismissed(ErrorDialogButton.Negative);
				
				dismiss();
			}
		});
		
		// Runs after setContentView because the widgets it looks up come from that layout.
		bindWidgets();
	}
	
	/**
	 * Set the different fonts to be used on the dialog
	 * 
	 * @param titleFont The font to use for the title
	 * @param msgFont The font to use for the message
	 * @param buttonFont The font to use for the button label
	 */
	public void setFont(String titleFont, String msgFont, String buttonFont) {
		mTitleFont = titleFont;
		mMessageFont = msgFont;
		mButtonFont = buttonFont;
	}
	
	/**
	 * Set the different font sizes to be used on the dialog
	 * 
	 * @param titleFontDimenId The font size in pixels for the title
	 * @param msgFontDimenId The font size in pixels for the message
	 * @param buttonFontDimenId The font size in pixels for the button label
	 */
	public void setFontDimenId(float titleFontDimenId, float msgFontDimenId, float buttonFontDimenId) {
		mTitleFontSize = titleFontDimenId;
		mMessageFontSize = msgFontDimenId;
		mButtonFontSize = buttonFontDimenId;
	}
	
	/**
	 * Set the different font color for the texts on the dialog
	 * 
	 * @param titleFontColor
	 * @param msgFontColor
	 * @param buttonFontColor
	 */
	public void setFontColor(Integer titleFontColor, Integer msgFontColor, Integer buttonFontColor) {
		mTitleFontColor = titleFontColor;
		mMessageFontColor = msgFontColor;
		mButtonFontColor = buttonFontColor;
	}
	
	/**
	 * Set the texts for the dialog with string resource ids
	 * 
	 * @param titleResId
	 * @param msgResId
	 */
	public void setValues(int titleResId, int msgResId) {
		// Both ids are resolved to strings, the message included; no button texts are set.
		setValues(Integer.valueOf(titleResId), Integer.valueOf(msgResId), null, null);
	}
	
	/**
	 * Set the texts for the dialog with a title resource id and a message string
	 * 
	 * @param titleResId
	 * @param msg
	 */
	public void setValues(Integer titleResId, String msg) {
		// A null title id leaves the title null, which hides the title view.
		setValues(titleResId == null ? null : getContext().getResources().getString(titleResId), msg, null, null);
	}
	
	/**
	 * Set the texts for the dialog with resource ids and a message string
	 * 
	 * @param titleResId
	 * @param msg
	 * @param positiveBtnResId
	 */
	public void setValues(Integer titleResId, String msg, Integer positiveBtnResId) {
		setValues(titleResId == null ? null : getContext().getResources().getString(titleResId), msg, positiveBtnResId == null ? null : getContext().getResources().getString(positiveBtnResId), null);
	}
	
	/**
	 * Set the texts for the dialog with string resource ids
	 * 
	 * @param titleResId
	 * @param msgResId
	 * @param positiveBtnResId
	 */
	public void setValues(int titleResId, int msgResId, int positiveBtnResId) {
		setValues(Integer.valueOf(titleResId), Integer.valueOf(msgResId), Integer.valueOf(positiveBtnResId), null);
	}
	
	/**
	 * Set the texts for the dialog with string resource ids
	 * 
	 * @param titleResId
	 * @param msgResId
	 * @param positiveBtnResId
	 * @param negativeBtnResId
	 */
	public void setValues(Integer titleResId, Integer msgResId, Integer positiveBtnResId, Integer negativeBtnResId) {
		setValues(titleResId == null ? null : getContext().getResources().getString(titleResId),
				msgResId == null ? null : getContext().getResources().getString(msgResId),
				positiveBtnResId == null ? null : getContext().getResources().getString(positiveBtnResId),
				negativeBtnResId == null ? null : getContext().getResources().getString(negativeBtnResId));
	}
	
	/**
	 * Set the texts for the dialog with string values
	 * 
	 * @param title
	 * @param msg
	 */
	public void setValues(String title, String msg) {
		setValues(title, msg, null, null);
	}
	
	/**
	 * Set the texts for the dialog with string values
	 * 
	 * @param title
	 * @param msg
	 * @param positive
	 */
	public void setValues(String title, String msg, String positive) {
		setValues(title, msg, positive, null);
	}
	
	/**
	 * Set the texts for the dialog with string values
	 * 
	 * @param title
	 * @param msg
	 * @param positive
	 * @param negative
	 */
	public void setValues(String title, String msg, String positive, String negative) {
		mTitle = title;
		mMessage = msg;
		mPositive = positive;
		mNegative = negative;
	}
	
	/**
	 * Let the error dialog know if it has links or not to be displayed on the message.
	 * 
	 * @param html Whether the message contains HTML links
	 */
	public void isHtml(boolean html) {
		mIsHtml = html;
	}
	
	private void bindWidgets() {
		CustomTextView txtTitle = (CustomTextView)findViewById(R.id.tvTitle);
		CustomTextView txtMessage = (CustomTextView)findViewById(R.id.tvMessage);
		CustomButton btnPositive = (CustomButton)findViewById(R.id.btnPositive);
		CustomButton btnNegative = (CustomButton)findViewById(R.id.btnNegative);
		
		// A null or empty font name keeps the layout's font.
		if(!TextUtils.isEmpty(mTitleFont))
			txtTitle.setFont(mTitleFont);
		if(!TextUtils.isEmpty(mMessageFont))
			txtMessage.setFont(mMessageFont);
		if(!TextUtils.isEmpty(mButtonFont)) {
			btnPositive.setFont(mButtonFont);
			btnNegative.setFont(mButtonFont);
		}
		
		if(mTitleFontSize > 0)
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleFontSize);
		if(mMessageFontSize > 0)
			txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMessageFontSize);
		if(mButtonFontSize > 0) {
			btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, mButtonFontSize);
			btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, mButtonFontSize);
		}
		
		if(mTitleFontColor != null)
			txtTitle.setTextColor(mTitleFontColor.intValue());
		if(mMessageFontColor !=null)
			txtMessage.setTextColor(mMessageFontColor.intValue());
		if(mButtonFontColor != null) {
			btnPositive.setTextColor(mButtonFontColor.intValue());
			btnNegative.setTextColor(mButtonFontColor.intValue());
		}
		
		WidgetHelper.setSafeText(txtTitle, mTitle);
		// Read back from the view and trimmed, so a whitespace-only title hides the title too.
		if(TextUtils.isEmpty(txtTitle.getText().toString().trim()))
			txtTitle.setVisibility(View.GONE);
		else
			txtTitle.setVisibility(View.VISIBLE);
		
		if(mIsHtml)
			WidgetHelper.makeTextViewLink(txtMessage, mMessage);
		else
			WidgetHelper.setSafeText(txtMessage, mMessage);
		
		WidgetHelper.setSafeText(btnPositive, mPositive);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The listener is told before the dismiss, so it runs while the dialog is still
				// showing.
				if(mListener != null)
					mListener.onDismissed(ErrorDialogButton.Positive);
				
				dismiss();
			}
		});
		
		if(TextUtils.isEmpty(mNegative)) {
			btnNegative.setVisibility(View.GONE);
			// The anchor is optional in the layout. INVISIBLE keeps the space it takes, unlike
			// GONE.
			View anchor = findViewById(R.id.verticalAnchor);
			if(anchor != null)
				anchor.setVisibility(View.INVISIBLE);
		} else {
			WidgetHelper.setSafeText(btnNegative, mNegative);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(mListener != null)
						mListener.onDismissed(ErrorDialogButton.Negative);
					
					dismiss();
				}
			});
		}
	}
	
	public void setTag(String _tag) {
		mTag = _tag;
	}
	
	public String getTag() {
		return mTag;
	}
}
