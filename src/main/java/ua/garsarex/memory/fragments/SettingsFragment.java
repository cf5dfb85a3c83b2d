/*
 * Builds the game's settings screen and saves each change to the private "preferences" store as
 * soon as the user makes it. onCreate opens that store, and onCreateView reads the stored values
 * into spinners, seek bars, check boxes and a grid of card-shape previews. User input arrives
 * through onClick, onItemSelected and onProgressChanged, which write back to the same keys. A
 * theme or language change restarts GameMenuActivity to apply it. A change of corner rounding or
 * shape redraws the preview grid. The card shape and corner radius live in fields that the grid
 * builder and the rounding control both read.
 */
package ua.garsarex.memory.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import ua.garsarex.memory.AdapterViewICS;
import ua.garsarex.memory.Analytics;
import ua.garsarex.memory.R;
import ua.garsarex.memory.SoundManager;
import ua.garsarex.memory.SpinnerICS;
import ua.garsarex.memory.TypefacedArrayAdapter;
import ua.garsarex.memory.activities.GameMenuActivity;
import ua.garsarex.memory.interfaces.ISaveScreenshot;
import ua.garsarex.memory.utils.ColorUtils;
import ua.garsarex.memory.widgets.ShapeView;

public class SettingsFragment extends Fragment implements View.OnClickListener,
        AdapterViewICS.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
	
	private static final String LOG = SettingsFragment.class.getSimpleName();
	
	/**
	 * Theme spinner positions. CUSTOM_THEME stands for any stored theme style other than the dark
	 * or light one.
	 */
	private static final int DARK_THEME = 0;
	private static final int LIGHT_THEME = 1;
    private static final int CUSTOM_THEME = 2;
	
	private SoundManager sManager;
    private SharedPreferences sharedPref;
    
    private View mRootView;
    private ScrollView mSettingsScrollView;
    private FrameLayout colorPickerContainer;
    private ColorPickerFragment newColorPicker;
    private GridLayout cardsGrid;
    public static final String COLOR_PICKER_TAG = "color_picker";
    
	private CheckBox markUnknownCardsCheckBox;
	private CheckBox hideFoundPairsCheckBox;
	private CheckBox colorfulCardsCheckBox;
	private CheckBox soundCheckBox;
	private CheckBox mobileDataCheckBox;
	private CheckBox adsCheckBox;
    /**
     * Theme style read from preferences on each spinner selection, and read again by the delayed
     * changeTheme task when it runs.
     */
    int themeInt;
    /**
     * Selected card shape. fillCardsGrid loads it from preferences and a shape tap replaces it;
     * setCornersRoundingEnabled checks it for the circle case.
     */
    int cardsShape;
    /**
     * Corner radius in pixels used for every preview card; loaded in onCreateView and updated by
     * the corners seek bar.
     */
    int mCornersRounding = 0;
    private SeekBar cornersSeekBar;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here because onCreateView reads from it right away and every handler writes to
        // it.
        sharedPref = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_settings, container, false);
        mRootView.setBackgroundColor(ColorUtils.getColor(getActivity(), "backgroundColor"));

		int themeInt = sharedPref.getInt("appTheme", R.style.DarkTheme);
		colorPickerContainer = (FrameLayout) mRootView.findViewById(R.id.color_picker_container);
        SpinnerICS themeSpinner = (SpinnerICS) mRootView.findViewById(R.id.theme_spinner);
        
        if (themeSpinner != null) {
			// Create an ArrayAdapter using the string array and a default spinner layout
			TypefacedArrayAdapter adapter = TypefacedArrayAdapter.createFromResource(getActivity(),
			        R.array.themes, R.layout.settings_simple_spinner_dropdown_item, null, 1);
				
			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(R.layout.settings_simple_spinner_dropdown_item);
			TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[] {
				R.attr.spinnerArrowSettings });
			adapter.setArrowRes(ta.getResourceId(0, R.drawable.abc_spinner_arrow_settings_dark));
			ta.recycle();
			
			// Apply the adapter to the spinner
			themeSpinner.setAdapter(adapter);
			
			// A stored style matching neither case leaves the spinner on Custom, for example a
			// theme saved from the colour picker.
			int themeNumber = CUSTOM_THEME;
			switch (themeInt) {
				case R.style.DarkTheme:
					themeNumber = DARK_THEME;
					break;
				case R.style.LightTheme:
					themeNumber = LIGHT_THEME;
					break;
			}
			
			themeSpinner.setTag(new Object());
			themeSpinner.setSelection(themeNumber, false);
			themeSpinner.setOnItemSelectedListener(this);
			ta = getActivity().getTheme().obtainStyledAttributes(new int[] {
				R.attr.topStinnerBackground });
			themeSpinner.setBackgroundDrawable(ta.getDrawable(0));
			ta.recycle();
		}

		SpinnerICS langSpinner = (SpinnerICS) mRootView.findViewById(R.id.lang_spinner);
		
		if (langSpinner != null) {
			// Create an ArrayAdapter using the string array and a default spinner layout
			TypefacedArrayAdapter langAdapter = TypefacedArrayAdapter.createFromResource(getActivity(),
			        R.array.langs, R.layout.settings_simple_spinner_dropdown_item, null, 1);
				
			// Specify the layout to use when the list of choices appears
			langAdapter.setDropDownViewResource(R.layout.settings_simple_spinner_dropdown_item);
			
			// Apply the adapter to the spinner
			langSpinner.setAdapter(langAdapter);
			// Starts at the language in use; a locale not in R.array.langs shows the first entry.
			int laguageNumber = Math.max(0, Arrays.asList(getResources().getStringArray(R.array.langs))
					.indexOf(getResources().getConfiguration().locale.getLanguage()));
			
			langSpinner.setTag(new Object());
			langSpinner.setSelection(laguageNumber, false);
			langSpinner.setOnItemSelectedListener(this);
			TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[] {
				R.attr.topStinnerBackground });
			langSpinner.setBackgroundDrawable(ta.getDrawable(0));
			ta.recycle();
		}
        
        // Must be read before fillCardsGrid, because the previews are drawn with this radius.
        mCornersRounding = sharedPref.getInt("cornersRounding", getResources().getDimensionPixelSize(R.dimen.settings_corners_rounding));
        
        cardsGrid = (GridLayout) mRootView.findViewById(R.id.settings_cards_grid);
        
        cornersSeekBar = (SeekBar) mRootView.findViewById(R.id.corners_seekbar);
        cornersSeekBar.setOnSeekBarChangeListener(this);
        
        // Runs before setCornersRoundingEnabled because it loads cardsShape, which that method
        // checks.
        fillCardsGrid();
        
        setCornersRoundingEnabled();

        // Stored as the reciprocal of the slider position, so it is inverted back here. Example: a
        // stored 0.25 gives position 4. Zero stays zero to avoid dividing by it.
        float animSpeedMultp = sharedPref.getFloat("animSpeedFactor", getResources().getDimension(R.dimen.stock_speed_factor));
        if (animSpeedMultp != 0) animSpeedMultp = 1/animSpeedMultp;
        SeekBar animationSeekBar = (SeekBar) mRootView.findViewById(R.id.animation_seekbar);
        animationSeekBar.setProgress((int) animSpeedMultp);
        animationSeekBar.setOnSeekBarChangeListener(this);

        // Card size is kept in dp: the stock pixel width divided by density. Example: 120 px at
        // density 2 gives 60 dp, so the bar's maximum is 90, which is 1.5 times that.
        final float screenDensity = getResources().getDisplayMetrics().density;
        final float stockCardSize =
                getResources().getDimension(R.dimen.max_grid_column_width);
        final float cardSize = sharedPref.getFloat("cardSize", stockCardSize / screenDensity);
        final int maxOfCardSizeSeekBar = (int) (1.5 * stockCardSize / screenDensity);
        // Truncates the stored float, so 60.7 dp shows as 60.
        final int progressOfCardSizeSeekBar = (int) cardSize;

        SeekBar maxCardSizeSeekBar = (SeekBar) mRootView.findViewById(R.id.max_card_size_seekbar);
        maxCardSizeSeekBar.setMax(maxOfCardSizeSeekBar);
        maxCardSizeSeekBar.setProgress(progressOfCardSizeSeekBar);
        maxCardSizeSeekBar.setOnSeekBarChangeListener(this);

        TextView markUnknownCardsTextView = (TextView) mRootView.findViewById(
                R.id.mark_unknown_cards_text_view);
        // Tapping the label toggles the matching check box and saves it through onClick; the same
        // pattern repeats for each option below.
        markUnknownCardsTextView.setOnClickListener(this);

		markUnknownCardsCheckBox = (CheckBox) mRootView.findViewById(R.id.mark_unknown_cards);
        markUnknownCardsCheckBox.setChecked(sharedPref.getBoolean("markUnknownCards",
                getResources().getBoolean(R.bool.mark_unknown_cards)));
        mRootView.findViewById(R.id.hide_found_pairs_text_view).setOnClickListener(this);
		hideFoundPairsCheckBox = (CheckBox) mRootView.findViewById(R.id.hide_found_pairs);
        hideFoundPairsCheckBox.setChecked(sharedPref.getBoolean("hideFoundPairs",
                getResources().getBoolean(R.bool.hide_found_pairs)));
        mRootView.findViewById(R.id.colorful_cards_text_view).setOnClickListener(this);
		colorfulCardsCheckBox = (CheckBox) mRootView.findViewById(R.id.colorful_cards);
        colorfulCardsCheckBox.setChecked(sharedPref.getBoolean("colorfulCards",
                getResources().getBoolean(R.bool.colorful_cards)));
        mRootView.findViewById(R.id.sound_text_view).setOnClickListener(this);
		soundCheckBox = (CheckBox) mRootView.findViewById(R.id.sound);
        soundCheckBox.setChecked(sharedPref.getBoolean("sound", getResources().getBoolean(R.bool.sound)));
        mRootView.findViewById(R.id.settings_banner_text_view).setOnClickListener(this);
		adsCheckBox = (CheckBox) mRootView.findViewById(R.id.settings_banner_cb);
        adsCheckBox.setChecked(sharedPref.getBoolean("banner", getResources().getBoolean(R.bool.ads)));
		mRootView.findViewById(R.id.credits_text_view).setOnClickListener(this);

        mSettingsScrollView = (ScrollView) mRootView.findViewById(R.id.settings_scrollview);
        // Posted so the scroll runs after the view has been laid out, since scrollTo has no effect
        // before there is content height. The host must be a GameMenuActivity, which holds the
        // offset to restore.
        mSettingsScrollView.post(new Runnable() {
            @Override
            public void run() {
                mSettingsScrollView.scrollTo(0, ((GameMenuActivity)getActivity()).mSettingsScrollViewY);
            }
        });

        return mRootView;
    }

    /**
     * Turns the corners control on or off for the current shape. Because the listener is already
     * attached, a progress change here runs onProgressChanged, which stores the value and rebuilds
     * the grid.
     */
    private void setCornersRoundingEnabled() {
        boolean isEnabled = true;
        // circle shape has no corners to round
        if (cardsShape == ShapeView.CIRCLE) isEnabled = false;
        cornersSeekBar.setEnabled(isEnabled);
        cornersSeekBar.setProgress(isEnabled ? mCornersRounding : 0);
        mRootView.findViewById(R.id.corners_text_view).setAlpha(isEnabled ? 1 : 0.5f);
    }

    /**
     * Rebuilds the shape previews from scratch. Clearing first keeps repeated calls, one per
     * corner-slider step, from stacking duplicate cards. Each card is a quarter of the screen
     * width minus both side margins. Example: 1080 px wide with 48 px margins gives (1080 - 96) /
     * 4 = 246 px square.
     */
    private void fillCardsGrid() {
        cardsGrid.removeAllViews();
        int cardColor = ColorUtils.getColor(getActivity(), "cardsColor");
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final float screenDensity = getResources().getDisplayMetrics().density;
        final float margins =
                getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int cardSize = (int)(screenWidth - 2*margins)/4;
        int cardPadding = getResources().getDimensionPixelSize(R.dimen.settings_card_padding);
        cardsShape = sharedPref.getInt("cardsShape", getResources().getInteger(R.integer.default_card_shape));

        ViewGroup.LayoutParams lpCover = new ViewGroup.LayoutParams(cardSize, cardSize);

        for (int shape : ShapeView.shapesIndexes) {
            ShapeView sv = new ShapeView(getActivity(), ShapeView.EnumCardMode.COVER, shape, cardColor, mCornersRounding);
            sv.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
            // Marks the stored shape so the grid shows the current choice.
            if (shape == cardsShape) sv.setSelected(true);
            sv.setOnClickListener(this);
            // A separate selector drawable is fetched for each card, so the cards do not share one
            // drawable's pressed or selected state.
            TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[] {
                    R.attr.settingsItemSelector });
            sv.setBackgroundDrawable(ta.getDrawable(0));
            ta.recycle();
            cardsGrid.addView(sv, new GridLayout.LayoutParams(lpCover));
        }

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
    public void onNothingSelected(AdapterViewICS<?> parent) {
        
    }

    /**
     * Handles both spinners. The language spinner changes the app locale and restarts the menu
     * activity. The theme spinner saves a new theme only when it differs from the stored one, and
     * it opens the colour picker for Custom.
     */
    @Override
    public void onItemSelected(AdapterViewICS<?> parent, View view, int position, long id) {
        // Re-read each time so the comparison below uses the saved theme, not a value left from an
        // earlier selection.
        themeInt = sharedPref.getInt("appTheme", R.style.DarkTheme);
        boolean needToChangeTheme = false;
        if (parent.getId() == R.id.lang_spinner) {
            // The langs array holds language codes, so the picked entry can build a Locale
            // directly.
            Locale myLocale = new Locale(getResources().getStringArray(R.array.langs)[position]);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            // Updates the shared Resources configuration, then starts a fresh GameMenuActivity and
            // finishes this one so every screen reloads its strings in the new language.
            res.updateConfiguration(conf, dm);
            Intent refresh = new Intent(getActivity(), GameMenuActivity.class);
            startActivity(refresh);
            getActivity().finish();
        } else {
            switch (position) {
                case DARK_THEME:
                    if (themeInt != R.style.DarkTheme) {
                        needToChangeTheme = true;
                        themeInt = R.style.DarkTheme;
                        Analytics.sendEventAnalytics(getActivity(),
                                R.string.category_settings, R.string.action_pick_dark_theme,
                                R.string.label_settings);
                    }
                    break;
                case LIGHT_THEME:
                    if (themeInt != R.style.LightTheme) {
                        needToChangeTheme = true;
                        themeInt = R.style.LightTheme;
                        Analytics.sendEventAnalytics(getActivity(),
                                R.string.category_settings, R.string.action_pick_light_theme,
                                R.string.label_settings);
                    }
                    break;
                case CUSTOM_THEME:
                    // Mode 0 is passed as given to ColorPickerFragment.newInstance.
                    openColorPicker(0);
                    // Back to the theme in use, so after Cancel the spinner shows it and Custom
                    // can be chosen again.
                    ((SpinnerICS) parent).setSelection(themeInt == R.style.DarkTheme ? DARK_THEME
                            : themeInt == R.style.LightTheme ? LIGHT_THEME : CUSTOM_THEME);
                    Analytics.sendEventAnalytics(getActivity(),
                            R.string.category_settings, R.string.action_pick_custom_theme,
                            R.string.label_settings);
                    break;
            }
            // The delay gives the spinner time to settle before the activity is torn down. The
            // task reads the field themeInt when it runs, which is the value just chosen.
            if (needToChangeTheme) new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeTheme(themeInt);
                }
            }, 80);
        }
    }

    @Override
    public void onClick(View v) {
        // Shape previews are the only ShapeView children. All of them are cleared before the
        // tapped one is selected, so exactly one stays highlighted.
        if (v instanceof ShapeView) {
            for (int i = 0; i <= cardsGrid.getChildCount() - 1; i++) {
                try {
                    cardsGrid.getChildAt(i).setSelected(false);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
            v.setSelected(true);
            cardsShape = ((ShapeView) v).getCurrentShape();
            switch (cardsShape) {
                case ShapeView.CIRCLE:
                    Analytics.sendEventAnalytics(getActivity(),
                            R.string.category_settings, R.string.action_circle_shape,
                            R.string.label_settings);
                    break;
                case ShapeView.RECTANGLE:
                    Analytics.sendEventAnalytics(getActivity(),
                            R.string.category_settings, R.string.action_rectangle_shape,
                            R.string.label_settings);
                    break;
                case ShapeView.HEXAGON:
                    Analytics.sendEventAnalytics(getActivity(),
                            R.string.category_settings, R.string.action_hexagon_shape,
                            R.string.label_settings);
                    break;
                case ShapeView.HEXAGON_A:
                    Analytics.sendEventAnalytics(getActivity(),
                            R.string.category_settings, R.string.action_hexagon_a_shape,
                            R.string.label_settings);
                    break;
            }
            // Saved at once; setCornersRoundingEnabled then locks the corners slider for a circle
            // or unlocks it for other shapes.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("cardsShape", cardsShape).apply();
            setCornersRoundingEnabled();
        } else {
            switch (v.getId()) {
                case R.id.credits_text_view:
                    // Shows the credits text with no buttons; the dialog closes on tap.
                    MessageFragment.newInstance(getActivity(),
                            R.string.credits_dialog, 0)
                            .setTitle(R.string.credits_title)
                            .setClickListener(MessageFragment.CLOSE_ON_CLICK).setNegativeLabel(null).setPositiveLabel(null).setNeutralLabel(null).show();
                    break;
                case R.id.sound_text_view:
                    setCheckBox(soundCheckBox, "sound");
                    Analytics.sendEventAnalytics(getActivity(),
                            R.string.category_settings, R.string.action_sound_check_box,
                            R.string.label_settings);
                    break;
                case R.id.mark_unknown_cards_text_view:
                    setCheckBox(markUnknownCardsCheckBox, "markUnknownCards");
                    Analytics.sendEventAnalytics(getActivity(),
                            R.string.category_settings, R.string.action_mark_unknown_cards,
                            R.string.label_settings);
                    break;
                case R.id.hide_found_pairs_text_view:
                    setCheckBox(hideFoundPairsCheckBox, "hideFoundPairs");
                    Analytics.sendEventAnalytics(getActivity(),
                            R.string.category_settings, R.string.action_hide_found_pairs,
                            R.string.label_settings);
                    break;
                case R.id.colorful_cards_text_view:
                    setCheckBox(colorfulCardsCheckBox, "colorfulCards");
                    Analytics.sendEventAnalytics(getActivity(),
                            R.string.category_settings, R.string.action_colorful_cards_checkBox,
                            R.string.label_settings);
                    break;
                case R.id.settings_banner_text_view:
                    setCheckBox(adsCheckBox, "banner");
                    // Only switching the banner off is reported to analytics.
                    if (!adsCheckBox.isChecked()) {
                        Analytics.sendEventAnalytics(getActivity(),
                                R.string.category_ads, R.string.action_ads_admob_banner_off,
                                R.string.label_ads);
                    }
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the sound setting each time the fragment resumes so the box matches the stored
        // value.
        soundCheckBox.setChecked(sharedPref.getBoolean("sound",
                getResources().getBoolean(R.bool.sound)));
    }

    /**
     * Flips the box and saves the new state under the given key. The stored value always follows
     * the box, whatever it held before.
     */
    private void setCheckBox(CheckBox checkBox, String preferenceName) {
        SharedPreferences.Editor editor = sharedPref.edit();
        boolean isChecked = checkBox.isChecked();
        if (!isChecked) isChecked = true; else isChecked = false;
        checkBox.setChecked(isChecked);editor.putBoolean(preferenceName, isChecked).apply();
    }

    /**
     * Shows the picker in the fragment's own container. Adding to the back stack lets Back remove
     * it, and the tag lets it be found again through the fragment manager.
     */
    private void openColorPicker(int pMode) {
        newColorPicker = ColorPickerFragment
                .newInstance(pMode, colorPickerContainer);

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.message_in, R.animator.message_out)
                .replace(R.id.color_picker_container, newColorPicker, COLOR_PICKER_TAG)
                .addToBackStack(null).commit();
    }

    /**
     * Returns the picker from the most recent openColorPicker call, or null if none has been
     * opened yet.
     */
    public ColorPickerFragment getColorPickerFragment() {
        return newColorPicker;
    }
    
    private void changeTheme(int pThemeInt) {
    	((ISaveScreenshot) getActivity()).saveScreenshot(0);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("appTheme", pThemeInt);
		// Clears the stored background, card and level colours along with the new theme id.
		editor.remove("backgroundColor");
		editor.remove("cardsColor");
		editor.remove("openedLevelColor");
		editor.remove("lockedLevelColor");
		editor.apply();
		
        // Sets the theme on the current activity, then starts a new GameMenuActivity with flags
        // that skip the launch animation and carry the scroll offset, so the settings list reopens
        // where it was.
        getActivity().setTheme(pThemeInt);
        Intent i = new Intent(getActivity(), GameMenuActivity.class);
        i.putExtra("themeChange", true);
        i.putExtra("animatedLaunch", false);
        i.putExtra("settingsScrollY", mSettingsScrollView.getScrollY());
        startActivity(i);
        getActivity().finish();

	}

    /**
     * Runs on every progress change, including calls to setProgress from code, and saves right
     * away. The corners case rebuilds the whole preview grid on each step.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SharedPreferences.Editor editor = sharedPref.edit();
        float animSpeedMultp;
        int id = seekBar.getId();
        switch (id) {
            case R.id.corners_seekbar:
                mCornersRounding = progress;
                editor.putInt("cornersRounding", mCornersRounding).apply();
                fillCardsGrid();
                break;
            case R.id.animation_seekbar:
                // Saves the reciprocal of the slider position and scales the menu's circular
                // animation by it. Example: position 4 gives 0.25, so a 600 ms base duration
                // becomes 150 ms; position 0 gives a duration of 0.
                if (progress == 0) animSpeedMultp = 0; else animSpeedMultp = 1/(float)progress;
                editor.putFloat("animSpeedFactor", animSpeedMultp).apply();
                ((GameMenuActivity)getActivity()).clipAnimation.mAnimator.setDuration((long)(getResources().getInteger(R.integer.circular_animation_duration) * animSpeedMultp));
                break;
            case R.id.max_card_size_seekbar:
                // Saves the slider position as the card size in dp, the same unit onCreateView
                // reads back.
                editor.putFloat("cardSize", progress).apply();
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
