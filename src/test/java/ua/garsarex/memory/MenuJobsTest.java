/*
 * Robolectric tests that drive the game menu through its settings, theme and colour choices,
 * language switch, pack shop, upgrade, rating and sign-in controls. Each test starts the menu with
 * AppStart.launch and acts on it by taps, spinner selections, pager swipes or Back. It then reads
 * the results through the private helpers: prefs for stored values, openSettings for the settings
 * panel, message and messageText for the "message" fragment, and pack and price for pager pages.
 * Where a choice restarts the menu, AppStart.next gives the new activity, whose state is checked
 * in turn.
 */
package ua.garsarex.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import ua.garsarex.memory.activities.GameMenuActivity;
import ua.garsarex.memory.fragments.ThemeFragment;
import ua.garsarex.memory.utils.ColorUtils;
import ua.garsarex.memory.widgets.LevelCard;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * Reads the same "preferences" file the app writes, taken from the Robolectric application, so
     * asserts see values stored by the activity under test.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Taps the settings button and fails at once if no fragment tagged "settings" appears; it
     * returns the same activity so calls can chain, as in openSettings(AppStart.launch()).
     */
    private static Activity openSettings(Activity menu) {
        AppStart.tap(menu.findViewById(R.id.settings_button));
        assertNotNull(menu.getFragmentManager().findFragmentByTag("settings"));
        return menu;
    }

    /**
     * Looks on the framework fragment manager; null when no message is shown, in which case
     * messageText would throw.
     */
    private static Fragment message(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("message");
    }

    private static String messageText(Activity activity) {
        return ((TextView) message(activity).getView().findViewById(R.id.message_text)).getText().toString();
    }

    /**
     * Only works for views whose background is a ColorDrawable; any other drawable makes the cast
     * throw.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * A finger drags the pack pager a page on (direction 1) or back (-1) through the window; Robolectric
     * draws no frames, so one is drawn, as the screen would, to let the pager's scroll settle.
     */
    private static void swipe(ViewPager pager, int direction) {
        // Window coordinates of the pager's top-left corner, because the events are sent to the
        // root view and must be given in its space.
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        View window = pager.getRootView();
        long now = SystemClock.uptimeMillis();
        // Sends eleven events 20 ms apart: a down, nine moves and an up. The x fraction runs from
        // 0.5 + 0.4·direction to 0.5 − 0.4·direction; for direction 1 that is from 0.9 to 0.1 of
        // the width, a leftward drag, while y stays at mid-height.
        for (int i = 0; i <= 10; i++)
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    at[0] + pager.getWidth() * (0.5f + direction * (0.4f - 0.08f * i)), at[1] + pager.getHeight() / 2f, 0));
        AppStart.idle(700);
        // The bitmap is the window's full size, so the whole hierarchy is drawn; the waits on
        // either side give the scroll and anything the draw starts time to finish.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        AppStart.idle(500);
    }

    /**
     * Text of the pack's lock label, which reads like "100 coins" while the pack is for sale.
     */
    private static String price(ThemeFragment pack) {
        return ((TextView) pack.getView().findViewById(R.id.theme_lock_text)).getText().toString();
    }

    /**
     * Finds a pager page by the tag form "android:switcher:<pager id>:<position>" that Android's
     * FragmentPagerAdapter gives its pages; a page not yet made comes back null.
     */
    private static ThemeFragment pack(Activity menu, int page) {
        return (ThemeFragment) ((GameMenuActivity) menu).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.themes_pager + ":" + page);
    }

    @Test
    public void screensReportOnceAndSettingsEventsReachTheTracker() {
        Activity menu = openSettings(AppStart.launch());
        AppStart.tap(menu.findViewById(R.id.sound_text_view));

        // The default is true, so false here shows that the tap stored sound off rather than the
        // key being absent.
        assertFalse(prefs().getBoolean("sound", true));
        // Tracker hits are read back from the log under tag "Tracker" and matched by substring.
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
            hits.add(item.msg);
        // Exactly one hit carries cd=Menu, even though settings were opened over the menu.
        assertEquals(1, hits.stream().filter(hit -> hit.contains("cd=Menu")).count());
        assertTrue(hits.stream().anyMatch(hit -> hit.contains("cd=Settings")));
        assertTrue(hits.stream().anyMatch(hit -> hit.contains("ea=Sound check box")));
    }

    @Test
    public void darkToLightThemeRestartsTheMenuWithSettingsOpen() {
        Activity menu = openSettings(AppStart.launch());
        ((SpinnerICS) menu.findViewById(R.id.theme_spinner)).setSelection(1);
        // The wait lets the selection be handled and the restart it triggers begin before the
        // asserts run.
        AppStart.idle(500);

        // Theme position 1 stores R.style.LightTheme under "appTheme"; the default 0 keeps a
        // missing key from passing.
        assertEquals(R.style.LightTheme, prefs().getInt("appTheme", 0));
        assertTrue(menu.isFinishing());
        // The old menu finishes and AppStart.next gives the one it started, which reopens settings
        // and takes its "backgroundColor" attribute from the light theme.
        Activity restarted = AppStart.next(menu);
        assertEquals(Color.parseColor("#FAFAFA"), ColorUtils.getColor(restarted, "backgroundColor"));
        assertNotNull(restarted.getFragmentManager().findFragmentByTag("settings"));
    }

    @Test
    public void customColoursAreAppliedAndTooCloseCardsColourIsRefused() {
        Activity menu = openSettings(AppStart.launch());
        ((SpinnerICS) menu.findViewById(R.id.theme_spinner)).setSelection(2);
        // Position 2 opens the colour picker inside settings.
        AppStart.idle(500);

        ((ColorPicker) menu.findViewById(R.id.picker)).setColor(Color.WHITE);
        // White is applied first; later asserts find it as the background of the restarted menu,
        // of settings and of the game.
        AppStart.tap(menu.findViewById(R.id.color_picker_apply));
        ((ColorPicker) menu.findViewById(R.id.picker)).setColor(Color.rgb(250, 250, 250));
        // A grey of 250,250,250, next to white's 255,255,255, is refused with the contrast
        // message: nothing is stored under "cardsColor" and the menu does not restart.
        AppStart.tap(menu.findViewById(R.id.color_picker_apply));
        assertEquals(menu.getString(R.string.color_picker_contrast), messageText(menu));
        assertFalse(prefs().contains("cardsColor"));
        assertFalse(menu.isFinishing());
        AppStart.idle(4000); // the message covers the picker until it times out

        int blue = Color.rgb(20, 60, 200);
        ((ColorPicker) menu.findViewById(R.id.picker)).setColor(blue);
        AppStart.tap(menu.findViewById(R.id.color_picker_apply));
        AppStart.idle(500);
        // The blue is stored as the cards colour, and "appTheme" switches to R.style.BaseLight for
        // the custom colours.
        assertEquals(blue, prefs().getInt("cardsColor", 0));
        assertEquals(R.style.BaseLight, prefs().getInt("appTheme", 0));
        Activity restarted = AppStart.next(menu);
        assertEquals(Color.WHITE, background(restarted.findViewById(R.id.content_container)));
        assertEquals(Color.WHITE, background(restarted.getFragmentManager().findFragmentByTag("settings").getView()));
        // Accepting the colours also stores an "openedLevelColor" key.
        assertTrue(prefs().contains("openedLevelColor"));
        // Back closes settings so that the level grid can be tapped.
        restarted.onBackPressed();
        ShadowChoreographer.setPaused(true); // the game's highlighter loops: frames only as the clock moves
        // The first level card, which is open, starts the game, and its container must carry the
        // same white background.
        AppStart.tap(((LevelCard<?>) ((ViewGroup) restarted.findViewById(R.id.levels_grid)).getChildAt(0)).mOpenedLevel);
        assertEquals(Color.WHITE, background(AppStart.next(restarted).findViewById(R.id.game_activity_container)));
    }

    @Test
    public void cancelOrBackClosesTheColourPickerThenBackClosesSettings() {
        Activity menu = openSettings(AppStart.launch());
        SpinnerICS themes = (SpinnerICS) menu.findViewById(R.id.theme_spinner);
        themes.setSelection(2);
        AppStart.idle(500);
        // Cancel closes only the picker: settings stay open, no background colour is stored, and
        // the spinner goes back to position 0.
        AppStart.tap(menu.findViewById(R.id.color_picker_cancel));

        assertNull(menu.getFragmentManager().findFragmentByTag("color_picker"));
        assertNotNull(menu.getFragmentManager().findFragmentByTag("settings"));
        assertFalse(prefs().contains("backgroundColor"));
        assertEquals(0, themes.getSelectedItemPosition());

        themes.setSelection(2);
        AppStart.idle(500);
        assertNotNull(menu.getFragmentManager().findFragmentByTag("color_picker"));
        // Back acts like cancel: the first press pops only the picker and the second only
        // settings, while the menu itself stays open.
        menu.onBackPressed();
        assertNull(menu.getFragmentManager().findFragmentByTag("color_picker"));
        assertNotNull(menu.getFragmentManager().findFragmentByTag("settings"));
        menu.onBackPressed();
        assertNull(menu.getFragmentManager().findFragmentByTag("settings"));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void languageSwitchRestartsTheMenuInUkrainianAndBack() {
        Activity menu = openSettings(AppStart.launch());
        ((SpinnerICS) menu.findViewById(R.id.lang_spinner)).setSelection(1);
        AppStart.idle(500);

        Activity restarted = AppStart.next(menu);
        // After position 1 the restarted menu shows its settings button label in Ukrainian.
        assertEquals("Опції", ((Button) restarted.findViewById(R.id.settings_button)).getText().toString());
        SpinnerICS langs = (SpinnerICS) openSettings(restarted).findViewById(R.id.lang_spinner);
        // The language spinner reopens at the saved choice; selecting 0 restarts once more with
        // the English label.
        assertEquals(1, langs.getSelectedItemPosition());
        langs.setSelection(0);
        AppStart.idle(500);
        assertEquals("Settings", ((Button) AppStart.next(restarted).findViewById(R.id.settings_button)).getText().toString());
    }

    @Test
    public void packIsBoughtWithCoinsAndPlayedOrRefusedWithTooFew() {
        // 150 coins are stored before launch so the menu starts with them, enough for the 100-coin
        // pack on page 2.
        prefs().edit().putInt("coins", 150).commit();
        Activity menu = AppStart.launch();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.themes_pager);
        // Two swipes bring page 2 into view; page 1 is checked on the way.
        swipe(pager, 1);
        assertEquals("100 coins", price(pack(menu, 1)));
        swipe(pager, 1);
        ThemeFragment pack = pack(menu, 2);
        assertEquals("100 coins", price(pack));

        // Tapping the lock buys the pack: 150 − 100 = 50 coins remain, "themesOpenedIndex" reads
        // 5, the fragment marks itself opened and the counter shows 50.
        AppStart.tap(pack.getView().findViewById(R.id.locked_button_container));
        AppStart.idle(2000);
        assertEquals(50, prefs().getInt("coins", 0));
        assertEquals(5, prefs().getInt("themesOpenedIndex", 0));
        assertTrue(pack.themeIsOpened);
        assertEquals("50", ((TextView) menu.findViewById(R.id.coins)).getText().toString());
        // Touching the opened pack's image starts the game with pack index 2 at level 0.
        AppStart.tap(pack.themeImageView);
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(2, game.getIntExtra("themes_pack_index", -1));
        assertEquals(0, game.getIntExtra("level_number", -1));

        // Its page made again, the bought pack shows open, with no lock: a touch plays it.
        swipe(pager, -1);
        swipe(pager, -1);
        swipe(pager, 1);
        swipe(pager, 1);
        AppStart.tap(pack(menu, 2).themeImageView);
        assertEquals(2, shadowOf(menu).getNextStartedActivity().getIntExtra("themes_pack_index", -1));

        // Page 1 now asks 200 coins where it asked 100 before, more than the 50 left, so the tap
        // shows the few-coins message and changes neither the coins nor the pack.
        swipe(pager, -1);
        ThemeFragment locked = pack(menu, 1);
        assertEquals("200 coins", price(locked));
        AppStart.tap(locked.getView().findViewById(R.id.locked_button_container));
        assertEquals(menu.getString(R.string.message_few_coins), messageText(menu));
        assertEquals(50, prefs().getInt("coins", 0));
        assertFalse(locked.themeIsOpened);
        // Gone after its time, the message leaves Back nothing to pop in vain: Back leaves the menu.
        AppStart.idle(4500);
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void upgradeIsAnsweredUnpaid() {
        Activity menu = AppStart.launch();
        AppStart.tap(menu.findViewById(R.id.upgrade_button));
        // Confirming the upgrade leads to the purchase-not-done message; the bought state stays
        // false and the upgrade button stays visible.
        AppStart.tap(message(menu).getView().findViewById(R.id.message_positive_button));

        assertEquals(menu.getString(R.string.purchase_not_done), messageText(menu));
        assertFalse(SharedPrefManager.GetInstance().GetGameBoughtState(menu));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.upgrade_button).getVisibility());
    }

    @Test
    public void highRatingOpensTheMarketAndLowRatingTheFeedbackMail() {
        Activity menu = AppStart.launch();
        AppStart.tap(menu.findViewById(R.id.rate_button));
        AppStart.tap(message(menu).getView().findViewById(R.id.message_positive_button));
        // After the first prompt's positive button, no rating bar is found among the menu's views;
        // the next tap on the rate button shows one inside the message.
        assertNull(menu.findViewById(R.id.rating_bar));
        AppStart.tap(menu.findViewById(R.id.rate_button));
        ((RatingBar) message(menu).getView().findViewById(R.id.rating_bar)).setRating(5);
        // A five-star rating at once starts an activity whose data is the app's market link.
        Intent market = shadowOf(menu).getNextStartedActivity();
        assertEquals(menu.getString(R.string.app_market_link), market.getDataString());

        AppStart.idle(500);
        AppStart.tap(menu.findViewById(R.id.rate_button));
        // Two stars plus typed text make a feedback form. Sending it starts an intent that carries
        // the mail intent in Intent.EXTRA_INTENT: ACTION_SENDTO to a mailto: address, with the
        // text URL-encoded as the body and the space written as %20.
        View form = message(menu).getView();
        ((RatingBar) form.findViewById(R.id.rating_bar)).setRating(2);
        ((TextView) form.findViewById(R.id.edit_text)).setText("More levels");
        AppStart.tap(form.findViewById(R.id.message_positive_button));
        Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        assertTrue(mail.getDataString().endsWith("body=More%20levels"));

        // Made again, as on a rotation, the panel still turns a low rating into the form.
        menu.onBackPressed();
        AppStart.idle(500);
        AppStart.tap(menu.findViewById(R.id.rate_button));
        // AppStart.recreate gives the rebuilt activity; a low rating set on it must still switch
        // the title to the low-rate one.
        Activity again = AppStart.recreate(menu);
        ((RatingBar) message(again).getView().findViewById(R.id.rating_bar)).setRating(2);
        assertEquals(again.getString(R.string.message_rate_low_rate_title),
                ((TextView) message(again).getView().findViewById(R.id.message_title)).getText().toString());
    }

    @Test
    public void signInToggleConnectsAndDisconnects() {
        Activity menu = AppStart.launch();
        Button toggle = (Button) menu.findViewById(R.id.google_button);
        // The first tap signs in, sets the on label and stores google_services_on as true; the
        // second tap signs out and stores false.
        AppStart.tap(toggle);
        assertTrue(((GameMenuActivity) menu).isSignedIn());
        assertEquals(menu.getString(R.string.play_games_on), toggle.getText().toString());
        assertTrue(prefs().getBoolean("google_services_on", false));

        AppStart.tap(toggle);
        assertFalse(((GameMenuActivity) menu).isSignedIn());
        assertFalse(prefs().getBoolean("google_services_on", true));
    }
}
