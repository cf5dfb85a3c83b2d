/*
 * Adapts an array of text items for spinners, coloring item text and backgrounds according to a
 * recolor mode chosen at construction. The text color is read once from the "preferences" store
 * key "contrastToCardsColor", falling back to a color resource. getView handles the closed spinner
 * row and getDropDownView the open list. For the list whose remembered parent is the mode spinner,
 * getDropDownView also layers a cards-color background under each row.
 */
package ua.garsarex.memory;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ua.garsarex.memory.utils.ColorUtils;

//used to use custom tf for ListView. But it doesn't
public class TypefacedArrayAdapter extends ArrayAdapter<CharSequence> {

	/**
	 * Recolor modes: LIST recolors only drop-down rows, ALL also recolors the closed spinner view,
	 * and NONE leaves text colors as the layout sets them.
	 */
	public static final int NONE = 0;
	public static final int LIST = 1;
	public static final int ALL = 2;

	Context context;
	int layoutResourceId;
	CharSequence data[] = null;
	int mRecolorMode;
	int mTextColor;
	ViewGroup mParent;

	boolean mCardsColorIsBright = false;

	private int mArrowRes = R.drawable.abc_spinner_arrow_dark;

	public TypefacedArrayAdapter(Context context, int layoutResourceId,
			CharSequence[] data, String pFont, int pRecolorMode) {
		super(context, layoutResourceId, data);
		SharedPreferences sharedPref = context.getSharedPreferences(
				"preferences", Context.MODE_PRIVATE);

		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.mRecolorMode = pRecolorMode;
		// The color is fixed for this adapter's lifetime, so a later change to the preference only
		// shows once a new adapter is built.
		mTextColor = sharedPref.getInt("contrastToCardsColor", context.getResources().getColor(R.color.base_dark_game_menu_title));
	}

	/**
	 * Loads the text array resource and builds an adapter that uses textViewResId as the row
	 * layout for each item.
	 */
	public static TypefacedArrayAdapter createFromResource(Context context, int textArrayResId, int textViewResId,
			String pFont, int pRecolorMode) {
		CharSequence[] strings = context.getResources().getTextArray(textArrayResId);
		return new TypefacedArrayAdapter(context, textViewResId, strings, pFont, pRecolorMode);
	}

	/**
	 * Passing 0 makes getView keep the background the row layout already has.
	 */
	public void setArrowRes(int arrowRes) {
		this.mArrowRes = arrowRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (mArrowRes != 0)
			v.setBackgroundResource(mArrowRes);
		// The cast requires the row layout's root to be a TextView.
		if (mRecolorMode == ALL)
			((TextView) v).setTextColor(mTextColor);

		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = super.getDropDownView(position, convertView, parent);

		if (mRecolorMode == ALL || mRecolorMode == LIST) {
			((TextView) v).setTextColor(mTextColor);
			// The first drop-down parent with a real id (not -1) is kept, and later calls reuse it
			// even if a different parent is passed.
			if (mParent == null && parent.getId() != -1) {
				mParent = parent;
			}

			// implementing and showing highlighting for settings in their mode spinner
			if (mParent != null && mParent.getId() == R.id.mode_spinner) {
				// Row 4 gets the opposite of the cards color under a wave and a light selector,
				// while every other row gets the cards color under a dark selector.
				if (position == 4) {
					ColorDrawable colorDrawable = new ColorDrawable(ColorUtils.getOppositeColor(ColorUtils.getColor(getContext(), "cardsColor")));
					Drawable[] layers = {colorDrawable,
							getContext().getResources().getDrawable(R.drawable.wave),
							getContext().getResources().getDrawable(R.drawable.light_settings_item_selector)};

					LayerDrawable layerDrawable = new LayerDrawable(layers);
					v.setBackgroundDrawable(layerDrawable);
				} else {
					ColorDrawable colorDrawable = new ColorDrawable(ColorUtils.getColor(getContext(), "cardsColor"));

					Drawable[] layers = {colorDrawable,
							getContext().getResources().getDrawable(R.drawable.dark_settings_item_selector)};

					LayerDrawable layerDrawable = new LayerDrawable(layers);
					v.setBackgroundDrawable(layerDrawable);
				}
			}
		}
		return v;
	}

}
