/*
 * Robolectric tests of SettingActivity. Each test seeds the "data" preferences, the
 * MainApplication statics or the device descriptor, and then opens a fresh screen. It clicks views
 * by id, draining the main looper after each click, and checks what the screen wrote back:
 * preferences, application fields, toasts, the dialogs it showed or the activities it asked to
 * start. setUp runs before every test, so each screen starts from language mode 1, 720p video and
 * no 1080p support. The helpers keep the latest activity and its controller in fields, so the
 * click, checked and answer helpers always act on the most recently opened screen.
 */
package com.nortetix.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fh.util.ToastUtils;
import com.nortetix.dialog.GpsDialog;
import com.nortetix.dialog.PdfDialog;
import com.nortetix.dialog.UserAgreementDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private MainApplication app;
    private SharedPreferences data;
    /**
     * Replaced on every open(). Earlier screens are not destroyed, so only the latest is clicked
     * and inspected.
     */
    private SettingActivity activity;
    /**
     * Kept so a test can drive the lifecycle (pause, stop, destroy) of the screen it opened last.
     */
    private ActivityController<SettingActivity> screen;

    @Before
    public void setUp() {
        // Assumes the test application class is MainApplication; the cast fails otherwise.
        app = (MainApplication) RuntimeEnvironment.getApplication();
        ToastUtils.init(app);
        data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is in place before open() reads it; mode 1
        // is the one under which the English radio button is expected checked.
        data.edit().putInt("languageMode", 1).commit();
        // Statics are reset here because tests change them (a clicked 1080p choice sets VIDEO_SIZE
        // to 1920), and a static value can carry over into a later test.
        MainApplication.VIDEO_SIZE = 1280;
        MainApplication.VIDEO1080P_SUPPORT = false;
    }

    private SettingActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist and show
        // the stored values. Calling open() again re-reads the stored values into a new screen.
        screen = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("video_type", 1)).setup();
        activity = screen.get();
        return activity;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The click listener runs synchronously, but work it posts to the main looper (toasts,
        // relayouts) only runs here, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(int id) {
        // Only valid for ids of radio buttons and switches; any other view type throws
        // ClassCastException.
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private void answer(boolean yes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a GpsDialog that is showing; nothing is idled after the button
        // click, so its effects must be synchronous.
        assertTrue(dialog instanceof GpsDialog && dialog.isShowing());
        dialog.findViewById(yes ? R.id.gps_dialog_positive : R.id.gps_dialog_negative).performClick();
    }

    @Test
    public void opensShowingTheStoredValues() {
        data.edit().putBoolean("right", true).putInt("operateMode", 0).putBoolean("saveparam", true)
                .putBoolean("hold_mode", true).commit();
        // Picture size 3 is expected to check the 4K choice, and 6 and 7 below the 10K and 12K
        // choices; each needs a new open() to be read again.
        app.PICTURE_SIZE = 3;
        MainApplication.VIDEO_SIZE = 1920;
        app.getDeviceDesc().setFirmware_version("V2.0.1");
        open();
        assertTrue(checked(R.id.right_mode));
        assertTrue(checked(R.id.classical_mode));
        assertTrue(checked(R.id.english));
        assertTrue(checked(R.id.save_4k));
        assertTrue(checked(R.id.save_1080p));
        assertTrue(checked(R.id.switch_save));
        assertTrue(checked(R.id.switch_hold));
        assertFalse(checked(R.id.switch_roll));
        // The version label shows the firmware string with a leading space.
        assertEquals(" V2.0.1", ((TextView) activity.findViewById(R.id.wifi_version_a)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_hold).getVisibility());
        // The device descriptor's feature states are left unset here, and the follow row is
        // hidden; featureSwitchAsksOrSaysNotSupported sets them and sees it shown.
        assertEquals(View.GONE, activity.findViewById(R.id.linear_follow).getVisibility());
        app.PICTURE_SIZE = 6;
        open();
        assertTrue(checked(R.id.save_10k));
        app.PICTURE_SIZE = 7;
        open();
        assertTrue(checked(R.id.save_12k));
    }

    @Test
    public void radioGroupsStoreTheirChoices() {
        open();
        click(R.id.right_mode);
        assertTrue(data.getBoolean("right", false));
        click(R.id.left_mode);
        assertFalse(data.getBoolean("right", true));
        click(R.id.hide_mode);
        // The hide choice is stored as operate mode 3.
        assertEquals(3, data.getInt("operateMode", -1));
        click(R.id.save_2m);
        // The 2M choice writes the picture dimensions 1920 by 1080 and picture size 1.
        assertEquals(1920, MainApplication.PICTURE_WIDTH);
        assertEquals(1080, MainApplication.PICTURE_HEIGHT);
        assertEquals(1, app.PICTURE_SIZE);
        click(R.id.save_1080p);
        // The 1080p choice is applied and a tip toast shown, even with VIDEO1080P_SUPPORT false
        // from setUp.
        assertEquals(1920, MainApplication.VIDEO_SIZE);
        assertEquals(app.getString(R.string.choose_1080_tip), ShadowToast.getTextOfLatestToast());
        click(R.id.save_720P);
        assertEquals(1280, MainApplication.VIDEO_SIZE);
        // 720p sets the video size back to 1280 and stores stream resolution level 1.
        assertEquals(1, data.getInt("stream_resolution_level", -1));
    }

    @Test
    public void switchesStoreTheirChoices() {
        open();
        // No switch preference is seeded, so each switch opens off and a single click turns it on.
        click(R.id.switch_save);
        assertTrue(data.getBoolean("saveparam", false));
        click(R.id.switch_roll);
        assertTrue(data.getBoolean("roll_mode", false));
        // turning hold on asks first; "no" turns it back off
        click(R.id.switch_hold);
        answer(false);
        assertFalse(checked(R.id.switch_hold));
        assertFalse(data.getBoolean("hold_mode", true));
        // A second attempt answered with yes keeps the switch on and stores true.
        click(R.id.switch_hold);
        answer(true);
        assertTrue(checked(R.id.switch_hold));
        assertTrue(data.getBoolean("hold_mode", false));
    }

    @Test
    public void languageChangeRebuildsTheScreen() throws InterruptedException {
        // Threads alive before the screen opens, so only threads the screen started are checked
        // after it is destroyed.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        open();
        View before = activity.findViewById(R.id.setting_bg);
        click(R.id.german);
        // German is stored as language mode 2, and the screen's configuration locale becomes "de".
        assertEquals(2, data.getInt("languageMode", -1));
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A different view object under the same id shows the layout was inflated again for the
        // new language.
        assertNotSame(before, activity.findViewById(R.id.setting_bg));
        assertTrue(checked(R.id.german));
        // no worker thread of the screen outlives it
        screen.pause().stop().destroy();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!threads.contains(t) && t.getName().equals("personal_setting_thread")) {
                // Each new thread named personal_setting_thread gets up to 5 s to finish after
                // destroy.
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
    }

    @Test
    public void chosenLanguageShowsOnSettingsAndHome() {
        // The phone joins a Wi-Fi network with the HOME gateway before MainActivity is built, so
        // the home screen is created on that network.
        new Phone().join(Phone.HOME_GATEWAY, "Home");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen is stopped, as when the settings screen covers it; it is later restarted
        // and resumed.
        home.pause().stop();
        open();
        click(R.id.german);
        // The German label appears at once on the settings screen.
        assertEquals("Sprache", ((TextView) activity.findViewById(R.id.lan_bg_label)).getText().toString());
        click(R.id.set_back);
        home.restart().resume();
        // The stopped home screen must show the German text after coming back, though it was built
        // before the change.
        assertEquals("Einstellungen", ((TextView) home.get().findViewById(R.id.text_setting)).getText().toString());
        home.pause().stop().destroy();
    }

    @Test
    public void featureSwitchAsksOrSaysNotSupported() {
        // All three feature states are set so their switches are shown and, when turned on,
        // answered by a GpsDialog.
        app.getDeviceDesc().setBody_state(true);
        app.getDeviceDesc().setPlam_state(true);
        app.getDeviceDesc().setBizhang_state(true);
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_follow).getVisibility());
        click(R.id.switch_follow);
        answer(true);
        assertTrue(checked(R.id.switch_follow));
        assertTrue(app.isBodyFollowShow);
        // tapping it again turns it off without asking
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(R.id.switch_follow);
        assertFalse(checked(R.id.switch_follow));
        assertFalse(app.isBodyFollowShow);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        click(R.id.switch_palm);
        answer(true);
        assertTrue(checked(R.id.switch_palm) && app.isPalmFollowShow);
        click(R.id.switch_bz);
        answer(true);
        assertTrue(checked(R.id.switch_bz) && app.isBzShow);
        // the drone has no panorama
        click(R.id.switch_pano);
        // Without a panorama state the switch stays off and a toast with the nosupport_1080 string
        // appears.
        assertEquals(app.getString(R.string.nosupport_1080), ShadowToast.getTextOfLatestToast());
        assertFalse(checked(R.id.switch_pano));
        assertFalse(app.isPanoShow);
        app.getDeviceDesc().setPano_state(true);
        // A new screen is opened after setting the panorama state, since the open one was built
        // without it.
        open();
        click(R.id.switch_pano);
        answer(true);
        assertTrue(checked(R.id.switch_pano) && app.isPanoShow);
    }

    @Test
    public void resetSetsTheTrimsBackTo128() {
        // Trims 1, 2 and 4 are set away from 128 so the reset is visible in each.
        data.edit().putInt("trim1", 100).putInt("trim2", 140).putInt("trim4", 90).commit();
        open();
        click(R.id.set_resetparm);
        assertEquals(128, data.getInt("trim1", 0));
        assertEquals(128, data.getInt("trim2", 0));
        assertEquals(128, data.getInt("trim4", 0));
        assertEquals(app.getString(R.string.reset_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementDialogStoresTheAnswerAndOpensItsDocuments() {
        // The agreement answer goes to the preferences from com.Util.PreferencesHelper, not to the
        // "data" preferences.
        SharedPreferences appSetting = com.Util.PreferencesHelper.getSharedPreferences(app);
        open();
        click(R.id.user_agreement_set);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UserAgreementDialog && dialog.isShowing());
        // Agreeing stores true and dismisses the dialog.
        dialog.findViewById(R.id.agreement_agree).performClick();
        assertTrue(appSetting.getBoolean("has_agreed_with_agreement", false));
        assertFalse(dialog.isShowing());

        click(R.id.user_agreement_set);
        dialog.findViewById(R.id.agreement_user_agreement).performClick();
        // The English documents are expected, matching the language mode set in setUp.
        assertEquals("file:///android_asset/user_agreement_en.html", shownDocument());
        dialog.findViewById(R.id.agreement_user_policy).performClick();
        assertEquals("file:///android_asset/user_policy_en.html", shownDocument());
        dialog.findViewById(R.id.agreement_disagree).performClick();
        // Disagreeing stores false over the earlier true and dismisses the dialog.
        assertFalse(appSetting.getBoolean("has_agreed_with_agreement", true));
        assertFalse(dialog.isShowing());
    }

    private String shownDocument() {
        Dialog pdf = ShadowDialog.getLatestDialog();
        assertTrue(pdf instanceof PdfDialog && pdf.isShowing());
        // Robolectric's WebView shadow records the last URL given to it, so the page's address is
        // read without rendering it.
        String url = shadowOf((WebView) pdf.findViewById(R.id.pdf_dialog_web)).getLastLoadedUrl();
        // Closing the document dialog leaves the agreement dialog to take the next click.
        pdf.findViewById(R.id.pdf_dialog_close).performClick();
        return url;
    }

    @Test
    public void helpFeedbackAndPolicyOpenTheirScreens() {
        open();
        // past any earlier tap that AppUtils.isFastDoubleClick remembers
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        click(R.id.help_btn);
        // Robolectric records started activities instead of launching them, so each target screen
        // is built here from the recorded intent.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("file:///android_asset/help.html", shownUrl(Robolectric.buildActivity(PdfActivity.class, help).setup().get()));
        click(R.id.debug_send);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        ((TextView) fb.findViewById(R.id.feedback_text)).setText("the drone drifts left");
        fb.findViewById(R.id.feedback_send).performClick();
        // The mail intent arrives wrapped in Intent.EXTRA_INTENT of the started intent, as a
        // chooser intent carries it; the typed text becomes its EXTRA_TEXT.
        Intent mail = shadowOf(fb).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("the drone drifts left", mail.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.user_policy_set);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), policy.getComponent().getClassName());
        // The policy screen receives its address in the protocol_url extra and is expected to load
        // exactly that address.
        assertEquals("http://cam.service.example:28111/app/app.user.service.protocol.html",
                policy.getStringExtra("protocol_url"));
        assertEquals(policy.getStringExtra("protocol_url"),
                shownUrl(Robolectric.buildActivity(UserAgreementActivity.class, policy).setup().get()));
    }

    private static String shownUrl(Activity screen) {
        // Assumes the screen's WebView is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }
}
