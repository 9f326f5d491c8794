/*
 * Bridges a WebView page to native Android features: page script calls the @JavascriptInterface
 * methods, which read and write a local SQLite database named Waterfriend, shared preferences
 * holding the user's profile, and static fields on GeneralAccess that carry language, form state
 * and the firsttime flag between calls. Submitting a complaint first runs otpcheck, then builds a
 * Compliant with Base64 images, asks the user to confirm the location when its source is "A", and
 * then chains two AsyncTasks. LongOperation shows the shared progress dialog, and
 * SubmitCompiantTask posts the report through WebService and dismisses that dialog. On a non-null
 * result the report is saved locally and a dialog sets firsttime to "success" and restarts
 * MainActivity, which needClear reports back to the page.
 */
package com.elnoto.source;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.elnoto.source.models.Clinet;
import com.elnoto.source.models.Compliant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class Pluginclass {


	/**
	 * contx is used for dialogs, intents and the database, and activityreal for preferences,
	 * startActivityForResult and loadurl.
	 */
	Context contx;
	MainActivity activityreal;
	ProgressDialog mProgressDialog;
	String caseid="";
	/**
	 * Progress dialog shared by the two tasks: LongOperation.onPreExecute shows it and
	 * SubmitCompiantTask.onPostExecute dismisses it, so a submission must pass through both tasks
	 * in that order.
	 */
	ProgressDialog Dialog;

	static final String SITimagePath = "https://ebranch.example/_layouts/15/WaterFriendImages.aspx?Id=";


	/**
	 * Evaluated once per instance, when it is constructed; opencamera writes new pictures into
	 * this directory.
	 */
	String ImagePath = Environment.getExternalStorageDirectory() + File.separator +"Mobility"+ File.separator + "Waterreports"+ File.separator;

	public Pluginclass(Context cont,MainActivity activity)
	{
		contx=cont;
		activityreal=activity;
	}
	/**
	 * This constructor leaves contx and activityreal null, so any method that uses either of them
	 * throws on an instance built this way.
	 */
	public Pluginclass(Infootp cont,Infootp infootp) {
	}
	/**
	 * Called from SubmitCompiantTask.onPostExecute when the service returned a result. It saves
	 * the record before showing the dialog, so the record is kept even if the dialog is dismissed
	 * with back, which setCancelable(true) allows and which skips the button handler.
	 */
	private void OnComplaintSubmitSuccess(Compliant comp, Clinet cli) {
		saveCompalint(comp, cli);

		AlertDialog.Builder builder1 = new AlertDialog.Builder(contx);
		String msg = "", btn = "";

		if (GeneralAccess.language.equals("ar")) {
			msg = "تم استقبال بلاغك بنجاح ونشكر لك تعاونك";
			btn = "موافق";
		} else {
			msg = "Your Report Has Been Received Successfully And We Appreciate Your Collaboration";
			btn = "ok";
		}
		builder1.setMessage(msg);
		builder1.setCancelable(true);
		builder1.setPositiveButton(btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Set before MainActivity restarts so that the reloaded page sees "T" from
						// needClear, and can reset the flag through clearCommited.
						GeneralAccess.firsttime = "success";
						Intent intent = new Intent(contx, MainActivity.class);
						contx.startActivity(intent);
						dialog.cancel();
					}
				});

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	@JavascriptInterface
	public void clearCommited() {
		GeneralAccess.firsttime = "NO";

	}

	@JavascriptInterface
	public String needClear() {

		// Only the exact value "success" gives "T"; clearCommited ("NO") and firstime ("no") both
		// turn the answer to "F".
		return GeneralAccess.firsttime.equals("success") ? "T" : "F";
	}

	@JavascriptInterface
	public String getlist() {
		// Rows come newest first (ID DESC), with fields joined by "," and a "?" after each row, so
		// two rows give "5,…,date?4,…,date?". Any exception replaces the whole result with "Error
		// Occured".
		String returnst = "";
		try {

			SQLiteDatabase sampleDB = contx.openOrCreateDatabase("Waterfriend", contx.MODE_PRIVATE, null);
			// CREATE IF NOT EXISTS lets the query run on first launch, before saveCompalint has
			// ever created the table.
			sampleDB.execSQL("CREATE TABLE IF NOT EXISTS WATERFRIENDVALVAL (ID integer primary key autoincrement,DECL_TYPE VARCHAR,COMMENTS VARCHAR,PHONE VARCHAR,NAMEVAL VARCHAR,INDEXVAL VARCHAR,DATEVAL VARCHAR);");
			String query = "SELECT * FROM WATERFRIENDVALVAL ORDER BY ID DESC";
			Cursor c = sampleDB.rawQuery(query, null);
			if (null != c && c.moveToFirst()) {

				do {
					returnst += c.getString(c.getColumnIndex("ID")) + ",";
					returnst += c.getString(c.getColumnIndex("DECL_TYPE")) + ",";
					returnst += c.getString(c.getColumnIndex("COMMENTS")) + ",";
					returnst += c.getString(c.getColumnIndex("PHONE")) + ",";
					returnst += c.getString(c.getColumnIndex("INDEXVAL")) + ",";
					returnst += c.getString(c.getColumnIndex("COMMENTS")) + ",";
					returnst += c.getString(c.getColumnIndex("DATEVAL")) + "?";

				} while (c.moveToNext());

			}
			c.close();
			sampleDB.close();

		} catch (Exception e) {
			System.out.println(e);

			returnst = "Error Occured";
		}
		return returnst;
	}

	@JavascriptInterface
	public void showConfirmAlert(int lang) {
		String title;
		String message;
		String yes;
		String no;
		// 1 selects the Arabic text, and any other value gives English.
		if (lang == 1) {
			title = "تسجيل الخروج";
			message = "هل أنت متأكد من رغبتك بتسجيل الخروج";
			yes = "نعم";
			no = "لا";
		} else {
			title = "Logout";
			message = "Are you sure you want to logout ";
			yes = "Yes";
			no = "No";
		}

		new AlertDialog.Builder(contx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Yes wipes the OTP table and the stored profile, then has the activity
						// load an empty URL.
						clearUserData();
						activityreal.loadurl("");
					}
				})
				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@JavascriptInterface
	public void setLanguage(String lan) {
		// Other code compares this value in two different ways. The success dialog and toast use
		// Arabic only for "ar", while LongOperation uses English only for "en", so "fr" gives
		// English dialogs but Arabic progress text.
		GeneralAccess.language = lan;
	}

	@JavascriptInterface
	public void showLocationConfirm(final Compliant comp) {

		String title;
		String message;
		String yes, no;
		if (GeneralAccess.language.equals("ar")) {
			title = "موقع البلاغ ";
			message = "هل أنت متأكد من موقع البلاغ";
			yes = "نعم";
			no = "لا";
		} else {
			title = "Complaint Location";
			message = "Are sure about the complaint location";
			yes = "Yes";
			no = "No";
		}

		new AlertDialog.Builder(contx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Changing the source to "C" ends the loop, because
							// handleSendComplaint shows this dialog again only while the source is
							// "A".
							comp.locationSource = "C";
							handleSendComplaint(comp);
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				})
				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	@JavascriptInterface
	public void startbrowser(String link) {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		contx.startActivity(browserIntent);
	}

	/**
	 * Callable from page script. It starts the camera on a new file under ImagePath, and the
	 * picture comes back through MainActivity.onActivityResult with code 150.
	 */
	@JavascriptInterface
	public void opencamera() {
		// The timestamped name keeps each capture separate, and mkdirs creates
		// Mobility/Waterreports on first use; the absolute path is left in
		// GeneralAccess.imagepathwater for the result handler.
		File photo = new File(ImagePath, "IMG_" + System.currentTimeMillis() + ".jpg");
		photo.getParentFile().mkdirs();
		GeneralAccess.imagepathwater = photo.getAbsolutePath();
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		activityreal.startActivityForResult(cameraIntent, 150);
	}

	@JavascriptInterface
	public void calltomobile() {
		String number = "tel:5550100";
		// ACTION_CALL dials without showing the dialer first and needs the CALL_PHONE permission
		// granted.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse(number));
		contx.startActivity(callIntent);
	}

	@JavascriptInterface
	public String update(String name, String email) {
		try {
			SharedPreferences sharedPref = activityreal.getSharedPreferences("sa.com.nwc.waterReports",contx.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("Name", name);
			editor.putString("Email", email);
			// commit writes synchronously. Failures are swallowed, and the method returns "" in
			// every case.
			editor.commit();
		} catch (Exception e) {

		}
		return "";
	}

	@JavascriptInterface
	public String getlistprofile() {

		try {
			SharedPreferences sharedPref = activityreal.getSharedPreferences("sa.com.nwc.waterReports",contx.MODE_PRIVATE);
			String name = sharedPref.getString("Name", null);
			String Email = sharedPref.getString("Email", null);
			String Mobile = sharedPref.getString("Mobile", null);
			String Token = sharedPref.getString("Token", null);

			if (Token != null && Mobile != null) {
				return name + "," + Email + "," + Mobile;
			}
		} catch (Exception exp) {

		}
		return "";
	}

	@JavascriptInterface
	public String getlist(String id) {

		String returnst = "";
		try {

			SQLiteDatabase sampleDB = contx.openOrCreateDatabase("Waterfriend", contx.MODE_PRIVATE, null);
			sampleDB.execSQL("CREATE TABLE IF NOT EXISTS WATERFRIENDVALVAL (ID integer primary key autoincrement,DECL_TYPE VARCHAR,COMMENTS VARCHAR,PHONE VARCHAR,NAMEVAL VARCHAR,INDEXVAL VARCHAR,DATEVAL VARCHAR);");
			// The parameterised lookup by primary key matches at most one row. Unlike the
			// no-argument getlist, it puts NAMEVAL in the third field and adds no "?" after the
			// row.
			String query = "SELECT * FROM WATERFRIENDVALVAL WHERE ID=?";
			Cursor c = sampleDB.rawQuery(query, new String[]{String.valueOf(id)});

			if (null != c && c.moveToFirst()) {

				do {
					returnst += c.getString(c.getColumnIndex("ID")) + ",";
					returnst += c.getString(c.getColumnIndex("DECL_TYPE")) + ",";
					returnst += c.getString(c.getColumnIndex("NAMEVAL")) + ",";
					returnst += c.getString(c.getColumnIndex("PHONE")) + ",";
					returnst += c.getString(c.getColumnIndex("INDEXVAL")) + ",";
					returnst += c.getString(c.getColumnIndex("COMMENTS")) + ",";
					returnst += c.getString(c.getColumnIndex("DATEVAL"));
				} while (c.moveToNext());

			}
			c.close();
			sampleDB.close();
		} catch (Exception e) {
			System.out.println(e);

			returnst = "Error Occured";
		}


		return returnst;
	}

	private void handleSendComplaint(Compliant comp) {

		// Source "A" goes through the confirmation dialog first; any other source is sent straight
		// away.
		if (comp.locationSource.equals("A")) {

			showLocationConfirm(comp);
		} else {
			sendComplaintToServer(comp);
		}

	}

	private void sendComplaintToServer(Compliant comp) {

		// latlng is expected as "(lat,lng)", and the pair is reversed into the geometries list:
		// "(21.5,39.2)" splits into "(21.5" and "39.2)", giving geometries=[39.2,21.5].
		String[] coor = comp.latlng.split(",");

		String link;
		// "RCBU" selects a different output spatial reference and backward transformation
		// parameters; every other cbu uses the second URL.
		if (comp.cbu.equals("RCBU")) {
			link = "http://sampleserver5.arcgisonline.com/arcgis/rest/services/Utilities/Geometry/GeometryServer/project?inSR=4326&outSR=20438&geometries=[" + coor[1].replace(")", "") + "," + coor[0].replace("(", "") + "]&transformation=1111&transformForward=false&f=json".replace(" ", "");

		}
		else {
			link = "http://sampleserver5.arcgisonline.com/arcgis/rest/services/Utilities/Geometry/GeometryServer/project?inSR=4326&outSR=32637&geometries=[" + coor[1].replace(")", "") + "," + coor[0].replace("(", "") + "]&transformation=&transformForward=true&f=json".replace(" ", "");
		}
		String[] pa = {link.replace(")", "")};
		// LongOperation shows the progress dialog, and its onPostExecute starts
		// SubmitCompiantTask.
		new LongOperation(comp).execute(pa);
	}

	@JavascriptInterface
	public String submitComplaint(String complaintType, String[] image,
								  String type_val, String comments, String index, String xy,
								  String latlang, String coordinatesSource, String cbu) throws ClientProtocolException, IOException {
		// The result is "success" once the report is handed to the send path, not when the server
		// accepts it, and "" when otpcheck fails, in which case otpcheck has already opened
		// Infootp.
		String s = "";
		// Kept so that the page can fill the form again after registration.
		GeneralAccess.index = index;
		GeneralAccess.comments = comments;
		GeneralAccess.image = image;
		String otpstatus = otpcheck();
		if (otpstatus.equals("success")) {
			final Compliant comp = new Compliant();
			comp.type = complaintType;
			comp.index = index;
			// At most four paths are used and any extra ones are ignored; loadImage gives "" for a
			// file that is missing or outside external storage.
			if (image.length > 0)
				comp.image1 = loadImage(image[0]);
			if (image.length > 1)
				comp.image2 = loadImage(image[1]);
			if (image.length > 2)
				comp.image3 = loadImage(image[2]);
			if (image.length > 3)
				comp.image4 = loadImage(image[3]);

			comp.comments = comments;
			comp.xy = xy;
			comp.locationSource = coordinatesSource;
			comp.latlng = latlang;
			comp.cbu = cbu;

			handleSendComplaint(comp);
			s = "success";

		}
		return s;

	}

	/**
	 * First stage of sending. It shows progress, then starts the actual submission in
	 * onPostExecute only while Error is null.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {
		HttpClient client = new DefaultHttpClient();
		private String Error = null;
		private String Content;

		StringBuilder builder = new StringBuilder();
		Compliant comp;
		String progressMessage;
		String progressDetailsMessage;

		public LongOperation(Compliant c) {
			this.comp = c;
		}

		@Override
		protected void onPreExecute() {
			// NOTE: You can call UI Element here.


			super.onPreExecute();

			// Only "en" gives English here; every other language value, including unset ones,
			// shows Arabic.
			if (GeneralAccess.language.equals("en")) {
				progressMessage = "Please Wait";
				progressDetailsMessage = "Sending the compliant";


			} else {
				progressMessage = "يرجى الانتظار";
				progressDetailsMessage = "جاري إرسال البلاغ";

			}
			Dialog = ProgressDialog.show(contx, progressMessage, progressDetailsMessage, true);

		}

		@Override
		protected Void doInBackground(String... urls) {
			return null;

		}

		@Override
		protected void onPostExecute(Void unused) {
			// NOTE: You can call UI Element here.

			if (Error == null) {
				try {

					// xy is cleared before sending, so the service receives an empty xy alongside
					// the latlng.
					comp.xy = "";
					// getClient reads preferences on the main thread here, at the moment the
					// second stage starts.
					new SubmitCompiantTask(comp, getClient()).execute();

				} catch (Exception exp) {
					exp.printStackTrace();
				}

			}
		}

	}

	/**
	 * Second stage of sending: doInBackground calls WebService.SubmitComplaint off the main thread
	 * with the client's fields and up to four images.
	 */
	class SubmitCompiantTask extends AsyncTask<String, Object, String> {

		ProgressDialog progressDialog;
		String progressMessage;
		String progressDetailsMessage;

		Compliant comp;
		Clinet cli;

		SubmitCompiantTask(Compliant c, Clinet cl) {
			this.comp = c;
			this.cli = cl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			String result = WebService.SubmitComplaint(cli.mobile, cli.token,
					comp.type, comp.cbu, cli.deviceId, cli.osVersion,
					cli.appVerison, comp.comments, comp.xy, comp.latlng,
					comp.locationSource, comp.image1, comp.image2, comp.image3,
					comp.image4);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Dismisses the dialog shown by LongOperation; it must have run first, or Dialog may
			// still be null.
			Dialog.dismiss();

			// WebService answers null when the call failed or the service refused the report.
			if (result != null) {
				OnComplaintSubmitSuccess(comp, cli);
			} else {
				Toast.makeText(contx, GeneralAccess.language.equals("ar") ? "يوجد خطأ, الرجاء المحاولة لاحقا"
						: "There are an error, please try again later", Toast.LENGTH_LONG).show();
			}

		}

	}

	private boolean saveCompalint(Compliant comp, Clinet cli) {
		boolean resutlt = false;
		SQLiteDatabase sampleDB = contx.openOrCreateDatabase("Waterfriend", contx.MODE_PRIVATE, null);
		// ID is autoincrement, so the null passed in the INSERT makes SQLite assign the next ID.
		sampleDB.execSQL("CREATE TABLE IF NOT EXISTS WATERFRIENDVALVAL (ID integer primary key autoincrement NOT NULL,DECL_TYPE VARCHAR,COMMENTS VARCHAR,PHONE VARCHAR,NAMEVAL VARCHAR,INDEXVAL VARCHAR,DATEVAL VARCHAR);");
		String dateval = "";
		// The record is stamped with local time, in the format that getlist passes back as
		// DATEVAL.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		dateval = dateFormat.format(date);
		try {

			sampleDB.execSQL("CREATE TABLE IF NOT EXISTS WATERFRIENDINFOOTP (ID integer primary key autoincrement,NAME VARCHAR,MOBILENUMBER VARCHAR,OTP VARCHAR,EMAIL VARCHAR);");
			String query = "SELECT * FROM WATERFRIENDINFOOTP ORDER BY ID DESC";

			sampleDB.rawQuery(query, null).close();

			// The values fill the columns in table order: DECL_TYPE=type, COMMENTS, PHONE=mobile,
			// NAMEVAL=name, INDEXVAL=index, DATEVAL. The method returns true only when the insert
			// succeeded.
			sampleDB.execSQL("INSERT INTO WATERFRIENDVALVAL Values (null,?,?,?,?,?,?);",
					new Object[]{comp.type, comp.comments, cli.mobile, cli.name, comp.index, dateval});

			resutlt = true;

		} catch (Exception ex) {

		}
		sampleDB.close();
		return resutlt;
	}

	private Clinet getClient() {
		// Fields stay null when Mobile, Token or Name were never stored.
		Clinet tempClient = new Clinet();

		SharedPreferences sharedPref = activityreal.getSharedPreferences("sa.com.nwc.waterReports",contx.MODE_PRIVATE);
		tempClient.mobile = sharedPref.getString("Mobile", null);
		tempClient.token = sharedPref.getString("Token", null);
		tempClient.name = sharedPref.getString("Name", null);
		tempClient.deviceId = Settings.Secure.getString(contx.getContentResolver(),
				Settings.Secure.ANDROID_ID);


		String release = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;

		// For SDK 30 with release "11", this gives "Android30 (11)".
		tempClient.osVersion = "Android" + sdkVersion + " (" + release + ")";

		try {
			PackageInfo pInfo = contx.getPackageManager().getPackageInfo(
					contx.getPackageName(), 0);
			tempClient.appVerison = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			tempClient.appVerison = "undefind";
		}

		return tempClient;
	}

	private String loadImage(String imagePath) {
		imagePath = imagePath.replace("file:///storage/emulated/0/", "" + Environment.getExternalStorageDirectory() + File.separator);
		File f = new File(imagePath);
		String encodedImage = "";

		if (f.exists() && isInsideExternalStorage(f)) {
			Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The file is re-encoded as a JPEG at quality 100, and Base64.DEFAULT inserts line
			// breaks into the text.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] byteArrayImage = baos.toByteArray();

			encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
		}

		return encodedImage;
	}

	private boolean isInsideExternalStorage(File f) {
		try {
			// Canonical paths resolve ".." and symbolic links, so "<external>/../data/x" fails the
			// check. The trailing separator stops a sibling such as "…/0abc" from matching "…/0".
			String base = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@JavascriptInterface
	public void otpregistration() {
		SQLiteDatabase sampleDB = contx.openOrCreateDatabase("Waterfriend", contx.MODE_PRIVATE, null);
		sampleDB.execSQL("CREATE TABLE IF NOT EXISTS WATERFRIENDINFOOTP (ID integer primary key autoincrement,NAME VARCHAR,MOBILENUMBER VARCHAR,OTP VARCHAR,EMAIL VARCHAR);");
		String query = "SELECT * FROM WATERFRIENDINFOOTP ORDER BY ID DESC";
		Cursor c = sampleDB.rawQuery(query, null);
		// Opens the Infootp registration screen only when the OTP table has no rows; otherwise it
		// does nothing.
		if (c.getCount() <= 0) {
			Intent mainIntent = new Intent(contx, Infootp.class);
			contx.startActivity(mainIntent);

		}
		c.close();
		sampleDB.close();
	}

	@JavascriptInterface
	public String[] image_param() {
		return GeneralAccess.image;
	}

	@JavascriptInterface
	public String storedparams() {
		// Returns "index,comments" kept by submitComplaint, or "novalue" if it has not run since
		// the process started.
		if (GeneralAccess.index != null)
			return GeneralAccess.index + "," + GeneralAccess.comments;
		else
			return "novalue";

	}

	@JavascriptInterface
	public String getindex() {
		// Returns the number of kept images, as text, not an index.
		if (GeneralAccess.image != null)
			return "" + GeneralAccess.image.length;
		else
			return "0";
	}

	@JavascriptInterface
	public String getimage(String index) {
		// The page must pass a number from 0 to getindex()-1; other text throws
		// NumberFormatException, and a number outside that range throws.
		int a = Integer.parseInt(index);
		return "" + GeneralAccess.image[a];
	}

	@JavascriptInterface
	public void firstime() {
		GeneralAccess.firsttime = "no";
	}

	@JavascriptInterface
	public String getfirsttime() {
		return GeneralAccess.firsttime;
	}

	
	@JavascriptInterface
	public String otpcheck()
	{
		// The user counts as registered when getlistprofile is non-empty, which needs both Token
		// and Mobile stored.
		String result = "";
		if (getlistprofile().length() > 0) {

			result = "success";
		} else {
			Intent mainIntent = new Intent(contx, Infootp.class);
			contx.startActivity(mainIntent);
			result = "fail";
		}
		return result;
	}

	@JavascriptInterface
	public void clearUserData() {
		// DELETE
		try {
			// Database errors are swallowed, so the preferences below are still cleared even if
			// the delete fails.
			SQLiteDatabase sampleDB = contx.openOrCreateDatabase("Waterfriend", contx.MODE_PRIVATE, null);
			sampleDB.execSQL("DELETE FROM WATERFRIENDINFOOTP");
		} catch (Exception ex) {
		}

		SharedPreferences settings = activityreal.getSharedPreferences("sa.com.nwc.waterReports", contx.MODE_PRIVATE);
		// Clearing removes Token and Mobile, so otpcheck fails and opens Infootp on the next
		// submission.
		settings.edit().clear().commit();

	}
}
