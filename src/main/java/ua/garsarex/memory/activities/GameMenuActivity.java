/*
 * Shows the main menu once the AsyncLoader finishes loading. onCreate applies the saved theme and
 * colours, starts the CircleLoader animation and the loader. onLoadFinished then either ends that
 * animation, whose end listener calls showMenu, or calls showMenu itself when the loader is
 * hidden. Progress, scores, coins and opened packs live in the "preferences" SharedPreferences,
 * with level progress keyed by the mode's display name. updateMenu redraws the level grid, pack
 * prices and buttons from them on resume, on sign-in and after a purchase. Levels and packs start
 * GameActivity with a game Bundle; settings and the colour picker run as framework fragments on
 * the back stack.
 */
package ua.garsarex.memory.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.vending.billing.InAppBilling;

import ua.garsarex.memory.Analytics;
import ua.garsarex.memory.AsyncLoader;
import ua.garsarex.memory.R;
import ua.garsarex.memory.SharedPrefManager;
import ua.garsarex.memory.SoundApp;
import ua.garsarex.memory.TypefacedArrayAdapter;
import ua.garsarex.memory.animation.CircularClipAnimation;
import ua.garsarex.memory.fragments.ColorPickerFragment;
import ua.garsarex.memory.fragments.MessageFragment;
import ua.garsarex.memory.fragments.PurchaseDialogFragment;
import ua.garsarex.memory.fragments.SettingsFragment;
import ua.garsarex.memory.fragments.ThemeFragment;
import ua.garsarex.memory.interfaces.ISaveScreenshot;
import ua.garsarex.memory.interfaces.OnAnimationEndListener;
import ua.garsarex.memory.utils.ColorUtils;
import ua.garsarex.memory.utils.DataKeys;
import ua.garsarex.memory.utils.Prefs;
import ua.garsarex.memory.utils.StaticStorage;
import ua.garsarex.memory.widgets.AdventureLevelCard;
import ua.garsarex.memory.widgets.CircleLoader;
import ua.garsarex.memory.widgets.LevelCard;
import ua.garsarex.memory.widgets.MaskedRelativeLayout;

/**
 * Launcher screen: loads the sounds behind a CircleLoader, then shows the mode spinner, the level
 * grid, score and coins, the theme-pack pager and the menu buttons.
 */
public class GameMenuActivity extends SocialActivity implements LoaderManager.LoaderCallbacks<String>,
		ISaveScreenshot, ColorPickerFragment.OnFragmentInteractionListener, View.OnClickListener {

	/**
	 * Used both as the settings fragment's tag and as its back-stack entry name, which
	 * closeColorPicker pops back to.
	 */
	private static final String SETTINGS_TAG = "settings";

	/**
	 * Reveals the menu's content; its duration follows the animation speed setting.
	 */
	public CircularClipAnimation clipAnimation;
	/**
	 * Scroll offset taken from the launching Intent's "settingsScrollY" extra; 0 when the extra is
	 * absent.
	 */
	public int mSettingsScrollViewY;
	public InAppBilling billing = new InAppBilling();

	private SharedPreferences sharedPref;
	private CircleLoader circleLoader;
	private GridLayout levelsGrid;
	private ViewPager themesPager;
	/**
	 * Set on the first loader result. Later deliveries are ignored, and onResume and onConnected
	 * only refresh the menu once this is true.
	 */
	private boolean mLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sharedPref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// The theme must be set before any view is made.
		setTheme(sharedPref.getInt("appTheme", R.style.DarkTheme));
		super.onCreate(savedInstanceState);
		// Colours are adapted only after a card colour has been saved.
		if (sharedPref.contains(Prefs.PREF_COLOR_CARDS))
			ColorUtils.adaptColors(this);
		setContentView(R.layout.activity_game_menu);
		Analytics.sendScreenAnalytics(this, R.string.menu_screen);

		MaskedRelativeLayout content = (MaskedRelativeLayout) findViewById(R.id.content_container);
		content.setBackgroundColor(ColorUtils.getColor(this, Prefs.PREF_COLOR_BG));
		clipAnimation = new CircularClipAnimation((ViewGroup) findViewById(R.id.menu_root));
		clipAnimation.addView(content, content);
		// The base duration is scaled by the speed setting. Example: 600 ms with a factor of 1.5
		// gives 900 ms.
		clipAnimation.mAnimator.setDuration((long) (getResources().getInteger(R.integer.circular_animation_duration)
				* sharedPref.getFloat(Prefs.PREF_ANIM_SPEED_FACTOR, getResources().getDimension(R.dimen.stock_speed_factor))));
		levelsGrid = (GridLayout) findViewById(R.id.levels_grid);
		themesPager = (ViewPager) findViewById(R.id.themes_pager);

		Intent intent = getIntent();
		mSettingsScrollViewY = intent.getIntExtra("settingsScrollY", 0);
		circleLoader = (CircleLoader) findViewById(R.id.circle_loader);
		// A non-animated launch hides the loader, so onLoadFinished calls showMenu directly.
		if (intent.getBooleanExtra("animatedLaunch", true)) {
			circleLoader.setColors(ColorUtils.getColor(this, Prefs.PREF_COLOR_CARDS), ColorUtils.getColor(this, Prefs.PREF_COLOR_BG))
					.setLoadAnimationListener(new CircleLoader.ILoadAnimationListener() {
						@Override
						public void onAnimationEnd() {
							showMenu();
						}
					}).start();
		} else {
			circleLoader.setVisibility(View.GONE);
		}
		if (intent.getBooleanExtra("themeChange", false))
			revealNewTheme();

		getSupportLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Shows the old theme's screenshot and the settings, then opens the new theme over them.
	 */
	private void revealNewTheme() {
		final ImageView screenshot = (ImageView) findViewById(R.id.screenshot);
		// No bitmap is shown when none was captured, as when saveScreenshot skipped a zero-size
		// window.
		if (StaticStorage.screenshot != null) {
			screenshot.setImageBitmap(StaticStorage.screenshot);
			screenshot.setVisibility(View.VISIBLE);
		}
		// The settings are opened first, so they lie under the new theme as the circle reveals it.
		openSettings();
		final View root = findViewById(R.id.menu_root);
		// Posting waits for layout, so the root's width and height, and the circle's centre, are
		// known.
		root.post(new Runnable() {
			@Override
			public void run() {
				clipAnimation.mCircleX = root.getWidth() / 2;
				clipAnimation.mCircleY = root.getHeight() / 2;
				clipAnimation.start(true, 0, 0, root.getWidth(), root.getHeight(), new OnAnimationEndListener() {
					@Override
					public void onAnimationEndListener() {
						screenshot.setVisibility(View.GONE);
						// Drops the static reference, so the old screenshot's bitmap is not held
						// any longer.
						StaticStorage.screenshot = null;
					}
				});
			}
		});
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		return new AsyncLoader(getApplicationContext());
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		// The sound manager is fetched on every delivery, before the duplicate check.
		sManager = SoundApp.getAppInstance().getSoundManager();
		if (mLoaded)
			return;
		mLoaded = true;
		if (circleLoader.getVisibility() == View.VISIBLE)
			circleLoader.endAnimation();
		else
			showMenu();
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
	}

	private void showMenu() {
		circleLoader.setVisibility(View.GONE);
		findViewById(R.id.menu_layout).setVisibility(View.VISIBLE);

		Spinner modeSpinner = (Spinner) findViewById(R.id.mode_spinner);
		TypefacedArrayAdapter adapter = TypefacedArrayAdapter.createFromResource(this, R.array.game_mode_entries,
				R.layout.menu_spinner_item, null, TypefacedArrayAdapter.LIST);
		adapter.setDropDownViewResource(R.layout.settings_simple_spinner_dropdown_item);
		modeSpinner.setAdapter(adapter);
		// Restores the saved mode without animation; the listener stores each new choice and
		// redraws the levels and the local data.
		modeSpinner.setSelection(sharedPref.getInt(Prefs.PREF_GAME_MODE, 0), false);
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				sharedPref.edit().putInt(Prefs.PREF_GAME_MODE, position).apply();
				fillLevels();
				setLocalData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// FragmentPagerAdapter calls getItem only for pages it has not yet created. themeIsOpened
		// is therefore fixed at creation, which is why buyPack tells the existing fragment to open
		// instead.
		themesPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle args = new Bundle();
				args.putInt("position", position);
				args.putBoolean("themeIsOpened", isPackOpened(position));
				ThemeFragment fragment = new ThemeFragment();
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return getResources().getStringArray(R.array.packs_id).length;
			}
		});

		// All five menu buttons route to onClick.
		for (int id : new int[] {R.id.settings_button, R.id.players_button, R.id.rate_button, R.id.upgrade_button, R.id.google_button})
			findViewById(id).setOnClickListener(this);
		updateMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Progress, score and coins may have changed in a game.
		if (mLoaded && circleLoader.getVisibility() == View.GONE)
			updateMenu();
	}

	private void updateMenu() {
		fillLevels();
		setLocalData();
		updatePrices();
		((Button) findViewById(R.id.players_button)).setText(getString(R.string.players, sharedPref.getInt(DataKeys.PLAYERS_NUMBER, 1)));
		// Once the game is recorded as bought, the upgrade button is hidden.
		findViewById(R.id.upgrade_button).setVisibility(SharedPrefManager.GetInstance().GetGameBoughtState(this) ? View.GONE : View.VISIBLE);
		((Button) findViewById(R.id.google_button)).setText(isSignedIn() ? R.string.play_games_on : R.string.play_games);
	}

	/**
	 * One LevelCard a level of the current mode: completed, opened or locked from the mode's
	 * progress keys; adventure mode shows the stars each level earned.
	 */
	private void fillLevels() {
		int gameMode = sharedPref.getInt(Prefs.PREF_GAME_MODE, 0);
		String modeName = getResources().getStringArray(R.array.game_mode_entries)[gameMode];
		// Defaults: opened level 0, so the first level is playable, and completed -1, so none is
		// completed.
		int openedLevels = sharedPref.getInt(modeName + "_openedLevels", 0);
		int completedLevels = sharedPref.getInt(modeName + "_completedLevels", -1);
		float columnWidth = getResources().getDimension(R.dimen.game_menu_levels_grid_column_width);
		// Example: a 64 px column gives a 4 px margin on every side.
		int margin = (int) (columnWidth / 16);

		levelsGrid.removeAllViews();
		// The level count is the length of the rows array, and startGame uses the same index for
		// the columns and rows of a level.
		for (int i = 0; i < getResources().getIntArray(R.array.rows).length; i++) {
			LevelCard card = gameMode == ADVENTURE
					? new AdventureLevelCard(this, i, columnWidth, sharedPref.getInt(Prefs.PREF_ADVENTURE_LEVELS + i, 0))
					: new LevelCard(this, i);
			card.init();
			// Example: with 3 opened and 2 completed, levels 0 to 2 show as completed, level 3 as
			// opened, and the rest as locked.
			if (i <= completedLevels)
				card.showCompletedLevel();
			else if (i <= openedLevels)
				card.showOpenedLevel();
			else
				card.lockLevel();
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = params.height = (int) columnWidth;
			params.setMargins(margin, margin, margin, margin);
			levelsGrid.addView(card, params);
		}
	}

	private boolean isPackOpened(int page) {
		// Pack 0 is always open.
		return page == 0 || (sharedPref.getInt(Prefs.PREF_THEMES_OPENED_INDEX, 1) & (1 << page)) != 0;
	}

	private ThemeFragment getThemeFragment(int page) {
		// Finds a page by the tag FragmentPagerAdapter gives it; returns null for a page not yet
		// created.
		return (ThemeFragment) getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.themes_pager + ":" + page);
	}

	private void updatePrices() {
		for (int page = 0; page < themesPager.getAdapter().getCount(); page++) {
			ThemeFragment fragment = getThemeFragment(page);
			// Only locked pages that are created and have a view get their price refreshed.
			if (fragment != null && fragment.getView() != null && !fragment.themeIsOpened)
				fragment.updatePrice();
		}
	}

	/**
	 * The lock button of the shown pack (fragment_theme's onClick): buys the pack for its price in
	 * coins, the price doubling with each opened pack.
	 */
	public void buyPack(View view) {
		int page = themesPager.getCurrentItem();
		int openedIndex = sharedPref.getInt(Prefs.PREF_THEMES_OPENED_INDEX, 1);
		// The price doubles with each opened pack. Example: index 101 has 2 bits set, so the price
		// is 2 × the stock price; with only pack 0 open it is 1 × the stock price.
		int price = (1 << (Integer.bitCount(openedIndex) - 1)) * getResources().getInteger(R.integer.stock_pack_price);
		int coins = sharedPref.getInt(Prefs.PREF_COINS, 0);
		// With too few coins, only a message is shown and nothing is stored.
		if (coins < price) {
			MessageFragment.newInstance(this, R.string.message_few_coins, MessageFragment.DURATION_LONG, 0).show();
			return;
		}
		sharedPref.edit().putInt(Prefs.PREF_COINS, coins - price)
				.putInt(Prefs.PREF_THEMES_OPENED_INDEX, openedIndex | (1 << page)).apply();
		getThemeFragment(page).openPack();
		updatePrices();
		setLocalData();
	}

	/**
	 * Plays the last opened level of the current mode with the tapped pack.
	 */
	public void startLastLevel(View view, int page) {
		// Stores the tapped pack, which startGame reads back.
		sharedPref.edit().putInt(Prefs.PREF_THEMES_ADVENTURE_INDEX, page).apply();
		String modeName = getResources().getStringArray(R.array.game_mode_entries)[sharedPref.getInt(Prefs.PREF_GAME_MODE, 0)];
		// The level played is the mode's opened-level count, 0 when none is stored.
		startGame(sharedPref.getInt(modeName + "_openedLevels", 0), view);
	}

	/**
	 * Starts GameActivity with the game Bundle for the level at position, played with the pack
	 * last chosen, or pack 0 if that one is locked.
	 */
	public void startGame(int position, View view) {
		int pack = sharedPref.getInt(Prefs.PREF_THEMES_ADVENTURE_INDEX, 0);
		Bundle gameData = new Bundle();
		gameData.putInt(DataKeys.LEVEL_NUMBER, position);
		gameData.putInt(DataKeys.GAME_MODE, sharedPref.getInt(Prefs.PREF_GAME_MODE, 0));
		gameData.putInt(DataKeys.PLAYERS_NUMBER, sharedPref.getInt(DataKeys.PLAYERS_NUMBER, 1));
		gameData.putInt(DataKeys.COLUMNS, getResources().getIntArray(R.array.columns)[position]);
		gameData.putInt(DataKeys.ROWS, getResources().getIntArray(R.array.rows)[position]);
		// A stored pack that is now locked falls back to pack 0.
		gameData.putInt(DataKeys.THEMES_PACK_INDEX, isPackOpened(pack) ? pack : 0);
		startActivity(new Intent(this, GameActivity.class).putExtras(gameData));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settings_button:
				openSettings();
				break;
			case R.id.players_button:
				// Cycles the player count 1 → 2 → 3 → 4 → 1.
				sharedPref.edit().putInt(DataKeys.PLAYERS_NUMBER, sharedPref.getInt(DataKeys.PLAYERS_NUMBER, 1) % 4 + 1).apply();
				updateMenu();
				break;
			case R.id.rate_button:
				MessageFragment.newInstance(this, R.string.message_rate_title, R.layout.dialog_rating_bar)
						.setClickListener(MessageFragment.CLOSE_ON_CLICK).show();
				break;
			case R.id.upgrade_button:
				PurchaseDialogFragment.newInstance(this, getString(R.string.upgrade_sku), getString(R.string.upgrade_price)).show();
				break;
			case R.id.google_button:
				// Toggles the sign-in state: it connects when signed out and disconnects when
				// signed in, then refreshes the button text.
				boolean signIn = !isSignedIn();
				googleServicesON(signIn);
				if (signIn)
					mGoogleClient.connect();
				else
					mGoogleClient.disconnect();
				updateMenu();
				break;
		}
	}

	/**
	 * Settings, the colour picker and messages sit on the framework fragment back stack: Back
	 * closes the newest of them first.
	 */
	@Override
	public void onBackPressed() {
		// popBackStackImmediate returns false when the back stack is empty; only then does the
		// activity handle Back itself.
		if (!getFragmentManager().popBackStackImmediate())
			super.onBackPressed();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		// Before the first load the menu views are not set up, so nothing is refreshed.
		if (mLoaded)
			updateMenu();
	}

	private void openSettings() {
		Analytics.sendScreenAnalytics(this, R.string.settings);
		// Replaces any shown settings fragment and records a named back-stack entry, so Back
		// closes it.
		getFragmentManager().beginTransaction()
				.replace(R.id.settings_container, SettingsFragment.newInstance(), SETTINGS_TAG)
				.addToBackStack(SETTINGS_TAG).commit();
	}

	/**
	 * Closes the colour picker, whichever of its steps is shown, without saving.
	 */
	public void closeColorPicker(ColorPickerFragment fragment) {
		// Flags 0 make this pop non-inclusive: every entry above the settings entry is popped and
		// the settings stay shown.
		getFragmentManager().popBackStack(SETTINGS_TAG, 0);
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	/**
	 * Asks the billing service for the upgrade; the game counts as bought only when it is paid.
	 */
	public void startPurchaseFlow(String sku) {
		billing.launchPurchaseFlow(this, sku, new InAppBilling.OnPurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(String sku, boolean purchased) {
				// Only a paid purchase marks the game as bought; the menu refreshes and a message
				// is shown in either case.
				if (purchased)
					SharedPrefManager.GetInstance().SetGameBoughtState(true, GameMenuActivity.this);
				updateMenu();
				MessageFragment.newInstance(GameMenuActivity.this,
						purchased ? R.string.purchase_done : R.string.purchase_not_done, MessageFragment.DURATION_LONG, 0).show();
			}
		});
	}

	/**
	 * Keeps a bitmap of the window in StaticStorage.screenshot after animationDuration ms.
	 */
	@Override
	public void saveScreenshot(int animationDuration) {
		final View window = getWindow().getDecorView();
		Runnable capture = new Runnable() {
			@Override
			public void run() {
				// A window that has no size yet is skipped, leaving any earlier screenshot in
				// place.
				if (window.getWidth() > 0 && window.getHeight() > 0) {
					Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
					window.draw(new Canvas(bitmap));
					StaticStorage.screenshot = bitmap;
				}
			}
		};
		// A positive duration delays the capture by that many ms; otherwise it runs at once on the
		// calling thread.
		if (animationDuration > 0)
			window.postDelayed(capture, animationDuration);
		else
			capture.run();
	}
}
