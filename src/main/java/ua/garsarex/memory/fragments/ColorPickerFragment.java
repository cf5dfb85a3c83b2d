/*
 * Runs a two-step colour picker: the user first picks a background colour, then a card colour, and
 * the app restarts with the result. Applying in background mode saves the colour, chooses a light
 * or dark theme from its brightness and keeps that theme in StaticStorage, then flips to a new
 * card-mode instance. Applying in card mode rejects colours too close to the background; otherwise
 * it saves the card colour and theme and relaunches GameMenuActivity. The static fields let each
 * step hand the same root to the next. The host must implement OnFragmentInteractionListener, be a
 * GameMenuActivity and implement ISaveScreenshot.
 */
package ua.garsarex.memory.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import ua.garsarex.memory.R;
import ua.garsarex.memory.activities.GameMenuActivity;
import ua.garsarex.memory.interfaces.ISaveScreenshot;
import ua.garsarex.memory.utils.ColorUtils;
import ua.garsarex.memory.utils.StaticStorage;

public class ColorPickerFragment extends Fragment implements View.OnClickListener {

    /**
     * Mode values are stored in the arguments; onCreateView treats any value other than CARD as
     * background mode.
     */
    public static final int BACKGROUND = 0;
    public static final int CARD = 1;
    private static final String MODE = "mode";
    /**
     * Holds only the most recent instance from newInstance; each call overwrites it.
     */
    private static ColorPickerFragment oldColorPicker;
    public static SettingsFragment mParentFragment;
    /**
     * Static, so every instance in the chain shares the root passed to the most recent newInstance
     * call.
     */
    private static FrameLayout settingsFragmentRoot;
    private int mMode;

    ColorPicker picker;
    SVBar svBar;
    SaturationBar saturationBar;
    ValueBar valueBar;
    TextView title;
    SharedPreferences sharedPref;
    SharedPreferences.Editor preferenceEditor;
    private ColorPickerFragment newColorPicker;
    int themeInt;

    private OnFragmentInteractionListener mListener;

    public ColorPickerFragment() {
    }

    /**
     * The mode goes into the arguments bundle so it survives fragment recreation, while the root
     * is kept only in the static field.
     */
    public static ColorPickerFragment newInstance(int mode, FrameLayout root) {
        oldColorPicker = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        oldColorPicker.setArguments(args);
        settingsFragmentRoot = root;
        return oldColorPicker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mMode stays 0, which is BACKGROUND.
        if (getArguments() != null) {
            mMode = getArguments().getInt(MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_color_picker, container, false);
        // The card step later reads the saved background colour back from this same "preferences"
        // file.
        sharedPref = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        picker = (ColorPicker) root.findViewById(R.id.picker);
        saturationBar = (SaturationBar) root.findViewById(R.id.saturationbar);
        valueBar = (ValueBar) root.findViewById(R.id.valuebar);

        picker.setShowOldCenterColor(false);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        FrameLayout colorPickerLayout = (FrameLayout) root.findViewById(R.id.color_picker_root);
        colorPickerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        int backgroundColor = ColorUtils.getColor(getActivity(), "backgroundColor");
        // The panel is tinted with a shade of the current background colour; SRC_ATOP keeps the
        // drawable's own transparent areas.
        root.findViewById(R.id.color_picker_bg).getBackground().setColorFilter(
                ColorUtils.getColorShade(backgroundColor),
                PorterDuff.Mode.SRC_ATOP);

        TextView applyButton = (TextView) root.findViewById(R.id.color_picker_apply);
        applyButton.setOnClickListener(this);
        TextView cancelButton = (TextView) root.findViewById(R.id.color_picker_cancel);
        cancelButton.setOnClickListener(this);

        title = (TextView) root.findViewById(R.id.color_picker_title);
        String titleText;

        // Each step opens on its currently saved colour, so the card step starts from cardsColor.
        switch(mMode){
            case CARD:
                picker.setColor(ColorUtils.getColor(getActivity(), "cardsColor"));
                titleText = getResources().getString(R.string.cards_color_title);
                break;
            default:
                picker.setColor(ColorUtils.getColor(getActivity(), "backgroundColor"));
                titleText = getResources().getString(R.string.background_color_title);
                break;
        }

        title.setText(titleText);
        return root;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the activity that lacks the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.color_picker_apply:
                // Freezes the wheel so the chosen colour cannot change during the flip or restart.
                picker.setEnabled(false);
                int selectedColor = picker.getColor();

                float[] hsv = new float[3];
                // hsv[2] is brightness from 0 to 1. For example, white gives 1.0, which is above
                // 0.7, so it gets BaseLight; 0x808080 gives about 0.50, so it gets BaseDark.
                Color.RGBToHSV(Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor), hsv);
                preferenceEditor = sharedPref.edit();

                switch(mMode){
                    case BACKGROUND:
                        // Bright backgrounds get the light theme
                        if (hsv[2] > 0.7) themeInt = R.style.BaseLight;
                        else themeInt = R.style.BaseDark;
                        // At this point the theme is only in StaticStorage; it is written to
                        // preferences as appTheme in the card step.
                        preferenceEditor.putInt("backgroundColor", selectedColor).apply();
                        StaticStorage.mAppTheme = themeInt;
                        // This replaces the fragment in the container with a flip animation; the
                        // back stack lets Back return to the background step.
                        newColorPicker = newInstance(CARD, settingsFragmentRoot);
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out,
                                        R.animator.card_flip_right_in, R.animator.card_flip_right_out)
                                .replace(R.id.color_picker_container, newColorPicker, "color_picker")
                                .addToBackStack(null)
                                .commit();
                        break;
                    case CARD:
                        // The background colour falls back from the saved preference, to the
                        // theme's backgroundColor attribute, to base_dark_game_background.
                        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.backgroundColor});
                        int backgroundColor = sharedPref.getInt("backgroundColor", ta.getColor(0,
                                        getResources().getColor(R.color.base_dark_game_background)));
                        ta.recycle();
                        // When the colours are too similar, a long message is shown and nothing is
                        // saved, so the user stays on the card step.
                        if(ColorUtils.isACloseShades(backgroundColor, selectedColor)){
                            MessageFragment.newInstance(getActivity(), R.string.color_picker_contrast,
                                    MessageFragment.DURATION_LONG, 0).show();
                        } else {
                            // This saves whatever theme StaticStorage holds, which the background
                            // step normally sets.
                            preferenceEditor.putInt("cardsColor", selectedColor).putInt("appTheme", StaticStorage.mAppTheme).apply();
                            // The restart is posted 80 ms later on the handler of the clicking
                            // thread's looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    changeTheme();
                                }
                            }, 80);
                        }
                        break;
                }
                break;
            // Any other click, such as cancel, lets the activity close this picker.
            default:
                ((GameMenuActivity) getActivity()).closeColorPicker(this);
        }
    }

    /**
     * Saves a screenshot, then starts GameMenuActivity with themeChange set and animatedLaunch
     * cleared, and finishes the current activity so the saved theme applies to the new one.
     */
    private void changeTheme(){
        ((ISaveScreenshot)getActivity()).saveScreenshot(0);
        Intent restartIntent = new Intent(getActivity(), GameMenuActivity.class);
        restartIntent.putExtra("themeChange", true);
        restartIntent.putExtra("animatedLaunch", false);
        startActivity(restartIntent);
        getActivity().finish();
    }

    /**
     * The hosting activity must implement this, because onAttach casts to it; onButtonPressed
     * forwards URIs through it.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
