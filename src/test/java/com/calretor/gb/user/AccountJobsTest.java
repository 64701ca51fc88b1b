/*
 * Drives the account screens through the app's activities against the test server: start,
 * register, log in, password reset, privacy policy, my account, log out and app update. Each test
 * types into fields, taps buttons and follows the started activities, then checks toasts and the
 * server's members, tokens, files and releases. The session lives in SharePrefUtil's "token" and
 * "phone", which the server maps back to a member. App releases added to the server stay for the
 * whole run, so the update tests withdraw them in a finally block.
 */
package com.calretor.gb.user;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.AppDriver;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.gb.other.UserPrivacyActivity;
import com.calretor.modle.AppUpdateModle;
import com.calretor.stub.server.State;
import com.calretor.util.SharePrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs: the start, register, log in, reset the password, the privacy policy,
 * my account (nickname, head picture), log out and the app update, against the stub server.
 */
public class AccountJobsTest extends AppDriver {

    @Test
    public void startsAtLoginWithTheAgreementAndAtMainWithAStoredSession() {
        Application app = RuntimeEnvironment.getApplication();
        // The real launcher intent is used, so this tests the app's start as a user opens it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity login = start(LoginActivity.class, launch);
        // On this start the login screen shows the user agreement dialog.
        Dialog agreement = dialog();
        assertTrue(agreement.isShowing());
        click(agreement.findViewById(R.id.user_agreement_agree));
        assertFalse(agreement.isShowing());

        String phone = newPhone();
        server.addAccount(phone, "abc123");
        type(login, R.id.edt_user, phone);
        type(login, R.id.edt_psw, "abc123");
        click(login, R.id.btn_go_main);
        next(login, MainActivity.class);

        // the next start goes straight to the main screen
        LoginActivity again = start(LoginActivity.class, launch);
        // With a stored token, the login screen finishes at once and opens the main screen.
        assertTrue(again.isFinishing());
        next(again, MainActivity.class);
    }

    @Test
    public void registersWithAnSmsCodeAndLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        click(dialog().findViewById(R.id.user_agreement_agree));
        click(login, R.id.rel_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        click(dialog().findViewById(R.id.user_agreement_agree));
        String phone = newPhone();
        type(register, R.id.edt_user, phone);
        click(register, R.id.tv_getVerificationCode);
        // The SMS code exists only after the server confirms sending it, so the toast is awaited
        // before the code is read.
        waitToast(text(R.string.code_success));
        type(register, R.id.edt_psw2, server.lastSmsCode(phone));
        type(register, R.id.edt_psw, "pw4567");
        click(register, R.id.btn_register);
        waitToast(text(R.string.register_success));
        assertTrue(register.isFinishing());
        // The server stores the password the user typed.
        assertEquals("pw4567", server.state.member(phone).password);

        // back at the login screen with the new account
        type(login, R.id.edt_user, phone);
        type(login, R.id.edt_psw, "pw4567");
        click(login, R.id.btn_go_main);
        next(login, MainActivity.class);
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        String phone = newPhone();
        server.addAccount(phone, "abc123");
        LoginActivity login = start(LoginActivity.class);
        click(dialog().findViewById(R.id.user_agreement_agree));
        type(login, R.id.edt_user, phone);
        type(login, R.id.edt_psw, "abc123");
        click(login, R.id.btn_go_main);
        MainActivity main = next(login, MainActivity.class);
        assertEquals(text(R.string.login_success), toast());
        assertEquals("id:" + phone, ((TextView) main.findViewById(R.id.tv_userId)).getText().toString());
        // The token saved in the preferences is the one the server maps to this member.
        assertEquals(server.state.member(phone), server.state.tokens.get(SharePrefUtil.getString("token", "")));
    }

    @Test
    public void resetsAForgottenPasswordWithAnSmsCode() {
        String phone = newPhone();
        server.addAccount(phone, "old123");
        LoginActivity login = start(LoginActivity.class);
        click(dialog().findViewById(R.id.user_agreement_agree));
        click(login, R.id.rel_forgetPsw);
        ForgetPswActivity forget = next(login, ForgetPswActivity.class);
        type(forget, R.id.edt_user, phone);
        click(forget, R.id.tv_getVerificationCode);
        waitToast(text(R.string.code_success));
        type(forget, R.id.edt_psw2, server.lastSmsCode(phone));
        type(forget, R.id.edt_psw, "new456");
        click(forget, R.id.btn_enter);
        // The old password is replaced; logging in with the new one proves it.
        waitToast(text(R.string.forget_psw_success));
        assertTrue(forget.isFinishing());

        type(login, R.id.edt_user, phone);
        type(login, R.id.edt_psw, "new456");
        click(login, R.id.btn_go_main);
        next(login, MainActivity.class);
    }

    @Test
    public void readsThePrivacyPolicyFromLoginAndRegister() {
        LoginActivity login = start(LoginActivity.class);
        // The policy opens from the agreement dialog itself, before the user agrees.
        click(dialog().findViewById(R.id.user_agreement_privacy));
        assertPolicy(next(login, UserPrivacyActivity.class));
        click(dialog().findViewById(R.id.user_agreement_agree));
        click(login, R.id.login_ysxy);
        assertPolicy(next(login, UserPrivacyActivity.class));

        click(login, R.id.rel_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        click(dialog().findViewById(R.id.user_agreement_privacy));
        assertPolicy(next(register, UserPrivacyActivity.class));
    }

    private static void assertPolicy(UserPrivacyActivity privacy) {
        // the screen is drawn before the user taps back (ButterKnife's click guard waits for that)
        settle(50);
        assertEquals(text(R.string.user_privacy_title),
                ((TextView) privacy.findViewById(R.id.user_privacy_title)).getText().toString());
        assertEquals(text(R.string.user_privacy_content),
                shadowOf((WebView) privacy.findViewById(R.id.user_privacy_wb)).getLastLoadDataWithBaseURL().data);
        // Back must finish the policy screen, so each call site returns to the screen it came
        // from.
        click(privacy, R.id.user_privacy_back);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void changesNicknameAndHeadPictureInMyAccount() throws Exception {
        MainActivity main = newUserLoggedIn();
        // newUserLoggedIn saves the phone in the preferences, and the screen must show it.
        String phone = SharePrefUtil.getString("phone", "");
        click(main, R.id.rel_me_account);
        MyAccountActivity account = next(main, MyAccountActivity.class);
        assertEquals(phone, ((EditText) account.findViewById(R.id.edt_phone)).getText().toString());
        type(account, R.id.edt_nickName, "Anna");
        click(account, R.id.rel_save);
        waitToast(text(R.string.change_msg_success));
        assertTrue(account.isFinishing());
        // Saving finishes the screen, and the nickname is stored on the server.
        assertEquals("Anna", server.state.member(phone).mnickname);

        click(main, R.id.rel_me_account);
        account = next(main, MyAccountActivity.class);
        // The reopened screen shows the saved name, so it was loaded back.
        assertEquals("Anna", ((EditText) account.findViewById(R.id.edt_nickName)).getText().toString());
        Uri album = Uri.parse("content://media/external/images/media/7");
        // Album: the picked content URI is handed back as the result's data.
        headPicture(account, R.id.photo, Intent.ACTION_PICK, new Intent().setData(album), album);
        // Camera: no data comes back, since the camera writes to the URI the app supplied.
        headPicture(account, R.id.carmal, MediaStore.ACTION_IMAGE_CAPTURE, null, null);
    }

    /**
     * Picks a head picture from the album or the camera, crops it (as the crop screen would) and
     * waits until the screen shows it loaded from the server's URL.
     */
    private static void headPicture(MyAccountActivity account, int source, String action, Intent picked, Uri pickedUri)
            throws Exception {
        State.Member me = server.state.member(SharePrefUtil.getString("phone", ""));
        String before = me.mappheadimgurl;
        click(account, R.id.rel_head_pic);
        click(dialog().findViewById(source));
        // The source button starts an activity for a result with the album or camera action.
        Intent asked = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(action, asked.getAction());
        shadowOf(account).receiveResult(asked, Activity.RESULT_OK, picked);
        // An OK result from the source starts the crop step as a second activity for a result.
        Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
        // the crop screen gets the picked picture, or the one the camera wrote
        assertEquals(pickedUri != null ? pickedUri : asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the app's FileProvider maps "files/" to its files folder
        assertEquals("files", out.getPathSegments().get(0));
        // The crop output's last path segment names the file inside the app's files folder.
        File cropped = new File(account.getFilesDir(), out.getLastPathSegment());
        // A real 30 by 30 JPEG at quality 90 is written, as the crop screen would, so the upload
        // sends actual image bytes.
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream os = new FileOutputStream(cropped)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, null);

        // The upload shows as a changed head picture URL on the member.
        waitFor("the upload", () -> !me.mappheadimgurl.equals(before));
        // The stored file's name is the URL's last part: "…/abc.jpg" gives "abc.jpg".
        String name = me.mappheadimgurl.substring(me.mappheadimgurl.lastIndexOf('/') + 1);
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.state.files.get(name));
        ImageView head = account.findViewById(R.id.img_head);
        waitFor("the head picture from the server",
                () -> head.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void logsOutFromMyAccountAndFromTheDrawer() {
        MainActivity main = newUserLoggedIn();
        String token = SharePrefUtil.getString("token", "");
        click(main, R.id.rel_me_account);
        MyAccountActivity account = next(main, MyAccountActivity.class);
        click(account, R.id.myaccount_logout);
        assertEquals(text(R.string.my_account_logout_tips1), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        click(dialog().findViewById(R.id.rel_check_cancel));
        LoginActivity login = next(account, LoginActivity.class);
        assertEquals(text(R.string.logout_success), toast());
        assertTrue(main.isFinishing());
        // Logging out in my account removes the token from the server too.
        assertNull(server.state.tokens.get(token));

        // logged in again on the login screen it opened (phone kept); the drawer's log out ends the session on the phone
        type(login, R.id.edt_psw, "abc123");
        click(login, R.id.btn_go_main);
        main = next(login, MainActivity.class);
        click(main, R.id.rel_logout);
        click(dialog().findViewById(R.id.rel_check_cancel));
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // The drawer's log out leaves "1" as the stored token, the same value a stale session
        // leaves.
        assertEquals("1", SharePrefUtil.getString("token", ""));
    }

    @Test
    public void updatesTheAppWhenTheServerOffersANewerVersion() throws Exception {
        byte[] apk = new byte[100000];
        // A fixed seed gives the same 100,000 bytes each run.
        new Random(7).nextBytes(apk);
        // The release's own URL is kept so the finally block can remove exactly this one.
        String url = server.addAppRelease("9.0.1", "Faster unlocking", 0, apk);
        try {
            LoginActivity login = start(LoginActivity.class);
            waitFor("the update dialog", () -> dialog().findViewById(R.id.app_title) != null);
            Dialog update = dialog();
            assertEquals(text(R.string.app_update_info) + "9.0.1", ((TextView) update.findViewById(R.id.app_title)).getText().toString());
            assertEquals("Faster unlocking", ((TextView) update.findViewById(R.id.app_tips)).getText().toString());
            click(update.findViewById(R.id.app_ok));

            waitFor("the download", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof ProgressDialog).findFirst().get();
            // The download finished, at 100, and the progress dialog was closed.
            assertEquals(100, progress.getProgress());
            assertFalse(progress.isShowing());
            // The file at the app's apk path holds the bytes served.
            assertArrayEquals(apk, Files.readAllBytes(new File(AppUpdateModle.apkPath).toPath()));
            // then it asks for the right to install it
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(login).getNextStartedActivityForResult().intent.getAction());
            assertEquals(text(R.string.app_update_install_tips), toast());
        } finally {
            withdraw(url);
        }
    }

    @Test
    public void loginRefusesEmptyFieldsNoAgreementAndAWrongPassword() {
        String phone = newPhone();
        server.addAccount(phone, "abc123");
        LoginActivity login = start(LoginActivity.class);
        // Refusing the agreement leaves its checkbox off, so the second refusal below is for the
        // agreement.
        click(dialog().findViewById(R.id.user_agreement_disagree));
        type(login, R.id.edt_user, phone);
        click(login, R.id.btn_go_main);
        // The empty password is refused before the agreement is checked.
        assertEquals(text(R.string.msg_empty), toast());
        type(login, R.id.edt_psw, "abc123");
        click(login, R.id.btn_go_main);
        assertEquals(text(R.string.ys_agree_tips), toast());

        // This ticks the agreement on the login screen, so the server is reached from here on.
        click(login, R.id.login_ys_fl);
        type(login, R.id.edt_psw, "abc124");
        click(login, R.id.btn_go_main);
        waitToast(text(R.string.psw_error));
        type(login, R.id.edt_user, newPhone());
        click(login, R.id.btn_go_main);
        // An unknown phone gets its own message, unlike a wrong password.
        waitToast(text(R.string.account_no));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aStaleSessionReturnsToTheLoginScreen() {
        MainActivity main = newUserLoggedIn();
        // the account logs in on another phone: this phone's token goes stale
        server.login(SharePrefUtil.getString("phone", ""));
        click(main, R.id.rel_me_account);
        MyAccountActivity account = next(main, MyAccountActivity.class);
        type(account, R.id.edt_nickName, "Anna");
        click(account, R.id.rel_save);
        // The next server call, the nickname save, is refused and both screens finish back to
        // login.
        next(account, LoginActivity.class);
        assertEquals(text(R.string.token_error), toast());
        assertTrue(main.isFinishing());
        assertTrue(account.isFinishing());
        assertEquals("1", SharePrefUtil.getString("token", ""));
    }

    @Test
    public void smsCodeRules() {
        String phone = newPhone();
        LoginActivity login = start(LoginActivity.class);
        click(dialog().findViewById(R.id.user_agreement_agree));
        click(login, R.id.rel_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        click(dialog().findViewById(R.id.user_agreement_agree));
        type(register, R.id.edt_user, phone);
        click(register, R.id.tv_getVerificationCode);
        waitToast(text(R.string.code_success));
        String code = server.lastSmsCode(phone);
        // asked again within the minute
        click(register, R.id.tv_getVerificationCode);
        // A second request within the minute is refused without a new code.
        waitToast(text(R.string.code_sended));

        // The wrong code is chosen to differ from the real one: "000000" becomes "111111", and any
        // other code is tested against "000000".
        type(register, R.id.edt_psw2, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.edt_psw, "pw4567");
        click(register, R.id.btn_register);
        waitToast(text(R.string.code_fail));
        // A wrong code creates no account.
        assertNull(server.state.member(phone));

        // a phone already registered
        server.addAccount(phone, "abc123");
        // Now the code is right, but the phone is taken, so the screen stays open.
        type(register, R.id.edt_psw2, code);
        click(register, R.id.btn_register);
        waitToast(text(R.string.accounted));
        assertFalse(register.isFinishing());
    }

    @Test
    public void aForcedUpdateOffersTheNewestVersionOnly() {
        String older = server.addAppRelease("1.9", "", 0, new byte[10]);
        // Forced flag 1 on "1.10": read as numbers it is newer than "1.9", though it is smaller as
        // a string.
        String newer = server.addAppRelease("1.10", "Security fix", 1, new byte[10]);
        synchronized (server.state) {
            // its file is gone from the server
            server.state.files.remove("app-1.10.apk");
        }
        try {
            LoginActivity login = start(LoginActivity.class);
            waitFor("the update dialog", () -> dialog().findViewById(R.id.app_title) != null);
            Dialog update = dialog();
            assertEquals(text(R.string.app_update_info) + "1.10", ((TextView) update.findViewById(R.id.app_title)).getText().toString());
            // A forced update hides the cancel button.
            assertEquals(View.GONE, update.findViewById(R.id.app_cancel).getVisibility());
            click(update.findViewById(R.id.app_ok));
            waitToast(text(R.string.app_update_download_fail));
            // A failed download asks for no install.
            assertNull(shadowOf(login).getNextStartedActivityForResult());
        } finally {
            withdraw(older);
            withdraw(newer);
        }
    }

    /** The server offers one app release to every test of the run: take it back. */
    private static void withdraw(String url) {
        synchronized (server.state) {
            // Removes every release with that URL, under the same monitor as other writes to
            // server.state.
            server.state.releases.removeIf(r -> r.url.equals(url));
        }
    }

    /**
     * Waits for a toast with exactly this text rather than checking the last toast once.
     */
    private static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }
}
