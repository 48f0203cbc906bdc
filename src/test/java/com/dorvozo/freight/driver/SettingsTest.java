/*
 * Tests the settings reached from the personal centre against the local server. It covers an
 * update check with nothing published, an optional update signed with the installed app's key that
 * reaches the installer, a forced one signed with another key that is refused, and unmounted
 * storage. It then tests the voice switch and the About screen's dial-out. JarCertificates shadows
 * the platform verifier so downloaded APKs have readable signatures under Robolectric. Real signed
 * APKs are built by copying target/resources.ap_ and running the JDK's keytool and jarsigner. All
 * keys share one PKCS12 store in a temporary directory, and each build sits beside it.
 */
package com.dorvozo.freight.driver;

import static com.dorvozo.freight.driver.AppRunner.click;
import static com.dorvozo.freight.driver.AppRunner.waitFor;
import static com.dorvozo.freight.driver.AppRunner.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningDetails;
import android.content.pm.parsing.result.ParseInput;
import android.content.pm.parsing.result.ParseResult;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.dorvozo.freight.driver.util.SpUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings from the personal centre: update check and install, the voice switch, About. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.JarCertificates.class)
public class SettingsTest {
	private final AppRunner runner = new AppRunner();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is static so every key and build in the JVM shares one store file. key creates the path
	 * lazily, and build relies on it to know where to write the APK.
	 */
	private static File keys;

	/**
	 * The platform's certificate collection for an archive, which Robolectric can't run (the JAR path needs native
	 * zip calls, the signing-block paths a DirectByteBuffer): the certificates of a JAR (v1) signature, read with
	 * the JDK, which checks each entry's digest against the signature as it reads it.
	 */
	@Implements(className = "android.util.apk.ApkSignatureVerifier", isInAndroidSdk = false)
	public static class JarCertificates {
		/**
		 * Opens the APK as a verifying JarFile and reads each entry to the end, since JarFile
		 * checks an entry's digest and gives its certificates only once the stream is exhausted.
		 * signers keeps the certificates of the last entry read. The loop stops early if an entry
		 * has none, and the result is then no certificates, as it is for an archive with no
		 * readable entries. Any exception, such as a digest mismatch, becomes the same
		 * no-certificates error.
		 */
		@Implementation
		protected static ParseResult<SigningDetails> verify(ParseInput input, String apkPath, int minScheme) {
			try {
				JarFile jar = new JarFile(apkPath, true);
				Certificate[] signers = null;
				byte[] buffer = new byte[8192];
				for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
					JarEntry entry = entries.nextElement();
					// Directories and the signature files under META-INF are skipped. Their null
					// certificates would end the loop as unsigned.
					if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
						continue;
					}
					InputStream in = jar.getInputStream(entry);
					while (in.read(buffer) > 0) {
						// read to the end: the digest is checked there
					}
					in.close();
					signers = entry.getCertificates();
					if (signers == null) {
						break;
					}
				}
				jar.close();
				if (signers == null) {
					return input.error(PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES, "unsigned " + apkPath);
				}
				// Each signer's DER encoding becomes a platform Signature, the same form the test
				// gives the installed package. The app's comparison therefore sees equal bytes
				// only when both were made with the same key.
				Signature[] signatures = new Signature[signers.length];
				for (int i = 0; i < signers.length; i++) {
					signatures[i] = new Signature(signers[i].getEncoded());
				}
				return input.success(new SigningDetails(signatures, SigningDetails.SignatureSchemeVersion.JAR));
			} catch (Exception e) {
				return input.error(PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES, e.toString());
			}
		}
	}

	/**
	 * Runs a tool from the running JVM's java.home with stderr merged into stdout. It drains the
	 * output so the process can't stall on a full pipe, and fails the test, naming the tool, on a
	 * non-zero exit.
	 */
	private static void run(String tool, String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = System.getProperty("java.home") + "/bin/" + tool;
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getInputStream().transferTo(OutputStream.nullOutputStream());
		assertEquals(tool, 0, process.waitFor());
	}

	/** A key of the given name, made once a run. */
	private static synchronized Certificate key(String alias) throws Exception {
		// The store path is fixed on first use. Later calls reload the file to see every alias
		// added so far.
		if (keys == null) {
			keys = new File(Files.createTempDirectory("keys").toFile(), "keys.p12");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		if (keys.exists()) {
			FileInputStream in = new FileInputStream(keys);
			store.load(in, "secret".toCharArray());
			in.close();
		}
		// With no store yet, or no such alias, keytool adds a 2048-bit RSA pair valid for 3650
		// days. The method then calls itself, and the reload now finds the alias and returns its
		// certificate. synchronized keeps two callers from running keytool on the file at once.
		if (!keys.exists() || !store.containsAlias(alias)) {
			run("keytool", "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
					"-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias, "-validity", "3650");
			return key(alias);
		}
		return store.getCertificate(alias);
	}

	/** A build of this app (its package as aapt made it) signed with the given key. */
	private static File build(String alias) throws Exception {
		// key is called first so both the store file and the alias exist. The copied package is
		// then signed in place, replacing any earlier build for the same alias.
		key(alias);
		File apk = new File(keys.getParentFile(), alias + ".apk");
		Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		run("jarsigner", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret", apk.getPath(), alias);
		return apk;
	}

	/** The publishing side puts out a version. */
	private static void publish(int code, String name, boolean forced, File apk) throws Exception {
		// Posts the version as multipart with the APK attached. The server must answer code 1, and
		// the raw reply becomes the assertion message.
		RequestParams params = new RequestParams();
		params.addBodyParameter("version_code", String.valueOf(code));
		params.addBodyParameter("version_name", name);
		params.addBodyParameter("forced", String.valueOf(forced));
		params.addBodyParameter("context", "修复了一些问题");
		params.addBodyParameter("apk", apk);
		String reply = new HttpUtils().sendSync(HttpRequest.HttpMethod.POST,
				AppRunner.server().url() + "app/publish_version", params).readString();
		assertEquals(reply, 1, new JSONObject(reply).getInt("code"));
	}

	private static AlertDialog waitForDialog(final String title) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// The title goes through String.valueOf, so a dialog with no title simply doesn't
				// match.
				return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent waitForStart() {
		// The one-slot array lets the Callable hand back the intent it polled.
		// getNextStartedActivity consumes what it returns, so it can't be asked for again
		// afterwards.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Where UpdateManager saved the APK of this version: download/<its prefix><version>.apk. */
	private static File download(String versionName) {
		// Matches by suffix, since UpdateManager chooses the prefix. When nothing matches, the
		// method returns a path with a none prefix that doesn't exist, so callers can assert on
		// exists() instead of checking for null.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "download").listFiles();
		if (saved != null) {
			for (File file : saved) {
				if (file.getName().endsWith(versionName + ".apk")) {
					return file;
				}
			}
		}
		return new File(Environment.getExternalStorageDirectory(), "download/none" + versionName + ".apk");
	}

	@Test
	public void updateNoneThenOptionalInstalledThenForcedRefusedForItsSignature() throws Exception {
		// Storage is first reported mounted. The unmounted case at the end shows the download is
		// refused otherwise.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the installed app, as signed by its publisher
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(key("publisher").getEncoded())};
		Activity options = PersonalCentreTest.open(runner, PersonalCentreTest.centre(runner), R.id.option);

		// With nothing published, the check answers with a toast and shows no dialog.
		click(options, R.id.updatelayout);
		waitForToast("已经是最新版本");

		// Version 2.0 is optional and signed with the publisher key the installed package carries.
		// The notice keeps its cancel button, and accepting it downloads the file and starts the
		// installer.
		publish(2, "2.0", false, build("publisher"));
		click(options, R.id.updatelayout);
		AlertDialog notice = waitForDialog("发现2.0新版本");
		assertEquals(View.VISIBLE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = waitForStart();
		// Once the installer has started, the progress dialog has reached 100 and closed. Its
		// install intent points at the file download finds.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(progress).getTitle().toString());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(download("2.0").getPath(), install.getData().getPath());
		assertTrue(download("2.0").isFile());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		assertFalse(progress.isShowing());

		// Version 3.0 is forced and signed with a different key. The notice hides cancel, and
		// after the download the signature check fails: a failure toast, no installer started, and
		// no file left in the download folder.
		publish(3, "3.0", true, build("stranger"));
		click(options, R.id.updatelayout);
		notice = waitForDialog("发现3.0新版本");
		assertNotEquals(View.VISIBLE, notice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("下载失败");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(download("3.0").exists());

		// with no storage mounted nothing downloads, and 取消 closes the download dialog
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(options, R.id.updatelayout);
		waitForDialog("发现3.0新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("sd卡不可用");
		progress = ShadowAlertDialog.getLatestAlertDialog();
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dismissal posted by the cancel click run before
		// isShowing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
	}

	@Test
	public void theVoiceSwitchAndAboutWithItsServiceLine() throws Exception {
		Activity options = PersonalCentreTest.open(runner, PersonalCentreTest.centre(runner), R.id.option);
		ToggleButton voice = (ToggleButton) options.findViewById(R.id.tb_voice);
		// The switch starts on, and one tap stores openVoice as false.
		assertTrue(voice.isChecked());
		click(options, R.id.tb_voice);
		assertFalse(SpUtil.getBoolean("openVoice", true));

		click(options, R.id.aboutlayout);
		// About opens as the next screen. Tapping the service number shows a popup, and its
		// confirm starts a dial intent for exactly the number shown.
		Activity about = runner.next(1000);
		assertEquals("版本：1.0", PersonalCentreTest.text(about, R.id.tv_version));
		click(about, R.id.tv_service_phone);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_phone_sure).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + PersonalCentreTest.text(about, R.id.tv_service_phone), dial.getDataString());
	}
}
