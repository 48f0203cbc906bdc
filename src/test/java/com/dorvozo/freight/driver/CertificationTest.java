/*
 * Exercises driver and company certification under Robolectric: the test fills in the forms,
 * answers each photo request as the camera or the gallery would, waits for uploads, and then
 * checks the server's record and review state over HTTP. Gallery is the media provider AppRunner
 * registers; a picture's path and its content Uri share one index in the static Gallery.paths
 * list, and the camera's output Uri and the gallery's pick both resolve through that list. A photo
 * request goes through nextForResult, then answer, then uploaded, which waits until
 * SpUtil.ImageInfo holds the uploaded key. The review step and the auth messages are reached
 * through the server's own endpoints and its Store, using the session saved in SpUtil by loggedIn.
 */
package com.dorvozo.freight.driver;

import static com.dorvozo.freight.driver.AppRunner.click;
import static com.dorvozo.freight.driver.AppRunner.type;
import static com.dorvozo.freight.driver.AppRunner.waitFor;
import static com.dorvozo.freight.driver.AppRunner.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.driver.activity.MainIndexActivity;
import com.dorvozo.freight.driver.activity.UserCenterActivity;
import com.dorvozo.freight.driver.activity.authDriver.AuthCompany;
import com.dorvozo.freight.driver.activity.authDriver.AuthDriverActivity;
import com.dorvozo.freight.driver.activity.authDriver.AuthDriverChange;
import com.dorvozo.freight.driver.activity.authDriver.NoChangeAuthDriverActivity;
import com.dorvozo.freight.driver.activity.authDriver.SubmitDriverMessageActivity;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.speech.util.UploadImgTask;
import com.dorvozo.freight.utils.RpcResult;
import com.elrotro.freight.ui.actionSheet.ActionSheet;
import com.elrotro.freight.ui.actionSheet.ActionSheetItem;

import freight.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
	private final AppRunner runner = new AppRunner();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The gallery's media provider: row N of content://media/external/images/media gives the path of picture N. Its
	 * scan makes a file the next picture, as Android turns a camera's file:// output into a media Uri.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the pictures added by fromGallery and by call() stay in one index space for
		 * the whole JVM; entries are never removed, so indices keep growing across tests.
		 */
		static final List<String> paths = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Records the path as the next picture and answers with its Uri: with two paths already
		 * stored, a new file becomes ".../media/2".
		 */
		public Bundle call(String method, String path, Bundle extras) {
			paths.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (paths.size() - 1)));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// The last segment of the Uri is read as an index into paths; a Uri this provider did
			// not issue fails here with a parse or index error.
			cursor.addRow(new Object[] {paths.get(Integer.parseInt(uri.getLastPathSegment()))});
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A document provider: it names a picture but gives no file path for it. */
	public static class Documents extends Gallery {
		/**
		 * Answers with a display name only and no DATA column, so a caller looking for a file path
		 * in the cursor finds none.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[] {"card.jpg"});
			return cursor;
		}
	}

	/** A real JPEG of the given size, as a camera or the gallery would hold it. */
	private static File picture(File file, int width, int height) throws Exception {
		// A solid blue bitmap of the requested size; the tests later tell pictures apart by width
		// and height alone.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		// Creates the cache subfolders first, because FileOutputStream does not create missing
		// directories.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The gallery's answer: a picture the user picks from it. */
	static Intent fromGallery(int width, int height) throws Exception {
		// The file is named after the current list size, which is the index it is about to take,
		// so pick3.jpg sits at index 3.
		Gallery.paths.add(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + Gallery.paths.size() + ".jpg"), width, height)
				.getAbsolutePath());
		return new Intent().setData(Uri.parse("content://media/external/images/media/" + (Gallery.paths.size() - 1)));
	}

	/** The file the camera writes its photo to: the one behind the media Uri the screen gave it. */
	static File cameraOutput(Intent camera) {
		// The screen's output Uri points at a Gallery row, and the photo has to be written to that
		// row's path.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		return new File(Gallery.paths.get(Integer.parseInt(output.getLastPathSegment())));
	}

	/** The next activity the screen started for a result (plain starts are listed too, with -1). */
	private ShadowActivity.IntentForResult nextForResult(Activity screen) {
		// Robolectric also records plain starts here with a negative request code; these are
		// skipped until a real request for a result turns up.
		ShadowActivity.IntentForResult asked;
		do {
			asked = shadowOf(screen).getNextStartedActivityForResult();
		} while (asked.requestCode < 0);
		// Takes the same start off the application's queue, so a later runner.next does not open
		// the picker as if it were a new screen.
		shadowOf(app).getNextStartedActivity();
		return asked;
	}

	/** Answers the screen's picture request: the camera writes to the file it was given, or the gallery. */
	private void answer(Activity screen, boolean camera, int width, int height) throws Exception {
		ShadowActivity.IntentForResult asked = nextForResult(screen);
		// The screen may wrap its request in a chooser, and in that case the real camera or
		// gallery intent is carried in EXTRA_INTENT.
		Intent asks = asked.intent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) asked.intent.getParcelableExtra(Intent.EXTRA_INTENT)
				: asked.intent;
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, asks.getAction());
		Intent result = null;
		// The camera answers with no data, since the picture is already in the file it was given;
		// the gallery answers with the Uri of the picked row.
		if (camera) {
			picture(cameraOutput(asked.intent), width, height);
		} else {
			result = fromGallery(width, height);
		}
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
	}

	/** Taps a photo slot, chooses 拍照 or 从相册选择 on the sheet, and waits until the picture is uploaded. */
	private void pick(Activity screen, int slot, boolean camera, final String key, int width, int height)
			throws Exception {
		click(screen, slot);
		// The photo slot opens a popup with separate buttons for the camera and the gallery, and
		// one of them has to be pressed before a request is made.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(camera ? R.id.Photograph : R.id.SelectPhoto)
				.performClick();
		answer(screen, camera, width, height);
		uploaded(key);
	}

	private static void uploaded(final String key) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// SpUtil.ImageInfo gets the key only after the upload has succeeded, so this wait
				// also covers the network round trip.
				return SpUtil.ImageInfo.get(key) != null;
			}
		});
	}

	private String loggedIn() {
		String mobile = AccountTest.driver("abc123");
		Activity login = runner.open(com.dorvozo.freight.driver.activity.Login_Activity.class, null);
		type(login, R.id.user_name, mobile);
		type(login, R.id.user_psw, "abc123");
		click(login, R.id.login_btn);
		// Waits for login_status rather than for the screen to finish, because the later calls
		// need the saved user id and token.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SpUtil.getBoolean("login_status", false);
			}
		});
		return mobile;
	}

	/** A call to the stand-in server, as the gates or the reviewing side make it. */
	private static JSONObject call(String path) throws Exception {
		InputStream in = new URL(AppRunner.server().url() + path).openStream();
		// The "\A" delimiter makes the whole stream a single token, so next() returns the full
		// response body.
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(text);
	}

	private static String session() {
		return "user_id=" + SpUtil.getString("user_id", "") + "&access_token=" + SpUtil.getString("access_token", "");
	}

	/** The certification state the order gates read (AUTH_STATUS). */
	private static String state() throws Exception {
		// Reads databody.auth_state of the current session, the same state the app's gates check.
		return call("auth/status?" + session()).getJSONObject("databody").getString("auth_state");
	}

	private static void review(String mobile, String verdict) throws Exception {
		// The reason is always "blurred", which the refusal message in
		// aRefusedDriverSeesHisRecordAgainAndResubmits repeats; a positive code means the verdict
		// was stored.
		assertTrue(call("review/auth?mobile=" + mobile + "&verdict=" + verdict + "&reason=blurred").getInt("code") > 0);
	}

	private static List<String> authMessages() {
		List<String> texts = new ArrayList<String>();
		for (Store.Message message : AppRunner.server().store.messages) {
			// Long.parseLong fails on an empty user id, so this may only be called after loggedIn
			// has saved the session.
			if (message.accountId == Long.parseLong(SpUtil.getString("user_id", "")) && Store.AUTH_MSG.equals(message.type)) {
				texts.add(message.content);
			}
		}
		return texts;
	}

	private static void shows(final ImageView view, final int width, final int height) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable drawable = view.getDrawable();
				// Waits for a bitmap of exactly this size, which tells apart the two pictures a
				// test uploaded.
				return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width
						&& ((BitmapDrawable) drawable).getBitmap().getHeight() == height;
			}
		});
	}

	@Test
	public void certifyAsADriverThenSeeTheRecordBeforeAndAfterReview() throws Exception {
		String mobile = loggedIn();
		UserCenterActivity centre = runner.open(UserCenterActivity.class, null);
		click(PersonalCentreTest.open(runner, centre, R.id.submitAuth), R.id.submitperson);
		// The centre's menu button starts the form; runner.next picks that start up and brings the
		// form's screen up.
		AuthDriverActivity form = (AuthDriverActivity) runner.next(3000);
		click(form, R.id.submitbtlayout);
		waitForToast("请输入真实姓名");
		type(form, R.id.owner_name, "张三");
		type(form, R.id.id_card, "110101199001011234");
		click(form, R.id.submitbtlayout);
		waitForToast("请上传驾驶证照片");
		// Each check on submit fires only after the previous field is filled, so the test adds one
		// field at a time and expects the next toast.
		pick(form, R.id.img_driver_license, false, "path3", 64, 48);
		click(form, R.id.submitbtlayout);
		waitForToast("请上传行驶证照片");
		pick(form, R.id.img_run_license, true, "path2", 40, 40);
		click(form, R.id.submitbtlayout);
		waitForToast("认证提交成功，请等待审核");
		assertTrue(form.isFinishing());
		assertEquals("审核中", state());

		// not yet reviewed: the record is shown read-only, its photos loaded back from the file server
		NoChangeAuthDriverActivity record = runner.open(NoChangeAuthDriverActivity.class, null);
		shows((ImageView) record.findViewById(R.id.img_driver_license), 64, 48);
		shows((ImageView) record.findViewById(R.id.img_run_license), 40, 40);
		// Without a verdict parameter, the review call answers with a negative code.
		assertTrue(call("review/auth?mobile=" + mobile).getInt("code") < 0);

		review(mobile, "pass");
		assertEquals("审核通过", state());
		// Index 1 holds the verdict message, the second message stored for this account.
		assertEquals(2, authMessages().size());
		assertEquals("您的认证已审核通过", authMessages().get(1));
	}

	@Test
	public void aRefusedDriverSeesHisRecordAgainAndResubmits() throws Exception {
		String mobile = loggedIn();
		AuthDriverActivity form = runner.open(AuthDriverActivity.class, null);
		type(form, R.id.owner_name, "李四");
		type(form, R.id.id_card, "110101199001011234");
		pick(form, R.id.img_driver_license, true, "path3", 40, 40);
		pick(form, R.id.img_run_license, false, "path2", 64, 48);
		click(form, R.id.submitbtlayout);
		waitForToast("认证提交成功，请等待审核");
		review(mobile, "refuse");
		assertEquals("审核不通过", state());
		assertEquals("您的认证审核未通过：blurred", authMessages().get(1));

		// A refused record is loaded back into the editable form asynchronously, so the test waits
		// for the name to appear before checking anything.
		final AuthDriverActivity again = runner.open(AuthDriverActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "李四".equals(((EditText) again.findViewById(R.id.owner_name)).getText().toString());
			}
		});
		shows((ImageView) again.findViewById(R.id.img_driver_license), 40, 40);
		// Resubmits without picking new photos, so the photos loaded from the record have to be
		// accepted as they stand.
		click(again, R.id.submitbtlayout);
		waitForToast("认证提交成功，请等待审核");
		assertEquals("审核中", state());
	}

	@Test
	public void certifyAsACompany() throws Exception {
		loggedIn();
		// the centre's certification row offers the person and company forms
		click(PersonalCentreTest.open(runner, runner.open(UserCenterActivity.class, null), R.id.submitAuth),
				R.id.submitdriver);
		AuthCompany company = (AuthCompany) runner.next(3000);
		click(company, R.id.submitbtlayout);
		waitForToast("请输入企业名称");
		type(company, R.id.company_name, "平安物流有限公司");
		type(company, R.id.company_address, "北京市朝阳区");
		type(company, R.id.company_boss, "王五");
		type(company, R.id.company_phone_number, "13911112222");
		type(company, R.id.company_license, "110105000000001");
		click(company, R.id.submitbtlayout);
		waitForToast("请提交图片！");
		pick(company, R.id.business_license_card_photo, false, "path1", 64, 48);
		pick(company, R.id.visiting_card_photo, true, "path2", 40, 40);

		// the library's action sheet hands its choice (2, 从图片库中选择) to the form
		click(company, R.id.shop_signs_photo);
		// Dismisses the slot's own popup and calls ActionSheet.popup directly, so the library
		// sheet's result is what reaches the form.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.cancleButton).performClick();
		ArrayList<ActionSheetItem> items = new ArrayList<ActionSheetItem>();
		items.add(new ActionSheetItem(2, "从图片库中选择"));
		ActionSheet.popup(company, company, "", items);
		ShadowActivity.IntentForResult sheet = nextForResult(company);
		// The sheet answers with "item_id" 2, the gallery choice, and the form then asks for a
		// picture as in answer.
		shadowOf(company).receiveResult(sheet.intent, Activity.RESULT_OK, new Intent().putExtra("item_id", 2));
		answer(company, false, 50, 50);
		uploaded("path3");

		click(company, R.id.submitbtlayout);
		waitForToast("认证提交成功");
		assertEquals("审核中", state());
		JSONObject record = call("auth/info?" + session()).getJSONObject("databody");
		assertEquals("平安物流有限公司", record.getString("company_name"));
		// The shop sign photo stored on the server must be exactly the value the upload saved
		// under "path3".
		assertEquals(SpUtil.ImageInfo.get("path3"), record.getString("shop_signs_photo"));
	}

	@Test
	public void aPictureWithNoFilePathIsRefused() throws Exception {
		// Registers Documents under the authority "documents", so the Uri below is answered by
		// that provider's query.
		Robolectric.setupContentProvider(Documents.class, "documents");
		AuthCompany company = runner.open(AuthCompany.class, null);
		click(company, R.id.business_license_card_photo);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.SelectPhoto).performClick();
		// The picked Uri's cursor has no file path, and the form has to refuse it with a toast
		// instead of uploading.
		shadowOf(company).receiveResult(nextForResult(company).intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://documents/document/7")));
		waitForToast("无法读取图片");
	}

	@Test
	public void aPhotoUploadWithNoNetworkIsShownAsFailed() throws Exception {
		// A detached TextView is enough here, because the task reports its progress only through
		// the view's text.
		final TextView status = new TextView(app);
		final List<RpcResult> results = new ArrayList<RpcResult>();
		new UploadImgTask(status, 1, new UploadImgTask.UploadCallBack() {
			public void onSuccess(RpcResult result) {
				results.add(result);
			}
		}).execute(picture(new File(app.getCacheDir(), "card.jpg"), 40, 40).getAbsolutePath(), "http://127.0.0.1:1/upload",
				"1", "token");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the status text leaves the in-progress text; the check after it
				// tells failure from success.
				return !"上传中...".equals(status.getText().toString());
			}
		});
		assertEquals("上传有误！", status.getText().toString());
		// A failed upload must not reach onSuccess.
		assertTrue(results.isEmpty());
	}

	@Test
	public void theChangeScreenShowsItsDetailForm() {
		AuthDriverChange change = runner.open(AuthDriverChange.class, null);
		// isShown checks that both the view and all of its parents are visible.
		assertTrue(change.findViewById(R.id.editdetailText).isShown());
		assertTrue(change.findViewById(R.id.detailimageView).isShown());
	}

	@Test
	public void certifyLater() {
		loggedIn();
		SubmitDriverMessageActivity choice = runner.open(SubmitDriverMessageActivity.class, null);
		click(choice, R.id.AuthAfter);
		// Choosing to certify later goes to the home screen and closes the choice screen.
		assertTrue(runner.next(3000) instanceof MainIndexActivity);
		assertTrue(choice.isFinishing());
	}
}
