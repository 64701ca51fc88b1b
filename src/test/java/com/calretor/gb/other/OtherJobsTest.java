/*
 * Tests the main screen's drawer pages (language, about with feedback, help) and the sharing
 * paths: a password by SMS or WeChat and a lock's QR image to WeChat. A language change must kill
 * the process; the test checks that, replays a fresh process by rerunning the Application's
 * onCreate, and restarts the login screen from the intent the app asked for. Sharing tests catch
 * the intents the app starts, feed results back through Robolectric shadows, and for WeChat build
 * the reply intent themselves. The helpers make locks on fresh MACs, generate a permanent password
 * and return the text the app should send.
 */
package com.calretor.gb.other;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.AppDriver;
import com.calretor.application.MyApplication;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.gb.offline.OfflineLockRuzhuPswActivity;
import com.calretor.gb.offline.offlineruzhu.DcCFragment;
import com.calretor.gb.p02.P02DevInfoActivity;
import com.calretor.gb.p02.P02SettingActivity;
import com.calretor.gb.user.LoginActivity;
import com.calretor.view.ContactItemInterface;
import com.calretor.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Language, about and feedback, help, SMS and WeChat sharing: from the main screen's drawer and a lock's pages. */
public class OtherJobsTest extends AppDriver {

    @Test
    public void languageChoiceRestartsTheAppInIt() {
        MainActivity main = newUserLoggedIn();
        // Each language row is paired by index with the label the language row should show after
        // the restart.
        int[] rows = {R.id.rel_vn, R.id.rel_zh, R.id.rel_en};
        String[] shown = {"Ngôn ngữ", "语言", "Language"};
        for (int i = 0; i < rows.length; i++) {
            click(main, R.id.rel_lan);
            // The language screen is opened anew for each language, since the last restart
            // replaced the main screen.
            SetLauActivity set = next(main, SetLauActivity.class);
            click(set, rows[i]);
            click(dialog().findViewById(R.id.dialog_tips_ok));
            settle(300);
            // Finds the login start the app asked for before killing itself; it is reused below as
            // the restart intent.
            Intent restart = started(LoginActivity.class);
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            newProcess();
            // The restarted login screen should move on to the main screen without new input.
            main = next(start(LoginActivity.class, restart), MainActivity.class);
            // The label sits in the first child of the language row.
            assertEquals(shown[i], ((TextView) ((ViewGroup) main.findViewById(R.id.rel_lan)).getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void aboutShowsTheVersionAndSendsFeedbackWithTheLog() {
        MainActivity main = newUserLoggedIn();
        click(main, R.id.rel_about);
        AboutActivity about = next(main, AboutActivity.class);
        // The version is shown as "1.0", the same version the uploaded log is checked for below.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        click(about, R.id.about_logback);
        ((EditText) dialog().findViewById(R.id.free_back_ed)).setText(" The lock does not open ");
        click(dialog().findViewById(R.id.free_back_btn));
        waitFor("the upload", () -> "上传成功".equals(toast()));
        // The file name is the saved phone, an underscore, today's date as yyyy-MM-dd, then .txt.
        String log = uploadedLog(prefs().getString("phone", "") + "_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        // The log must start with the feedback line, then the line separator the host uses.
        assertTrue(log, log.startsWith("反馈问题：The lock does not open" + System.lineSeparator()));
        assertTrue(log, log.contains("app版本：1.0蓝牙已开启"));   // the phone state the main screen logged
    }

    @Test
    public void helpPageFromTheDrawer() {
        MainActivity main = newUserLoggedIn();
        click(main, R.id.rel_user_log);
        UseHelpActivity help = next(main, UseHelpActivity.class);
        // The help text must be shown somewhere in the screen's views.
        assertTrue(texts(help.getWindow().getDecorView()).contains(text(R.string.use_help_text)));
        click(help, R.id.rel_back);
        assertTrue(help.isFinishing());
    }

    @Test
    public void sendsAPasswordBySmsToAContact() {
        // Sets the number the contacts provider answers with, before the provider is registered
        // under the contacts authority.
        Contacts.phone = "13900001111";
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        View page = offlinePasswordPage(offlineLockMain());
        String message = generatePassword(page);
        click(page.findViewById(R.id.rel_send_msg));
        Intent toSms = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        // The SMS screen is built straight from the intent the password page started.
        ActivityController<SendSMSActivity> screen = Robolectric.buildActivity(SendSMSActivity.class, toSms).setup();
        SendSMSActivity sms = screen.get();

        click(sms, R.id.rel_show_phone);   // the country code shown before the number
        // Peeking leaves the country screen's intent in the queue, so next() can still start it,
        // and the intent is kept to deliver the result.
        Intent toCountries = shadowOf(sms).peekNextStartedActivityForResult().intent;
        CountryListActivity countries = next(sms, CountryListActivity.class);
        ListView list = countries.findViewById(R.id.country_lv);
        // Item 3 is picked and its number kept to check what the SMS screen then shows.
        ContactItemInterface country = (ContactItemInterface) list.getAdapter().getItem(3);
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertTrue(countries.isFinishing());
        // Passes the country list's result back to the SMS screen, which waits for it.
        shadowOf(sms).receiveResult(toCountries, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+" + country.getNumber(), ((TextView) sms.findViewById(R.id.tv_phone)).getText().toString());

        click(sms, R.id.rel_lxr);
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        assertEquals("vnd.android.cursor.dir/phone_v2", pick.getType());
        // Returns a contact data URI; the registered provider answers it with the number set
        // above.
        shadowOf(sms).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        assertEquals("13900001111", ((EditText) sms.findViewById(R.id.edt_user_phone)).getText().toString());

        click(sms, R.id.btn_enter);
        // The send button opens the system SMS composer with number and body, not a send of its
        // own.
        Intent composer = shadowOf(sms).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", composer.getType());
        assertEquals("13900001111", composer.getStringExtra("address"));
        assertEquals(message, composer.getStringExtra("sms_body"));
        screen.pause().stop().destroy();   // the user goes on in the messaging app and closes this screen
    }

    @Test
    public void sharesAPasswordToWeChatAndTakesItsAnswer() {
        installWeChat();
        View page = offlinePasswordPage(offlineLockMain());
        String message = generatePassword(page);
        click(page.findViewById(R.id.rel_send_weChat));

        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The request is addressed to WeChat's own entry screen.
        assertEquals("com.tencent.mm/.plugin.base.stub.WXEntryActivity", request.getComponent().flattenToShortString());
        assertEquals(message, request.getStringExtra("_wxtextobject_text"));
        assertEquals(message, request.getStringExtra("_wxobject_description"));
        // The scene must be the chat session scene; -1 is returned if the extra is missing.
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        assertTrue(weChatAnswers(request, BaseResp.ErrCode.ERR_OK).isFinishing());   // back to the app
        // The app must log this marker when handling an OK answer.
        assertTrue(logged("=====正确返回"));
    }

    @Test
    public void sharesTheLockQrImageToWeChat() throws Exception {
        installWeChat();
        P02DevInfoActivity info = p02DeviceInfo();
        // A long press on the QR image starts the share.
        info.findViewById(R.id.p02_dev_qr).performLongClick();
        settle(100);
        // The started intent wraps the real share intent, which is read from its extra.
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm/.ui.tools.ShareImgUI", share.getComponent().flattenToShortString());
        assertEquals("image/*", share.getType());
        // WeChat reads the JPEG through the app's FileProvider (left open: the host can't close it on Java 17)
        InputStream in = info.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Reads the first two bytes of the shared file.
        assertTrue(in.read() == 0xFF && in.read() == 0xD8);
    }

    // ---------------------------------------------------------------- rules and error paths

    /** The first start follows the phone's language when the app offers it (and saves it), else Chinese. */
    @Test
    public void firstStartTakesThePhoneLanguage() {
        // Keeps the host's default locale so it can be restored even if a case fails.
        Locale phone = Locale.getDefault();
        try {
            // Each case gives the phone language, text the first dialog must show, and the value
            // the app should save.
            String[][] cases = {{"vi", "Thỏa thuận người dùng và chính sách quyền riêng tư", "vn"},
                    {"ja", "用户协议与隐私政策", ""}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0]));
                // Dropping the saved language makes the next start count as a first start.
                prefs().edit().remove("language").commit();
                newProcess();
                start(LoginActivity.class);
                assertTrue(texts(dialog().getWindow().getDecorView()).contains(c[1]));
                assertEquals(c[2], prefs().getString("language", ""));
            }
        } finally {
            Locale.setDefault(phone);
        }
    }

    /** Feedback sent with a login made stale elsewhere takes the user back to log in. */
    @Test
    public void feedbackWithAStaleLogin() {
        MainActivity main = newUserLoggedIn();
        click(main, R.id.rel_about);
        AboutActivity about = next(main, AboutActivity.class);
        // After this login elsewhere, the token the app holds is no longer valid.
        server.login(prefs().getString("phone", ""));   // the account logs in on another phone
        click(about, R.id.about_logback);
        click(dialog().findViewById(R.id.free_back_btn));
        waitFor("the answer", () -> text(R.string.token_error).equals(toast()));
        // Throws unless a login start was asked for after the stale-token toast.
        started(LoginActivity.class);
    }

    /** No SMS screen before a password; no SMS without a phone; a cancelled contact pick leaves the field. */
    @Test
    public void smsNeedsAPasswordAndAPhone() {
        MainActivity main = offlineLockMain();
        View page = offlinePasswordPage(main);
        Activity passwords = (Activity) page.getContext();
        // Clears earlier starts so the null check below sees only what this click started.
        shadowOf(passwords).clearNextStartedActivities();
        click(page.findViewById(R.id.rel_send_msg));
        // Without a generated password the SMS button only shows a toast.
        assertEquals(text(R.string.send_psw_empty), toast());
        assertNull(shadowOf(passwords).getNextStartedActivity());

        generatePassword(page);
        click(page.findViewById(R.id.rel_send_msg));
        SendSMSActivity sms = next(passwords, SendSMSActivity.class);
        click(sms, R.id.rel_lxr);
        // A cancelled pick returns no data, and the phone field must stay empty.
        shadowOf(sms).receiveResult(shadowOf(sms).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("", ((EditText) sms.findViewById(R.id.edt_user_phone)).getText().toString());
        // Same clearing as above, so the check after sending sees only this click's starts.
        shadowOf(sms).clearNextStartedActivities();
        click(sms, R.id.btn_enter);
        assertEquals(text(R.string.phone_empty), toast());
        // No composer is started when the phone field is empty.
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    /** Without WeChat on the phone the QR share says to install it and sends nothing. */
    @Test
    public void qrShareWithoutWeChat() {
        // WeChat is not installed in this test.
        P02DevInfoActivity info = p02DeviceInfo();
        shadowOf(info).clearNextStartedActivities();
        info.findViewById(R.id.p02_dev_qr).performLongClick();
        settle(100);
        // The QR long press shows this toast instead of starting a share.
        assertEquals("请先安装微信", toast());
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    /** What a new process does at its start: the Application's onCreate (statics, saved language). */
    private static void newProcess() {
        // Forgets the kill recorded by the language test, so the next kill check starts clean.
        ShadowProcess.clearKilledProcesses();
        // Reruns the Application's onCreate, which reloads statics such as the saved language.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static SharedPreferences prefs() {
        // The app's "config" preferences, opened in private mode (0).
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
    }

    /** The last start of this screen the app asked the system for (from any of its contexts). */
    private static Intent started(Class<? extends Activity> screen) {
        Intent intent;
        // Takes started intents off the queue until one targets this screen; intents read before
        // it are discarded.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** A MAC no other test uses. */
    private static String newMac() {
        // Drops the first three chars of a fresh phone and splits the next eight digits into four
        // octets: a phone 13912345678 gives 0A:16:12:34:56:78.
        String d = newPhone().substring(3);
        return "0A:16:" + d.substring(0, 2) + ":" + d.substring(2, 4) + ":" + d.substring(4, 6) + ":" + d.substring(6, 8);
    }

    private static String uploadedLog(String fileName) {
        synchronized (server.state) {
            for (Map.Entry<String, byte[]> f : server.state.files.entrySet()) {
                // Server file keys start with "log-" and end with a dash and the file name; the
                // first match is decoded as UTF-8.
                if (f.getKey().startsWith("log-") && f.getKey().endsWith("-" + fileName)) {
                    return new String(f.getValue(), StandardCharsets.UTF_8);
                }
            }
        }
        throw new AssertionError("no log " + fileName + " on the server");
    }

    private static boolean logged(String text) {
        // Scans every log entry, skipping those with no message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }

    private static MainActivity offlineLockMain() {
        String phone = newPhone();
        // Passes 21 to ownedLock, as the offline-lock helper of the other test does.
        ownedLock(phone, 21, newMac());
        return mainWith(phone);
    }

    /** The offline lock's check-in passwords, first page: permanent passwords. */
    private static View offlinePasswordPage(MainActivity main) {
        click(main, R.id.rel_user_manager_psw2);
        OfflineLockRuzhuPswActivity ruzhu = next(main, OfflineLockRuzhuPswActivity.class);
        // An array holds the result, since the lambda cannot assign a local variable.
        View[] page = new View[1];
        // The page's fragment may not exist yet, so the manager is searched again on each poll.
        waitFor("the permanent password page", () -> {
            for (Fragment f : ruzhu.getSupportFragmentManager().getFragments()) {
                if (f instanceof DcCFragment) page[0] = f.getView();
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Generates a permanent password on the page; returns the text the app then sends. */
    private static String generatePassword(View page) {
        click(page.findViewById(R.id.btn_create_psw));
        EditText password = page.findViewById(R.id.edt_add_psw2);
        // Waits for the field to fill, not for the success toast.
        waitFor("a password", () -> password.getText().length() > 0);
        // Builds the message the app sends: the lock's name, a newline, then the permanent
        // password text.
        return MainActivity.lockBean.getDname() + "\nPermanent password: " + password.getText() + ", valid for the long term";
    }

    private static P02DevInfoActivity p02DeviceInfo() {
        String phone = newPhone();
        // Passes 2 to ownedLock; this lock's settings lead to the device info screen.
        ownedLock(phone, 2, newMac());
        MainActivity main = mainWith(phone);
        click(main, R.id.rel_setting);
        P02SettingActivity set = next(main, P02SettingActivity.class);
        // Each settle lets the newly opened screen finish loading before the next click.
        settle(100);
        click(set, R.id.p02_set_devinfo);
        P02DevInfoActivity info = next(set, P02DevInfoActivity.class);
        settle(100);
        return info;
    }

    // ---------------------------------------------------------------- host stand-ins

    /**
     * Stands in for WeChat answering a request: it starts <app package>.wxapi.WXEntryActivity, as the
     * phone resolves it, with the answer, its token and the checksum the SDK verifies.
     */
    private static WXEntryActivity weChatAnswers(Intent request, int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The transaction from the request is copied so the app can match the answer to it.
        resp.transaction = request.getStringExtra("_wxapi_basereq_transaction");
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The SDK version from the request is echoed back and used for the checksum too.
        int sdk = request.getIntExtra("_mmessage_sdkVersion", 0);
        String content = "weixin://sendresp?appid=" + MyApplication.APP_ID;
        // The reply is addressed by name to the app's wxapi.WXEntryActivity, as the phone would
        // resolve it.
        Intent answer = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        // Resolving the named intent through the package manager checks that the manifest maps it
        // to WXEntryActivity, either directly or as an alias target.
        ActivityInfo entry = app.getPackageManager().resolveActivity(answer, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), entry.targetActivity != null ? entry.targetActivity : entry.name);
        // Starts the entry screen with the reply, which the caller checks finishes.
        return start(WXEntryActivity.class, answer);
    }
}
