/*
 * Runs a native challenge screen. populateChallenge builds the views from the shared ChallengeHost
 * state, and the user's answer, a resend or a cancel each run on a background thread that submits
 * the pending request and then finishes the activity. The challenge type decides which input is
 * added (a single-line text field, radio buttons, checkboxes or out-of-band text) and which button
 * labels and styles apply; HTML challenges build nothing here. After population, a repeating timer
 * calls checkTimeout, which cancels once the state's timeout is no longer positive and no progress
 * dialog is showing. Worker threads post to DismissHandler to close the progress dialog rather
 * than dismissing it themselves, and sendRequest routes failures to the host listener.
 */
package tls2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nsoftware.ipworks3ds.sdk.core.ClientMultiSelectChallengeListener;
import com.nsoftware.ipworks3ds.sdk.core.ClientOutOfBandChallengeListener;
import com.nsoftware.ipworks3ds.sdk.core.ClientSingleSelectorChallengeListener;
import com.nsoftware.ipworks3ds.sdk.core.SDKToolbarLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.security.challenge.DrawableRes;
import app.security.challenge.ViewIds;
import app.security.challenge.LayoutRes;
import app.security.challenge.StringRes;

import customization.UiConfig;
import customization.UiConfig.UiElement;
import customization.UiStyle;
import events.ProtocolErrorEvent;
import events.RuntimeErrorEvent;

public class ChallengeActivity extends AppCompatActivity
{
	/**
	 * One shared params instance is reused for every radio group, radio button and checkbox this
	 * screen creates.
	 */
	public static LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Each radio button's id is this base plus the option index, so the third option (index 2)
	 * gets 5002.
	 */
	public static int radioIdBase = 5000;
	/**
	 * Bitmaps shared by every instance of this screen. Each ImageLoaderTask receives this map, and
	 * onTrimMemory empties it.
	 */
	public static final Map<String, Bitmap> imageCache = new HashMap<>();
	/**
	 * normalizeNewlines substitutes this platform separator for escaped newline sequences in
	 * server-supplied text.
	 */
	public static final String LINE_SEPARATOR = System.getProperty(BlockCipherOps.decodeText(378, 14, 76));

	/**
	 * Set by showProgressDialog and reset to null by DismissHandler. While it is showing,
	 * checkTimeout will not cancel.
	 */
	public LoadingDialog progressDialog;
	/**
	 * Cancel and send clear this before they finish the activity, so leaving the screen for an
	 * action the user started shows no background toast.
	 */
	public boolean showMovedToast = true;
	/**
	 * Created once by startRefreshTimer. It is cancelled by onDestroy, and by checkTimeout after
	 * it queues a cancel.
	 */
	public Timer refreshTimer = null;
	/**
	 * Handler() binds to the looper of the constructing thread, which for an activity is the main
	 * thread, so dismissals run there.
	 */
	public final Handler dismissHandler = new DismissHandler(this);

	@Override
	public void onDestroy()
	{
		// Stops the periodic timeout check so it cannot queue a cancel after the screen is gone.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		SDKToolbarLayout.current = null;
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ChallengeHost sdk = ChallengeHost.instance;
		// If the timeout ran out while the screen was away, returning to it cancels the challenge
		// at once, unless a request dialog is showing.
		checkTimeout(this, sdk.getState());
	}

	@Override
	public void onPause()
	{
		// The toast appears only when the user left on their own and the host context exists. An
		// empty string resource turns it off.
		if (showMovedToast && ChallengeHost.instance.context != null) {
			String msg = ChallengeHost.instance.context.getResources().getString(StringRes.app_moved_to_background);
			if (msg.length() > 0) {
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		}
		super.onPause();
	}

	@Override
	public void onTrimMemory(int level)
	{
		// Every cached bitmap is dropped, whatever the trim level.
		imageCache.clear();
		super.onTrimMemory(level);
	}

	@Override
	public void onBackPressed()
	{
		// Back cancels the challenge; the default back behaviour is never called.
		cancelChallenge(this);
	}

	public static String normalizeNewlines(String base) {
		// Replaces the two characters backslash and n, not real newline characters. For example,
		// the text a\nb becomes a, separator, b.
		return base.replace("\\n", LINE_SEPARATOR);
	}

	/**
	 * Lets worker threads have the dialog dismissed on the handler's thread.
	 */
	public static void postDismiss(ChallengeActivity activity) {
		activity.dismissHandler.sendEmptyMessage(0);
	}

	/**
	 * A static route into applyCompoundDrawable for the anonymous click listeners below.
	 */
	public static void applyCompoundDrawableVia(ChallengeActivity activity, TextView view, Drawable drawable, int drawablePos) {
		activity.applyCompoundDrawable(view, drawable, drawablePos);
	}

	/**
	 * Called from the timer thread. checkTimeout posts the actual cancel to the UI thread itself.
	 */
	public static void runTimeoutCheck(ChallengeActivity activity, AppCompatActivity hostActivity, ChallengeState state) {
		activity.checkTimeout(hostActivity, state);
	}

	/**
	 * Overwrites progressDialog without dismissing any earlier one. It shows a dialog, so it must
	 * be called on the UI thread.
	 */
	public final void showProgressDialog(final AppCompatActivity activity)
	{
		progressDialog = new LoadingDialog(activity);
		progressDialog.setMinShowSeconds(1);
		progressDialog.show();
	}

	// 1 puts the drawable on the left, 0 on the right, anything else removes it
	public final void applyCompoundDrawable(TextView view, Drawable drawable, int drawablePos) {
		// setCompoundDrawables draws with each drawable's existing bounds, which is why
		// populateChallenge calls setBounds before using this.
		if (drawablePos == 1) {
			view.setCompoundDrawables(drawable, null, null, null);
		} else if (drawablePos == 0) {
			view.setCompoundDrawables(null, null, drawable, null);
		} else {
			view.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Cancels the challenge on a background thread and closes the activity.
	 */
	public void cancelChallenge(final AppCompatActivity activity)
	{
		// Finishing triggers onPause, and a cancel the user chose should not produce the
		// background toast.
		showMovedToast = false;
		showProgressDialog(activity);
		// The request runs off the UI thread. The dialog shown above stays up until postDismiss in
		// finally.
		new Thread() {
			public void run() {
				try {
					ChallengeHost sdk = ChallengeHost.instance;
					ChallengeState state = sdk.getState();
					try {
						// A field is read before cancelling. If that read throws, the host's
						// exception handler takes it and no request is sent, but finally still
						// dismisses and finishes.
						state.getField(BlockCipherOps.decodeText(180, 33, 56));
					} catch (ChallengeException e) {
						sdk.handleException(e);
						return;
					}

					// On failure, sendRequest has already told the listener, and reportFailure
					// adds a further record. cancelled is sent only after a successful submit.
					if (!sendRequest(dismissHandler))
					{
						sdk.reportFailure(BlockCipherOps.decodeText(213, 50, 85));
					}
					else
					{
						sdk.getListener().cancelled();
					}
				} finally {
					// Runs on every path, including the early return above, so the dialog is
					// dismissed and the activity closed whatever happens.
					postDismiss(ChallengeActivity.this);
					activity.finish();
				}
			}
		}.start();
	}

	/**
	 * Builds the whole challenge page from the current state, in this order: window setup, images,
	 * texts, the type-specific input, buttons, whitelist, the collapsible info sections and
	 * finally the timeout timer. Any exception is reported as a runtime error event instead of
	 * escaping.
	 */
	public void populateChallenge(final AppCompatActivity activity, Context context, View.OnClickListener listener)
	{
		try {
			ChallengeHost sdk = ChallengeHost.instance;
			final ChallengeState state = sdk.getState();
			ChallengeType challengeType = ChallengeTypeResolver.resolveType();

			// HTML challenges get no content view, cancel binding or timer from this method.
			if (challengeType == ChallengeType.HTML) {
				return;
			}

			UiConfig uiConfig = sdk.uiConfig;
			// A default config is created and stored on the host, so later calls and screens share
			// the same instance.
			if (uiConfig == null) {
				uiConfig = new UiConfig();
				sdk.uiConfig = uiConfig;
			}

			UiStyle uiStyle = uiConfig.getStyle();

			Window window = activity.getWindow();
			// FLAG_SECURE keeps the challenge out of screenshots and off non-secure displays. It
			// is set before the content view is attached.
			window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			activity.setContentView(LayoutRes.activity_nsoftwaresdk_listener);
			BlockCipherOps.setupWindow(window, activity.getIntent());
			bindCancelButton(activity);

			String bgColor = uiConfig.getBackgroundColor();
			// A null from parseColor leaves the layout's own background in place.
			if (bgColor != null) {
				Integer color = BlockCipherOps.parseColor(bgColor);
				if (color != null) {
					activity.findViewById(ViewIds.checkoutView).setBackgroundColor(color);
				}
			}

			String psImageUrl = state.getPsImageUrl();
			ImageView psImageView = activity.findViewById(ViewIds.psImage);
			// An empty URL leaves the image view as laid out. Loading runs asynchronously through
			// the shared cache.
			if (psImageUrl.length() > 0) {
				new ImageLoaderTask(psImageView, imageCache).execute(psImageUrl);
			}

			String issuerImageUrl = state.getIssuerImageUrl();
			ImageView issuerImageView = activity.findViewById(ViewIds.issuerImage);
			if (issuerImageUrl.length() > 0) {
				new ImageLoaderTask(issuerImageView, imageCache).execute(issuerImageUrl);
			}

			// Add the other labels and data
			LinearLayout challengeLayout = activity.findViewById(ViewIds.challengeLayout);

			// InfoHeader
			TextView textView = challengeLayout.findViewById(ViewIds.infoHeader);
			// Without a pending request, every server-supplied text on the page falls back to an
			// empty string.
			textView.setText(state.request == null ? "" : state.request.data.infoHeader.getValue());
			UiElement infoHeader = UiElement.INFO_HEADER;
			BlockCipherOps.styleView(textView, BlockCipherOps.resolveTypeface(uiStyle, infoHeader), uiStyle.getColor(infoHeader),
					BlockCipherOps.getGravity(uiStyle, infoHeader), BlockCipherOps.getMargin(uiStyle, infoHeader), uiStyle.getFontSize(), uiStyle.getPadding(infoHeader));

			// InfoText
			LinearLayout infoTextLayout = activity.findViewById(ViewIds.infoTextLayout);
			TextView infoTextView = infoTextLayout.findViewById(ViewIds.infoText);
			infoTextView.setText(normalizeNewlines(state.request == null ? "" : state.request.data.infoText.getValue()));
			BlockCipherOps.styleView(uiStyle, infoTextView, UiElement.INFO_TEXT);

			// Getting the warning image
			String warningFlagField = (state.request == null ? "" : state.request.data.warningFlag.getValue());
			// Only an exact "Y" keeps the warning image. Any other value, including the empty
			// default when there is no request, removes it.
			if (!warningFlagField.equals("Y")) {
				ImageView warningImage = activity.findViewById(ViewIds.warningImage);
				infoTextLayout.removeView(warningImage);
			}

			// InfoLabel
			textView = challengeLayout.findViewById(ViewIds.infoLabel);
			String label = state.request == null ? "" : state.request.data.infoLabel.getValue();
			// Removing the empty label, rather than setting blank text, keeps it from taking up
			// space in the layout.
			if (label == null || label.length() == 0) {
				challengeLayout.removeView(textView);
			} else {
				textView.setText(label.replace("\\n", LINE_SEPARATOR));
				BlockCipherOps.styleView(uiStyle, textView, UiElement.INFO_LABEL);
			}

			final LinearLayout challengeDataLayout = activity.findViewById(ViewIds.challengeDataLayout);

			if (challengeType == ChallengeType.TEXT) {
				// Text challenge
				EditText editText = new EditText(context);
				editText.setText("");
				editText.setMaxLines(1);
				editText.setSingleLine();
				// Adds 20 px of left padding and keeps the other three paddings unchanged.
				editText.setPadding(20, editText.getPaddingTop(), editText.getPaddingRight(), editText.getPaddingBottom());
				editText.setBackground(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.edittext_background));
				editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				BlockCipherOps.applyEditTextStyle(uiConfig.getTextBoxStyle(), editText);

				challengeDataLayout.addView(editText);
			} else if (challengeType == ChallengeType.SINGLE_SELECT) {
				// Single-select needs the activity to implement this listener. If it does not, the
				// cast throws and the outer catch reports a runtime error.
				ClientSingleSelectorChallengeListener singleSelectListener = (ClientSingleSelectorChallengeListener)activity;
				singleSelectListener.setSelection(state.request == null ? null : state.request.getSelection());
				String[] selectionInfo = singleSelectListener.getSelectionLabels();
				// Missing labels are fatal: this exception reaches the outer catch and becomes a
				// runtime error event, so the timer is never started.
				if (selectionInfo == null) {
					throw new RuntimeException(BlockCipherOps.decodeText(0, 55, 37));	
				}

				RadioGroup radioGroup = new RadioGroup(context);
				radioGroup.setLayoutParams(wrapContentParams);
				Integer selectionListColor = BlockCipherOps.parseColor(uiStyle.getColor(UiElement.SELECTION_LIST));
				if (selectionListColor != null) {
					challengeDataLayout.setBackgroundColor(selectionListColor);
				}

				// With three labels, the buttons get ids 5000, 5001 and 5002 and are added in
				// label order.
				for (int i = 0; i < selectionInfo.length; i++) {
					String choice = selectionInfo[i];
					RadioButton radioButton = new RadioButton(context);
					radioButton.setLayoutParams(wrapContentParams);
					radioButton.setText(choice);
					radioButton.setId(radioIdBase + i);
					BlockCipherOps.styleView(uiStyle, radioButton, UiElement.SELECTION_LIST);
					radioGroup.addView(radioButton);
				}
				challengeDataLayout.addView(radioGroup);
			} else if (challengeType == ChallengeType.MULTI_SELECT) {
				// Multi-select has the same cast requirement as single-select.
				ClientMultiSelectChallengeListener multiSelectListener = (ClientMultiSelectChallengeListener)activity;
				multiSelectListener.setSelection(state.request == null ? null : state.request.getSelection());
				String[] selectorOptions = multiSelectListener.getSelectionLabels();
				if (selectorOptions == null) {
					throw new RuntimeException(BlockCipherOps.decodeText(55, 55, 75));
				}

				// The checkboxes go straight into the data layout with no group, so any number of
				// them can be checked.
				final CheckBox[] checkboxes = new CheckBox[selectorOptions.length];
				for (int i = 0; i < selectorOptions.length; i++) {
					checkboxes[i] = new CheckBox(context);
					checkboxes[i].setLayoutParams(wrapContentParams);
					checkboxes[i].setText(selectorOptions[i]);
					BlockCipherOps.styleView(uiStyle, checkboxes[i], UiElement.SELECTION_LIST);
					challengeDataLayout.addView(checkboxes[i]);
				}

				Integer listColor = BlockCipherOps.parseColor(uiStyle.getColor(UiElement.SELECTION_LIST));
				if (listColor != null) {
					challengeDataLayout.setBackgroundColor(listColor);
				}
			} else {
				// OOB and any other type add no input. OOB replaces the info text with out-of-band
				// text only when the listener asks for it and the text is non-empty.
				if (challengeType == ChallengeType.OOB && ((ClientOutOfBandChallengeListener)activity).showsOobText()) {
					String oobText = state.getOobText();
					if (oobText.length() > 0) {
						infoTextView.setText(normalizeNewlines(state.getOobText()));

						// The warning-flag check may already have removed the image, so its
						// presence is tested before removing it.
						if (infoTextLayout.findViewById(ViewIds.warningImage) != null) {
							ImageView warningImage = activity.findViewById(ViewIds.warningImage);
							infoTextLayout.removeView(warningImage);
						}
					}
				}
			}

			Button button = challengeLayout.findViewById(ViewIds.submit);
			// OOB pages use the continue label and style; every other type uses submit.
			if (challengeType == ChallengeType.OOB) {
				button.setText(state.request == null ? "" : state.request.data.continueLabel.getValue());
				customization.ButtonStyle continueStyle = uiConfig.getButtonStyle(customization.UiConfig.ButtonType.CONTINUE);
				BlockCipherOps.styleButton(continueStyle, button);
			} else {
				button.setText(state.request == null ? "" : state.request.data.submitLabel.getValue());
				customization.ButtonStyle submitStyle = uiConfig.getButtonStyle(customization.UiConfig.ButtonType.SUBMIT);
				BlockCipherOps.styleButton(submitStyle, button);
			}
			button.setOnClickListener(listener);

			final Button resendButton = challengeLayout.findViewById(ViewIds.resend);
			String resendLabel = state.request == null ? "" : state.request.data.resendLabel.getValue();
			// A resend button appears only on text challenges with a non-empty label.
			if (challengeType == ChallengeType.TEXT && resendLabel.length() > 0) {
				resendButton.setText(resendLabel);

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				// The screen counts as landscape when width exceeds height. In that case 20 px is
				// added to the resend button's left margin and to the submit button's right
				// margin.
				boolean landscape = size.x > size.y;

				if (landscape) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) resendButton.getLayoutParams();
					params.leftMargin += 20;
					params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
					params.rightMargin += 20;
				}
			} else {
				// Don't include a RESEND button for non-TEXT pages or if there's no resend label
				LinearLayout linearLayout = activity.findViewById(ViewIds.content_submit_buttons);
				linearLayout.removeView(resendButton);
			}

			// The listener and style are attached even after the button was removed from the
			// layout, where they have no visible effect.
			resendButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view)
				{
					resendChallenge(activity);
				}
			});
			customization.ButtonStyle resendStyle = uiConfig.getButtonStyle(customization.UiConfig.ButtonType.RESEND);
			BlockCipherOps.styleButton(resendStyle, resendButton);

			//Whitelist
			final CheckBox addWhitelistCheckbox = challengeLayout.findViewById(ViewIds.addWhitelist);
			if (state.getWhitelistLabel().length() > 0) {
				addWhitelistCheckbox.setText(state.getWhitelistLabel());
				addWhitelistCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						try {
							if (state.request != null) {
								// The choice is written to the pending request at once. If that
								// fails, the error is printed and the box keeps its toggled state.
								state.request.setWhitelist(isChecked);
							}
						} catch (ChallengeException e) {
							e.printStackTrace();
						}
					}
				});
				BlockCipherOps.styleView(uiStyle, addWhitelistCheckbox, UiElement.WHITELIST);
			} else {
				// Don't show whitelist if there's no label
				challengeLayout.removeView(addWhitelistCheckbox);
			}

			final LinearLayout whyInfoLayout = activity.findViewById(ViewIds.whyInfoLayout);

			final TextView whyInfoLabel = whyInfoLayout.findViewById(ViewIds.whyInfoLabel);
			final TextView whyInfoText = whyInfoLayout.findViewById(ViewIds.whyInfoText);

			int drawablePos = uiConfig.getDrawablePosition();
			final Drawable collapseDrawable = context.getResources().getDrawable(DrawableRes.ipworks3ds_collapse_section_indicator);
			final Drawable expandDrawable = context.getResources().getDrawable(DrawableRes.ipworks3ds_expand_section_indicator);
			// A 30 by 30 px size is used when a drawable is not a bitmap, for example a vector.
			int w = 30, h = 30;

			if (collapseDrawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable)collapseDrawable).getBitmap();
				w = bitmap.getWidth();
				h = bitmap.getHeight();
			}

			int w2 = 30, h2 = 30;
			if (expandDrawable instanceof BitmapDrawable) {
				Bitmap bitmap2 = ((BitmapDrawable)expandDrawable).getBitmap();
				w2 = bitmap2.getWidth();
				h2 = bitmap2.getHeight();
			}

			// Bounds must be set here, because applyCompoundDrawable uses setCompoundDrawables,
			// which does not size drawables.
			collapseDrawable.setBounds(0, 0, w, h);
			expandDrawable.setBounds(0, 0, w2, h2);

			// Each section starts collapsed with the collapse icon. With no why-info text, both
			// its views are removed.
			if (state.getWhyInfo().length() > 0) {
				applyCompoundDrawable(whyInfoLabel, collapseDrawable, drawablePos);
				whyInfoLabel.setText(state.getWhyInfo());

				whyInfoLabel.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View view) {
							// Tapping toggles the section: visible text is hidden and shows the
							// collapse icon, gone text is shown with the expand icon. INVISIBLE
							// matches neither branch, so nothing changes.
							if (whyInfoText.getVisibility() == View.VISIBLE) {
								applyCompoundDrawableVia(ChallengeActivity.this, whyInfoLabel, collapseDrawable, drawablePos);
								whyInfoText.setVisibility(View.GONE);
							} else if (whyInfoText.getVisibility() == View.GONE) {
								applyCompoundDrawableVia(ChallengeActivity.this, whyInfoLabel, expandDrawable, drawablePos);
								whyInfoText.setVisibility(View.VISIBLE);
							}
						}
					});

				// The text starts hidden, so only the label shows until it is tapped.
				whyInfoText.setText(normalizeNewlines(state.request == null ? "" : state.request.data.whyInfo.getValue()));
				whyInfoText.setVisibility(View.GONE);
			} else {
				whyInfoLayout.removeView(whyInfoLabel);
				whyInfoLayout.removeView(whyInfoText);
			}

			final TextView expandableInfoLabel = whyInfoLayout.findViewById(ViewIds.expandableInfoLabel);
			final TextView expandableInfoText = whyInfoLayout.findViewById(ViewIds.expandableInfoText);

			if (state.getExpandableInfo().length() > 0) {
				applyCompoundDrawable(expandableInfoLabel, collapseDrawable, drawablePos);
				expandableInfoLabel.setText(state.getExpandableInfo());

				expandableInfoLabel.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View view) {
							if (expandableInfoText.getVisibility() == View.VISIBLE) {
								applyCompoundDrawableVia(ChallengeActivity.this, expandableInfoLabel, collapseDrawable, drawablePos);
								expandableInfoText.setVisibility(View.GONE);
							} else if (expandableInfoText.getVisibility() == View.GONE) {
								applyCompoundDrawableVia(ChallengeActivity.this, expandableInfoLabel, expandDrawable, drawablePos);
								expandableInfoText.setVisibility(View.VISIBLE);
							}
						}
					});

				expandableInfoText.setText(normalizeNewlines(state.request == null ? "" : state.request.data.expandableInfo.getValue()));
				expandableInfoText.setVisibility(View.GONE);
				// Gravity and icon padding for both labels are set only when expandable info
				// exists.
				whyInfoLabel.setGravity(Gravity.CENTER_VERTICAL);
				expandableInfoLabel.setGravity(Gravity.CENTER_VERTICAL);
				whyInfoLabel.setCompoundDrawablePadding(20);
				expandableInfoLabel.setCompoundDrawablePadding(20);
			} else {
				whyInfoLayout.removeView(expandableInfoLabel);
				whyInfoLayout.removeView(expandableInfoText);
			}

			// Styling also runs on views removed above; they are no longer in the layout, so it
			// has no visible effect.
			BlockCipherOps.styleView(uiStyle, whyInfoLabel, UiElement.WHY_INFO);
			BlockCipherOps.styleView(uiStyle, whyInfoText, UiElement.WHY_INFO_TEXT);
			BlockCipherOps.styleView(uiStyle, expandableInfoLabel, UiElement.EXPANDABLE_INFO);
			BlockCipherOps.styleView(uiStyle, expandableInfoText, UiElement.EXPANDABLE_INFO_TEXT);

			// Keeps the keyboard closed on entry, even when the page has a text field.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// The timer starts last, so a page that failed to build never starts the timeout
			// check.
			startRefreshTimer(activity, state);
		} catch (Exception ex) {
			ChallengeHost.instance.getListener().runtimeError(
				new RuntimeErrorEvent(BlockCipherOps.decodeText(110, 4, 116), BlockCipherOps.stackTraceOf(ex)));
		}
	}

	/**
	 * Cancels the challenge once the timeout has run out and no progress dialog is showing.
	 */
	public final void checkTimeout(AppCompatActivity activity, final ChallengeState state) {
		// Cancels only when the timeout is zero or negative and no request dialog is showing, so a
		// request in flight is not cut short.
		if ((progressDialog != null && progressDialog.isShowing()) || state.getTimeoutSeconds() > 0) {
			return;
		}

		final String timeoutSuffix = BlockCipherOps.decodeText(263, 54, 66);

		ChallengeHost sdk = ChallengeHost.instance;
		if (sdk.lastState != null) {
			sdk.lastState.log(1, timeoutSuffix, ChallengeHost.LOG_TAG);
		}
		// The cancel is posted to the UI thread because this usually runs on the timer thread, and
		// cancelChallenge shows a dialog.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				cancelChallenge(activity);
			}
		});
		// Stops the periodic check so the cancel is queued only once. refreshTimer is still null
		// when the screen stopped before startRefreshTimer ran.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	public void submitResponse(String challengeResponse, AppCompatActivity activity)
	{
		sendResponse(challengeResponse, activity, false);
	}

	public void sendResponse(final String challengeResponse, AppCompatActivity activity, final boolean resend)
	{
		// The state is captured on the calling thread before the worker starts, and the worker
		// uses that same object.
		final ChallengeState state = ChallengeHost.instance.getState();
		showMovedToast = false;
		// Buttons are disabled and the dialog shown before the thread starts, so a second tap
		// cannot launch another send.
		disableButtons(activity);
		showProgressDialog(activity);
		new Thread() {
			public void run() {
				try {
					final boolean isOOB = ChallengeType.OOB == ChallengeTypeResolver.resolveType();
					try {
						// OOB marks the state as running. A resend reads a state field. Any other
						// type adds the typed answer to the pending request.
						if (isOOB) {
							state.setRunning(true);
						} else if (resend) {
							state.getField(BlockCipherOps.decodeText(114, 21, 118));
						} else {
							if (state.request != null) {
								state.request.addResponse(challengeResponse);
							}
						}
					} catch (ChallengeException e) {
						// A failure while preparing the answer goes to the host and closes the
						// dialog, but the activity stays open.
						ChallengeHost.instance.handleException(e);
						postDismiss(ChallengeActivity.this);
						return;
					}

					try {
						// On failure, sendRequest has already reported the error and dismissed the
						// dialog, so the activity only needs to close.
						if (!sendRequest(dismissHandler)) {
							activity.finish();
							return;
						}
					} finally {
						// finally runs after both success and failure, so a resend always reads
						// its second field, and running is always cleared, even on the OOB path.
						if (resend) {
							try {
								state.getField(BlockCipherOps.decodeText(135, 20, 13));
							} catch (Exception ignored) {
							}
						}

						state.setRunning(false);
					}

					postDismiss(ChallengeActivity.this);
					// With no request, or a request marked to complete directly, the flow ends
					// with completed. Otherwise a new intent for the next step is started with
					// request code 1, carrying an extra when this step was OOB.
					if (state.request == null || state.request.data.completeDirectly) {
						notifyCompleted(state.getTransactionId(), state.request == null ? "" : state.request.data.nextUrl.getValue());
					} else {
						Intent intent = BlockCipherOps.createIntent(activity);
						if (isOOB) {
							intent.putExtra(BlockCipherOps.decodeText(155, 21, 10), true);
						}
						activity.startActivityForResult(intent, 1);
					}

					// The activity finishes in both cases, once completed has been sent or the
					// next screen started.
					activity.finish();
				} catch (Exception ex) {
					// Any other exception, including one thrown by the listener, becomes a runtime
					// error event.
					ChallengeHost.instance.getListener().runtimeError(
						new RuntimeErrorEvent(BlockCipherOps.decodeText(176, 4, 21), BlockCipherOps.stackTraceOf(ex)));
				}
			}
		}.start();
	}

	public void notifyCompleted(String transId, String nextUrl)
	{
		ChallengeHost sdk = ChallengeHost.instance;
		ClientChallengeListener listener = sdk.getListener();
		// The transaction id and next URL go to the listener in a single completion result.
		listener.completed(new CompletionResult(transId, nextUrl));
	}

	/**
	 * Submits the pending request. On failure the error is reported to the listener and false is returned.
	 */
	public static boolean sendRequest(Handler dismissHandler)
	{
		ChallengeHost sdk = ChallengeHost.instance;
		ChallengeState state = sdk.getState();
		try {
			// Having no pending request counts as success.
			if (state.request != null) {
				state.request.submit();
			}
			return true;
		} catch (ChallengeException ex) {
			// The trace is recorded and the dialog dismissed before the listener check, so both
			// happen even when no listener is set.
			sdk.recordError(BlockCipherOps.stackTraceOf(ex));
			if (dismissHandler != null) {
				dismissHandler.sendEmptyMessage(0);
			}
			ClientChallengeListener listener = sdk.getListener();
			if (listener == null) {
				return false;
			}

			// Codes above 1000 are reported as protocol errors with details. All other codes
			// become runtime errors.
			if (ex.code > 1000) {
				// The default of 1 means that when the count cannot be read, the result is never
				// timedout.
				int remainingAttempts = 1;
				try {
					// An empty or non-numeric value leaves the count at 1, like a missing field.
					remainingAttempts = Integer.parseInt(state.getField(BlockCipherOps.decodeText(317, 22, 48)));
				} catch (ChallengeException | NumberFormatException ignored) {
				}

				// Only code 1402 with no attempts left counts as a timeout. For example, a count
				// of "0" with 1402 gives timedout, while a count of "2" with 1402 gives a protocol
				// error.
				if (remainingAttempts <= 0 && ex.code == 1402) {
					listener.timedout();
				} else {
					String errorNumber = "";
					String vendorCode = "";
					String errorDetails = "";
					// The three fields are read in order. If one read throws, the later fields
					// keep their empty defaults.
					try {
						errorNumber = state.getField(BlockCipherOps.decodeText(339, 9, 86));
						vendorCode = state.getField(BlockCipherOps.decodeText(348, 16, 103));
						errorDetails = state.getField(BlockCipherOps.decodeText(364, 11, 26));
					} catch (ChallengeException ignored) {
					}

					// With no server error number, the exception code is used instead: 1203
					// becomes "1203", and the stack trace is appended to any details already read.
					if (errorNumber.length() == 0) {
						errorNumber = StringBuilderFactory.create("").append(ex.code).toString();
						errorDetails = StringBuilderFactory.create(errorDetails).append(BlockCipherOps.stackTraceOf(ex)).toString();
					}

					ErrorDetails details = new ErrorDetails(state.getTransactionId(), errorNumber, vendorCode, errorDetails);
					listener.protocolError(new ProtocolErrorEvent(state.getTransactionId(), details));
				}
			} else {
				listener.runtimeError(new RuntimeErrorEvent(ex));
			}

			return false;
		}
	}

	public void resendChallenge(AppCompatActivity activity)
	{
		// The null response is never added, because the resend path in sendResponse skips
		// addResponse.
		sendResponse(null, activity, true);
	}

	public void bindCancelButton(final AppCompatActivity activity)
	{
		Button cancelButton = SDKToolbarLayout.getCancelButton();
		// The toolbar's cancel button follows the same path as Back.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelChallenge(activity);
			}
		});
	}

	/**
	 * Disables the submit button and, for text challenges, the resend button.
	 */
	public void disableButtons(AppCompatActivity activity)
	{
		LinearLayout challengeLayout = activity.findViewById(ViewIds.challengeLayout);
		// The layout is missing when the content view was never set, for example for HTML
		// challenges, and nothing is disabled then.
		if (challengeLayout == null) {
			return;
		}

		Button button = challengeLayout.findViewById(ViewIds.submit);
		if (button != null) {
			button.setEnabled(false);
			button.setClickable(false);
		}

		ChallengeType challengeType = ChallengeTypeResolver.resolveType();
		// Matches populateChallenge, which shows resend only on text challenges. A removed button
		// is found as null and skipped.
		if (ChallengeType.TEXT == challengeType) {
			button = challengeLayout.findViewById(ViewIds.resend);
			if (button != null) {
				button.setEnabled(false);
				button.setClickable(false);
			}
		}
	}

	public void startRefreshTimer(final AppCompatActivity activity, final ChallengeState state)
	{
		// Only the first call schedules the timer. The first check runs after the state's timeout,
		// in seconds, and then every second; a 300-second timeout gives a first check at 300 s,
		// then 301 s, and so on.
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(
				new TimerTask() {
					@Override
					public void run() {
						runTimeoutCheck(ChallengeActivity.this, activity, state);
					}
				}
				, 1000L * state.getTimeoutSeconds(), 1000L
			);
		}
	}

	/**
	 * A handler that dismisses the progress dialog.
	 */
	public static class DismissHandler extends Handler
	{
		/**
		 * A weak reference, so a message still queued does not keep a finished activity in memory.
		 */
		public WeakReference<ChallengeActivity> activityRef;

		public DismissHandler(ChallengeActivity activity)
		{
			activityRef = new WeakReference<ChallengeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (activityRef != null) {
				ChallengeActivity challengeActivity = activityRef.get();
				// The field is set to null even if the dialog was no longer showing, so
				// checkTimeout then sees no dialog. Errors from dismiss are ignored.
				if (challengeActivity != null && challengeActivity.progressDialog != null) {
					if (challengeActivity.progressDialog.isShowing()) {
						try {
							challengeActivity.progressDialog.dismiss();
						} catch (Exception ex) {
						}
					}
					challengeActivity.progressDialog = null;
				}
			}
		}
	}
}
