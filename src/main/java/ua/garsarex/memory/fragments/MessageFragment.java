/*
 * Shows a transient panel over the activity's content area. The panel holds an HTML message, an
 * optional title, up to three buttons and an optional extra layout such as a rating bar or a sound
 * toggle. A caller builds it with a newInstance overload, which stores message, duration and
 * layout in the arguments and binds the host activity, then chains setters and calls show. Setters
 * called before the view exists only store values, which onCreateView applies; later calls update
 * the view at once. show replaces the content with this panel under the tag and back-stack name
 * "message", and remove pops that entry, either from a button listener or from the duration timer.
 */
package ua.garsarex.memory.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import ua.garsarex.memory.R;
import ua.garsarex.memory.SoundApp;
import ua.garsarex.memory.SoundManager;
import ua.garsarex.memory.utils.ColorUtils;

public class MessageFragment extends Fragment implements View.OnClickListener {

	/**
	 * Auto-dismiss delays in milliseconds for show; a duration of 0 keeps the panel until remove
	 * is called.
	 */
	public static final long DURATION_LONG = 4000, DURATION_SHORT = 2000;

	private static final String ARG_MESSAGE = "message";
	private static final String ARG_DURATION = "duration";
	private static final String ARG_LAYOUT = "layout";
	private static final String LOG_TAG = "MessageFragment";

	private SoundManager sManager = SoundApp.getAppInstance().getSoundManager();

	private String mPositiveLabel, mNegativeLabel, mNeutralLabel, mTitle,
			mMessage;

	/**
	 * 0 when no extra layout was given; onCreateView then leaves dialog_frame empty.
	 */
	private int mLayoutResId;
	/**
	 * 0 means no color was chosen yet; onCreate then derives one from preferences and the theme.
	 */
	private int mBgColor;
	private long mDuration;
	/**
	 * Must be an Activity, because show, remove and setContext all cast it.
	 */
	private Context mContext;
	private TextView mPositive, mNegative, mNeutral;
	/**
	 * The activity's android.R.id.content view, whose id show uses as the fragment container.
	 */
	private View mRootContainer;
	/**
	 * When null, the button bar stays hidden and no button gets a listener.
	 */
	private IMessageButtonsClickListener mClickListener;
	/**
	 * Kept from onCreateView so the rating listener can inflate the feedback editor later.
	 */
	private LayoutInflater mInflater;
	private EditText suggestionEditText;
	/**
	 * Set only when an extra layout is given; the rating listener swaps its child.
	 */
	private FrameLayout frameLayout;
	private SharedPreferences sharedPrefs;
	/**
	 * Attached only when the extra layout is dialog_rating_bar.
	 */
	private RatingBar.OnRatingBarChangeListener ratingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Ratings of 4 and above open the market link and close the panel, while lower ones
			// turn the panel into a feedback form; for example, 3.5 goes to the form and 4.0 to
			// the market.
			if (rating >= 4) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(getResources().getString(
								R.string.app_market_link)));

				// NEW_TASK and MULTIPLE_TASK start the store page in a task of its own, and
				// NO_HISTORY keeps that activity off the history once it is left.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
						| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				startActivity(intent);
				remove();
			} else {
				setTitle(getString(R.string.message_rate_low_rate_title));
				// The rating bar is replaced by the edit text inside the same frame.
				frameLayout.removeAllViews();
				frameLayout.addView(mInflater.inflate(
						R.layout.dialog_edit_text, frameLayout, false));
				View v = getView();
				if (v != null) {
					// The message is hidden, so only the new title, the edit text and the buttons
					// remain.
					v.findViewById(R.id.message_text).setVisibility(
							View.GONE);
					suggestionEditText = (EditText) v
							.findViewById(R.id.edit_text);
					((TextView) v.findViewById(R.id.message_positive_button))
							.setText(R.string.send);
					// Replaces the fragment's own click handler on the positive button, so this
					// click sends mail instead of calling mClickListener.
					v.findViewById(R.id.message_positive_button)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String message = suggestionEditText
											.getText().toString();

									Intent intent = new Intent(
											Intent.ACTION_SENDTO);
									// Each part is URI-encoded so spaces, ampersands or line
									// breaks in the typed text cannot split the mailto query; for
									// example, a body of "a&b" becomes "a%26b".
									String uriText = "mailto:"
											+ Uri.encode(getResources()
													.getString(
															R.string.message_support_email))
											+ "?subject="
											+ Uri.encode("Memory Game bug/suggestion")
											+ "&body="
											+ Uri.encode(message);
									Uri uri = Uri.parse(uriText);
									intent.setData(uri);
									// ACTION_SENDTO with a mailto URI limits the chooser to apps
									// that handle email.
									startActivity(Intent.createChooser(
											intent, "Send mail..."));
								}
							});
				}
			}

		}
	};

	/**
	 * Every overload funnels into the String, long, int form; this one and the next pass duration
	 * 0, so the panel does not auto-dismiss.
	 */
	public static MessageFragment newInstance(Context context,
			String message, int layoutResId) {
		return newInstance(context, message, 0, layoutResId);
	}

	public static MessageFragment newInstance(Context context, int resId,
			int layoutResId) {
		return newInstance(context,
				context.getResources().getString(resId), 0, layoutResId);
	}

	/**
	 * Resolves the string resource through the given context before delegating.
	 */
	public static MessageFragment newInstance(Context context, int resId,
			long duration, int layoutResId) {
		return newInstance(context, context.getResources()
				.getString(resId), duration, layoutResId);
	}

	public static MessageFragment newInstance(Context context,
			String message, long duration, int layoutResId) {

		MessageFragment fragment = new MessageFragment();

		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		args.putLong(ARG_DURATION, duration);
		// A layout of 0 is left out, so getInt in onCreate yields 0, which means no extra layout.
		if (layoutResId != 0) {
			args.putInt(ARG_LAYOUT, layoutResId);
		}
		fragment.setArguments(args);
		// Binds the activity now, because show needs mRootContainer before the fragment is
		// attached.
		fragment.setContext(context);

		return fragment;
	}

	/**
	 * Callbacks for the three buttons; each receives the panel so it can call remove.
	 */
	public interface IMessageButtonsClickListener {
		void onPositiveClick(MessageFragment fragment);

		void onNegativeClick(MessageFragment fragment);

		void onNeutralClick(MessageFragment fragment);
	}

	/**
	 * Closes the message on any of its buttons.
	 */
	public static final IMessageButtonsClickListener CLOSE_ON_CLICK = new IMessageButtonsClickListener() {
		@Override
		public void onPositiveClick(MessageFragment fragment) {
			fragment.remove();
		}

		@Override
		public void onNegativeClick(MessageFragment fragment) {
			fragment.remove();
		}

		@Override
		public void onNeutralClick(MessageFragment fragment) {
			fragment.remove();
		}
	};

	/**
	 * Requires setContext first, since mRootContainer supplies the container id. The duration is
	 * read from the arguments here; for example, DURATION_SHORT posts remove 2000 ms after the
	 * commit. An IllegalStateException, as when commit runs after the activity saved its state, is
	 * dropped, and no timer is posted.
	 */
	public void show() {
		try {
			((Activity) mContext)
					.getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.animator.message_in,
							R.animator.message_out, R.animator.message_in,
							R.animator.message_out)
					.replace(mRootContainer.getId(), this, "message")
					.addToBackStack("message").commit();

			mDuration = getArguments().getLong(ARG_DURATION);

			if (mDuration != 0) {
				// A no-argument Handler binds to the calling thread's looper, so show must run on
				// a thread that has one.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						remove();
					}
				}, mDuration);
			}
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Acts only while this panel is the "message" shown, once pending panels are in. It pops the
	 * panel's back-stack entries, with those of the panels it replaced, so Back finds none left
	 * behind. Any exception is swallowed, so a timer that fires after the activity has gone does
	 * nothing.
	 */
	public void remove() {
		try {
			if (mContext != null) {
				((Activity) mContext).getFragmentManager().executePendingTransactions();
				if (((Activity) mContext).getFragmentManager().findFragmentByTag(
						"message") == this)
					((Activity) mContext)
							.getFragmentManager()
							.popBackStack("message", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, message, duration and layout keep their field defaults.
		if (getArguments() != null) {
			mMessage = getArguments().getString(ARG_MESSAGE);
			mDuration = getArguments().getLong(ARG_DURATION);
			mLayoutResId = getArguments().getInt(ARG_LAYOUT);
			if (mContext != null) {
				sharedPrefs = mContext.getSharedPreferences("preferences",
						Context.MODE_PRIVATE);

				// Only an unset color is derived, so a value passed to setColor before onCreate
				// wins. The lookup order is the saved "backgroundColor" preference, then the
				// theme's backgroundColor attribute, then base_dark_game_background; the result is
				// then passed through ColorUtils.getColorShade.
				if (mBgColor == 0) {
					TypedArray ta = mContext.getTheme().obtainStyledAttributes(
							new int[] { R.attr.backgroundColor });
					mBgColor = sharedPrefs.getInt(
							"backgroundColor",
							ta.getColor(0, getResources().getColor(R.color.base_dark_game_background)));
					// The TypedArray must not be read after recycle.
					ta.recycle();

					mBgColor = ColorUtils.getColorShade(mBgColor);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_message, container,
				false);
		mInflater = inflater;

		// Used only when no context is bound; otherwise the saved "cardsColor" preference, then
		// the theme attribute, then this same resource apply in that order.
		int cardsColor = getResources().getColor(R.color.dark_game_cards);

		if (mContext != null) {
			sharedPrefs = mContext.getSharedPreferences("preferences",
					Context.MODE_PRIVATE);
			TypedArray ta = getActivity().getTheme().obtainStyledAttributes(
					new int[] { R.attr.cardsColor });
			cardsColor = sharedPrefs.getInt(
					"cardsColor",
					ta.getColor(0, getResources().getColor(R.color.dark_game_cards)));
			ta.recycle();
		}

		TextView messageView = (TextView) v.findViewById(R.id.message_text);
		if (messageView != null) {
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
			// The message is parsed as HTML, and LinkMovementMethod makes its links tappable; the
			// links are coloured with cardsColor.
			messageView.setText(Html.fromHtml(mMessage));
			messageView.setLinkTextColor(cardsColor);
		}

		if (v.findViewById(R.id.message_layout) != null) {
			// SRC_ATOP tints the existing background drawable with mBgColor while keeping its
			// shape and transparency.
			v.findViewById(R.id.message_layout)
					.getBackground()
					.setColorFilter(mBgColor, PorterDuff.Mode.SRC_ATOP);
			// Clicks on the panel body reach onClick but fall to its default branch, so they are
			// taken here and ignored.
			v.findViewById(R.id.message_layout)
					.setOnClickListener(this);
		}

		if (mTitle != null) {
			v.findViewById(R.id.message_title).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.message_title)).setText(mTitle);
			((TextView) v.findViewById(R.id.message_title)).setTextColor(cardsColor);
		}

		mNegative = (TextView) v.findViewById(R.id.message_negative_button);
		mPositive = (TextView) v.findViewById(R.id.message_positive_button);
		mNeutral = (TextView) v.findViewById(R.id.message_neutral_button);

		// The positive button shows whenever the bar does; negative and neutral are made visible
		// only when a label was set.
		if (mClickListener != null) {
			v.findViewById(R.id.message_buttons).setVisibility(View.VISIBLE);
			mPositive.setOnClickListener(this);
			mNegative.setOnClickListener(this);
			mNeutral.setOnClickListener(this);
			if (mPositiveLabel != null) {
				mPositive.setText(mPositiveLabel);
			}
			if (mNegativeLabel != null) {
				mNegative.setVisibility(View.VISIBLE);
				mNegative.setText(mNegativeLabel);
			}
			if (mNeutralLabel != null) {
				mNeutral.setVisibility(View.VISIBLE);
				mNeutral.setText(mNeutralLabel);
			}
		}

		if (mNegative != null) {
		}

		if (mPositive != null) {
			mPositive.setTextColor(ColorUtils.getOppositeColor(cardsColor));
		}

		if (mNeutral != null) {
		}

		// The extra layout is inflated into dialog_frame, and two known layouts then get extra
		// wiring.
		if (mLayoutResId != 0) {
			frameLayout = (FrameLayout) v.findViewById(R.id.dialog_frame);
			frameLayout.addView(inflater.inflate(mLayoutResId, frameLayout,
					false));

			if (mLayoutResId == R.layout.dialog_rating_bar) {
				RatingBar ratingBar = (RatingBar) v
						.findViewById(R.id.rating_bar);
				if (ratingBar != null) {
					ratingBar
							.setOnRatingBarChangeListener(ratingBarChangeListener);

					// Both drawables are tinted with cardsColor, so the stars match the link and
					// title colour.
					ratingBar.getIndeterminateDrawable().setColorFilter(
							cardsColor, PorterDuff.Mode.SRC_ATOP);
					ratingBar.getProgressDrawable().setColorFilter(
							cardsColor, PorterDuff.Mode.SRC_ATOP);
				}
			} else if (mLayoutResId == R.layout.dialog_sound_button) {
				ImageButton soundButton = (ImageButton) v
						.findViewById(R.id.sound_button);
				if (soundButton != null) {

					// On a bright background, the icon and its background turn black at 80%
					// opacity.
					int color = ColorUtils.getColor(getActivity(),
							"backgroundColor");
					boolean isBright = ColorUtils.isBright(color);
					if (isBright) {
						soundButton.setColorFilter(Color.BLACK);
						soundButton.getBackground().setColorFilter(Color.BLACK,
								PorterDuff.Mode.SRC_ATOP);
						soundButton.setAlpha(0.8f);
					}
					if (mContext != null) {
						sharedPrefs = mContext.getSharedPreferences("preferences",
								Context.MODE_PRIVATE);
						
						// Image level 1 shows sound on and level 2 off; the stored "sound" flag
						// falls back to R.bool.sound.
						boolean isChecked = sharedPrefs.getBoolean("sound", getResources().getBoolean(R.bool.sound));
						
						soundButton.setImageLevel(isChecked ? 1 : 2);
						soundButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Reads the flag afresh on each click, flips it, updates the icon
								// and saves it with apply, which writes in the background. Here v
								// is the clicked button, and findViewById on a view also matches
								// the view itself, so soundButton is that same button.
								boolean isChecked = sharedPrefs.getBoolean("sound", getResources().getBoolean(R.bool.sound));
								if (!isChecked) {
									isChecked = true;
								} else {
									isChecked = false;
								}
								
								ImageButton soundButton = (ImageButton) v.findViewById(R.id.sound_button);
								soundButton.setImageLevel(isChecked ? 1 : 2);
								sharedPrefs.edit().putBoolean("sound", isChecked).apply();
							}
						});
					}
				}
			}
		}

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		// mClickListener is called without a null check; the three buttons only get this listener
		// when it is non-null, and any other view falls to default.
		switch (v.getId()) {
		case R.id.message_negative_button:
			mClickListener.onNegativeClick(this);
			break;
		case R.id.message_neutral_button:
			mClickListener.onNeutralClick(this);
			break;
		case R.id.message_positive_button:
			mClickListener.onPositiveClick(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing until the view exists, and onCreateView applies the stored field then. Once the
	 * view exists, it also makes the target visible, which reveals a title or button that starts
	 * hidden.
	 */
	private void setText(int id, String text) {
		View v = getView();
		if (v != null) {
			v.findViewById(id).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(id)).setText(text);
		}
	}

	public MessageFragment setClickListener(
			IMessageButtonsClickListener clickListener) {
		mClickListener = clickListener;
		return this;
	}

	/**
	 * The context must be an Activity whose content view already exists, because the content view
	 * is found through its decor view.
	 */
	public void setContext(Context context) {
		mContext = context;
		mRootContainer = ((Activity) mContext).getWindow().getDecorView()
				.findViewById(android.R.id.content);
	}

	/**
	 * Before the view exists, this only stores the color for onCreateView's tint; afterwards it
	 * sets a flat background color on message_layout.
	 */
	public MessageFragment setColor(int color) {
		mBgColor = color;
		View v = getView();
		if (v != null) {
			v.findViewById(R.id.message_layout)
					.setBackgroundColor(mBgColor);
		}
		return this;
	}

	public MessageFragment setMessage(String message) {
		mMessage = message;
		setText(R.id.message_text, mMessage);
		return this;
	}

	/**
	 * The resource overloads read through mContext, so they must follow newInstance or setContext.
	 */
	public MessageFragment setMessage(int resId) {
		setMessage(mContext.getResources()
				.getText(resId).toString());
		return this;
	}

	public MessageFragment setPositiveLabel(String title) {
		mPositiveLabel = title;
		setText(R.id.message_positive_button, mPositiveLabel);
		return this;
	}

	public MessageFragment setPositiveLabel(int resId) {
		setPositiveLabel(mContext.getResources()
				.getText(resId).toString());
		return this;
	}

	public MessageFragment setNegativeLabel(String title) {
		mNegativeLabel = title;
		setText(R.id.message_negative_button, mNegativeLabel);
		return this;
	}

	public MessageFragment setNegativeLabel(int resId) {
		setNegativeLabel(mContext.getResources()
				.getText(resId).toString());
		return this;
	}

	public MessageFragment setNeutralLabel(String title) {
		mNeutralLabel = title;
		setText(R.id.message_neutral_button, mNeutralLabel);
		return this;
	}

	public MessageFragment setNeutralLabel(int resId) {
		setNeutralLabel(mContext.getResources()
				.getText(resId).toString());
		return this;
	}

	public MessageFragment setTitle(int resId) {
		setTitle(mContext.getResources()
				.getText(resId).toString());
		return this;
	}

	public MessageFragment setTitle(String title) {
		mTitle = title;
		setText(R.id.message_title, mTitle);
		return this;
	}

}
