/*
 * Drives the version check after login through to the installer. publish rewrites the server's
 * version record, and installerAccepts makes the shadow package manager see matching signatures
 * and allow installs. Each test then logs in, takes the UpdateActivity that follows, and presses
 * buttons on the latest dialog. The tests check the installer intent, the downloaded file, toasts,
 * the dialog texts and whether the activity finishes. They cover optional and forced prompts, a
 * missing package, a size mismatch, an unreachable URL, the unknown-sources settings detour,
 * cancelling during download and the twelve-hour throttle.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yb315.ct.server.ApiServer;
import com.yb315.ct.ui.activity.UpdateActivity;
import com.yb315.ct.util.StoragePaths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** Job 9: the version check after login, the update prompts, the download and the hand-over to the installer. */
public class UpdateJobTest extends AppTestBase {

    private static File apk() {
        // The path the download is written to; tests read it back to compare content and length.
        return new File(StoragePaths.getInstance().getAppDir(), "ct.apk");
    }

    /** Publishes version 2 on the server. */
    private static JsonObject publish(boolean force, String apk) {
        // Edits the server's shared state in place and returns the same object, so a caller can
        // add more fields to it, as the size test does with app_size.
        JsonObject version = server.state().getAsJsonObject("version");
        version.addProperty("version_code", 2);
        version.addProperty("force", force);
        // null drops apk_text entirely; the forced test then expects the update to fail with a
        // toast.
        if (apk == null) {
            version.remove("apk_text");
        } else {
            version.addProperty("apk_text", apk);
        }
        return version;
    }

    /** The device: this app signed with one certificate, and the downloaded file read as a package of it. */
    private static void installerAccepts() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // One shared array, so the installed app and the downloaded archive carry equal
        // signatures.
        Signature[] signatures = {new Signature("3082019a")};
        shadowOf(pm).getInternalMutablePackageInfo("com.yb315.ct").signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.yb315.ct";
        archive.signatures = signatures;
        // Keyed by the apk() path, so this archive info only answers for the file written there.
        shadowOf(pm).setPackageArchiveInfo(apk().getPath(), archive);
        // Lets the install go ahead without the settings screen; the settings test turns it off
        // again after calling this.
        shadowOf(pm).setCanRequestPackageInstalls(true);
    }

    private static String dialogText(int id) {
        // Reads from the most recently created dialog, which after the download starts is the
        // progress dialog rather than the prompt.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void optionalUpdateDownloadsThePackageAndOpensTheInstaller() throws Exception {
        publish(false, "ct release package 2");
        installerAccepts();
        loginAdmin();
        Activity update = next();
        assertTrue(update instanceof UpdateActivity);
        assertEquals("1. 修复已知问题\n2. 优化点餐体验", dialogText(R.id.tv_content));
        assertEquals("下次再说", dialogText(R.id.btn_left));
        clickDialog(R.id.btn_right);
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the lambda keep what it found, since a captured local must be
        // effectively final.
        Intent[] install = new Intent[1];
        // getNextStartedActivity hands each intent out once, so the first non-null one is saved
        // rather than fetched again.
        idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The package is handed over as a FileProvider content URI, not a file path.
        assertEquals("com.yb315.ct.FileProvider", install[0].getData().getAuthority());
        assertEquals("ct release package 2", new String(Files.readAllBytes(apk().toPath()), "UTF-8"));
        // The progress dialog ends at 100 once the whole file is in.
        assertEquals("100", dialogText(R.id.tv_dialog_update));
        assertTrue(update.isFinishing());
    }

    @Test
    public void forcedUpdateWithoutAPackageSaysSoAndStays() {
        publish(true, null);
        loginAdmin();
        Activity update = next();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("退出应用", dialogText(R.id.btn_left));
        // A forced prompt offers exit instead of later and cannot be dismissed.
        assertFalse(shadowOf(notice).isCancelable());
        clickDialog(R.id.btn_right);
        assertEquals("更新失败，请重试！", toast());
        // After the failure the prompt stays up and the activity keeps running.
        assertTrue(notice.isShowing());
        assertFalse(update.isFinishing());
    }

    @Test
    public void aPackageOfAnotherSizeIsNotInstalledAndThePromptComesBack() {
        // The package text "ct release package 2" is 20 bytes, so a declared size of 999 does not
        // match and the file is rejected.
        publish(false, "ct release package 2").addProperty("app_size", "999");
        installerAccepts();
        loginAdmin();
        Activity update = next();
        clickDialog(R.id.btn_right);
        awaitToast("下载失败请重试");
        assertEquals("立即更新", dialogText(R.id.btn_right));
        // No installer intent was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(update.isFinishing());
    }

    @Test
    public void aDownloadThatFailsOffersTheUpdateAgain() throws Exception {
        publish(false, "ct release package 2");
        int closedPort;
        // Binding to port 0 picks a free port; once the socket closes nothing listens there, so
        // the download cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort + "/ct.apk";
        ApiServer.Endpoint[] check = new ApiServer.Endpoint[1];
        // The new handler calls the Endpoint that server.on returned and changes only
        // data.download_url in its answer.
        check[0] = server.on("appapi/Base/check_version_api", r -> {
            JsonObject answer = (JsonObject) check[0].handle(r);
            answer.getAsJsonObject("data").addProperty("download_url", unreachable);
            return answer;
        });
        loginAdmin();
        Activity update = next();
        clickDialog(R.id.btn_right);
        awaitToast("更新失败，请重试！");
        assertEquals("立即更新", dialogText(R.id.btn_right));
        assertFalse(update.isFinishing());
    }

    @Test
    public void installsAllowedInTheSettingsScreenInstallThePackage() {
        publish(false, "ct release package 2");
        installerAccepts();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        loginAdmin();
        Activity update = next();
        clickDialog(R.id.btn_right);
        idleUntil(() -> shadowOf(update).getLastRequestedPermission() != null);
        // Request code 1 is passed as the activity's; the denial leads it to open the
        // unknown-sources settings.
        update.onRequestPermissionsResult(1, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The settings screen answers RESULT_CANCELED, whatever the user chose there.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The install still follows a RESULT_CANCELED result, so it is the re-checked install
        // permission that decides, not the result code.
        shadowOf(update).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private static String bigApk() {
        StringBuilder apk = new StringBuilder();
        // Appends 21 characters at a time until the length reaches 8,000,000: 380,953 rounds,
        // 8,000,013 characters, large enough that the download is still running when the dialog is
        // closed.
        while (apk.length() < 8_000_000) {
            apk.append("ct release package 2 ");
        }
        return apk.toString();
    }

    @Test
    public void closingTheProgressDialogStopsTheDownload() {
        String apk = bigApk();
        publish(false, apk);
        installerAccepts();
        loginAdmin();
        Activity update = next();
        clickDialog(R.id.btn_right);
        clickDialog(R.id.iv_dialog_quit);
        assertTrue(update.isFinishing());
        // Lets pending work finish before checking that no installer started.
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The text is ASCII, so characters equal bytes and a shorter file means the download
        // stopped part-way.
        assertTrue(apk().length() < apk.length());
    }

    @Test
    public void backOnTheProgressDialogClosesTheUpdate() {
        publish(false, bigApk());
        loginAdmin();
        Activity update = next();
        clickDialog(R.id.btn_right);
        // cancel() is what a back press does to a cancelable dialog.
        ShadowDialog.getLatestDialog().cancel();
        // Idles the main looper so the dialog's cancel handling runs before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(update.isFinishing());
    }

    @Test
    public void laterClosesThePromptAndTheVersionIsCheckedAtMostEveryTwelveHours() {
        publish(false, "ct release package 2");
        loginAdmin();
        Activity update = next();
        clickDialog(R.id.btn_left);
        idleUntil(update::isFinishing);
        assertTrue(update.isFinishing());
        // A second login soon after the first shows no prompt, because the version is checked at
        // most every twelve hours.
        loginAdmin();
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
