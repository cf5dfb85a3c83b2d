/*
 * Builds a purchase panel on top of MessageFragment, with a fixed title, message and
 * dialog_purchase layout, a "later" button and an upgrade button showing the price. Upgrade starts
 * the purchase flow for the given SKU on the menu activity and closes the panel; later only closes
 * it.
 */
package ua.garsarex.memory.fragments;

import android.content.Context;
import android.os.Bundle;

import ua.garsarex.memory.R;
import ua.garsarex.memory.activities.GameMenuActivity;

public class PurchaseDialogFragment extends MessageFragment {

	private static final String ARG_MESSAGE = "message";
	private static final String ARG_LAYOUT = "layout";

	/**
	 * Separate from the parent's private context field; it holds the activity passed to the latest
	 * newInstance call.
	 */
	static Context mContext;

	public static PurchaseDialogFragment newInstance(
			final GameMenuActivity gameMenuActivity, final String pSku, final String pSkuPrice) {

		final PurchaseDialogFragment fragment = new PurchaseDialogFragment();

		// No duration is stored, so show reads 0 and the panel stays until a button closes it.
		Bundle args = new Bundle();
		mContext = gameMenuActivity;
		args.putInt(ARG_LAYOUT, R.layout.dialog_purchase);
		args.putString(ARG_MESSAGE, mContext.getResources().getString(R.string.purchase_message));

		fragment.setArguments(args);
		fragment.setContext(mContext);

		// These are set before the view exists, so onCreateView applies them; no neutral label is
		// set.
		fragment.setTitle(R.string.purchase_title)
				.setNegativeLabel(R.string.later)
				.setPositiveLabel(mContext.getResources().getString(R.string.upgrade, pSkuPrice));

		fragment.setClickListener(new IMessageButtonsClickListener() {

			@Override
			public void onPositiveClick(MessageFragment fragment) {
				gameMenuActivity.startPurchaseFlow(pSku);
				fragment.remove();
			}

			@Override
			public void onNegativeClick(MessageFragment fragment) {
				fragment.remove();
			}

			@Override
			public void onNeutralClick(MessageFragment fragment) {
			}
		});

		return fragment;
	}
}
