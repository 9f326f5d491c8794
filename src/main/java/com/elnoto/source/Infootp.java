/*
 * Registers a user profile in two steps through a one-time code. On the first submit the mobile,
 * name and email are validated, and RequestOtpTask asks WebService for a code. A non-empty reply
 * is kept as SmsRef, reveals the three code fields, starts a countdown and moves viewTag to 1. On
 * the second submit the three fields are joined and sent with the mobile, SmsRef and DeviceId
 * through AuthUser, and UserAuthnteceted turns the reply into a message or a saved record.
 * GeneralAccess.language picks Arabic or English text throughout, and GeneralAccess.timer and
 * GeneralAccess.OTP are shared with the countdown.
 */
package com.elnoto.source;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fields are filled by setViews and onCreate, so every click handler and task callback relies on
 * onCreate having run first.
 */
public class Infootp extends Activity {

    long starttime = 0;
    EditText mobile, name, email, otp, otp1, otp2;
    Button SendBtn;
    private String provider;
    private LocationManager locationManager;
    Context context;
    ImageView regen;
    /**
     * Selects what submit does: 0 requests a code and 1 authenticates the entered code. Only
     * handleSmsSendSuccus sets it to 1, while setViews and the regenerate click set it back to 0.
     */
    private int viewTag = 0;
    /**
     * Reply of the code request, sent back as the third authentication parameter and compared with
     * the authentication reply to detect success.
     */
    private String SmsRef;
    /**
     * Filled in onCreate from Settings.Secure.ANDROID_ID and passed as the fourth argument to
     * WebService.AuthUser.
     */
    String DeviceId;
    ProgressDialog mProgressDialog;
    /**
     * Replaced on every startCountDown; only the countdown runnable's stop branch cancels it.
     */
    Timer timer1;

    /**
     * Maps the authentication result to a message. Success is only a result equal to SmsRef,
     * ignoring case. A null result (the service failed) is taken as "", the error message.
     */
    public void UserAuthnteceted(String UserToken) {

        if (UserToken == null) UserToken = "";

        // The fixed status words are checked before SmsRef, so a reply equal to one of them is
        // never taken as success, even if SmsRef had the same text.
        if (UserToken.equalsIgnoreCase("TRIYES EXECED")) {

            if (GeneralAccess.language.equals("ar")) {

                Toast.makeText(Infootp.this, "انتهت عدد المحاولات",
                        Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(Infootp.this, "Tries Times Expired",
                        Toast.LENGTH_LONG).show();
            }
        } else if (UserToken.equalsIgnoreCase("TIMEOUT")) {

            if (GeneralAccess.language.equals("ar")) {

                Toast.makeText(Infootp.this, "انتهى الوقت المحدد للأدخال",
                        Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(Infootp.this, "Over Allowed Time",
                        Toast.LENGTH_LONG).show();
            }
        } else if (UserToken.equalsIgnoreCase("WRONG CODE")) {

            if (GeneralAccess.language.equals("ar")) {


                Toast.makeText(Infootp.this, "الكود المدخل غير صحيح",
                        Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(Infootp.this, "Wrong Code Entered",
                        Toast.LENGTH_LONG).show();
            }

        } else if (UserToken.equalsIgnoreCase("")) {

            if (GeneralAccess.language.equals("ar")) {


                Toast.makeText(Infootp.this, "يوجد خطأ, الرجاء المحاولة لاحقا",
                        Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(Infootp.this, "There are an error, please try again later",
                        Toast.LENGTH_LONG).show();
            }

        } else if (UserToken.equalsIgnoreCase(SmsRef)) {

            // commit writes synchronously on the UI thread. The mobile is stored trimmed, while
            // name and email are stored as typed.
            SharedPreferences sharedPref = context.getSharedPreferences("sa.com.nwc.waterReports",Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("Token", UserToken);
            editor.putString("Mobile", mobile.getText().toString().trim());
            editor.putString("Name", name.getText().toString());
            editor.putString("Email", email.getText().toString());

            editor.commit();

            // The table is created on first use. Each success inserts a new row with no uniqueness
            // check, so registering twice gives two rows. Values are bound as ? parameters rather
            // than joined into the SQL.
            SQLiteDatabase sampleDB = openOrCreateDatabase("Waterfriend", MODE_PRIVATE, null);
            sampleDB.execSQL("CREATE TABLE IF NOT EXISTS WATERFRIENDINFOOTP (ID integer primary key autoincrement,NAME VARCHAR,MOBILENUMBER VARCHAR,OTP VARCHAR,EMAIL VARCHAR);");
            sampleDB.execSQL("INSERT INTO WATERFRIENDINFOOTP (NAME,MOBILENUMBER,OTP,EMAIL) VALUES (?,?,?,?);",
                    new Object[]{name.getText().toString(), mobile.getText().toString().trim(), UserToken, email.getText().toString()});
            sampleDB.close();

            if (GeneralAccess.language.equals("ar")) {

                Toast.makeText(Infootp.this,"تم حفظ البيانات",Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(Infootp.this,"Record Saved Succesfully",Toast.LENGTH_LONG).show();
            }

            // Only this branch closes the screen; every other branch leaves the form open for
            // another try.
            finish();

        } else {

            if (GeneralAccess.language.equals("ar")) {

                Toast.makeText(Infootp.this, "يوجد خطأ, الرجاء المحاولة لاحقا",
                        Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(Infootp.this, "There are an error, please try again later",
                        Toast.LENGTH_LONG).show();
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before setViews, because findViewById searches this content view.
        setContentView(R.layout.activity_otp);

        setViews();

        // Hints and button text set here are partly overwritten later in onCreate: the name hint
        // becomes "Name" and the button text is set to "Submit" again.
        if (GeneralAccess.language.equals("en")) {

            SetViewsForLang();

        }

        regen = (ImageView) findViewById(R.id.regenerate);

        regen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Resetting to 0 makes submit validate the form and request a fresh code instead
                // of authenticating.
                viewTag = 0;

                submit();
            }
        });

        SendBtn = (Button) findViewById(R.id.btn_save);

        SendBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                submit();
            }
        });

        DeviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        String font = "fonts/DroidKufi-Regular.ttf";

        // UserAuthnteceted reads shared preferences through this context, so a reply that arrives
        // before this line runs would fail.
        context = getBaseContext();

        // Each watcher acts once its own field holds exactly one character. It moves focus, joins
        // the three fields in order and enables the save button when the result equals
        // GeneralAccess.OTP. With OTP "123", typing 1, 2 and 3 enables it on the third field.
        // Nothing here disables the button again.
        otp.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (otp.getText().toString().length() == 1) {

                    otp1.requestFocus();

                    String otpNum = otp.getText().toString() + otp1.getText().toString() + otp2.getText().toString();

                    // GeneralAccess.OTP is set to "" when the countdown expires, after which no
                    // input enables the button here.
                    if (GeneralAccess.OTP.equals(otpNum) && !GeneralAccess.OTP.equals("")) {

                        SendBtn.setEnabled(true);

                        SendBtn.setBackgroundColor(Color.parseColor("#6a869e"));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        otp1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (otp1.getText().toString().length() == 1) {

                    otp2.requestFocus();

                    String otpNum = otp.getText().toString() + otp1.getText().toString() + otp2.getText().toString();

                    if (GeneralAccess.OTP.equals(otpNum) && !GeneralAccess.OTP.equals("")) {

                        SendBtn.setEnabled(true);

                        SendBtn.setBackgroundColor(Color.parseColor("#6a869e"));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        otp2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (otp2.getText().toString().length() == 1) {

                    otp1.requestFocus();

                    String otpNum = otp.getText().toString() + otp1.getText().toString() + otp2.getText().toString();

                    if (GeneralAccess.OTP.equals(otpNum) && !GeneralAccess.OTP.equals("")) {

                        SendBtn.setEnabled(true);

                        SendBtn.setBackgroundColor(Color.parseColor("#6a869e"));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        TextView txtTitle = (TextView) findViewById(R.id.txtv_title);

        // Looks up the platform action bar title by resource name; the view may not exist, hence
        // the null check before styling it.
        int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

        TextView action_bar_title = (TextView) getWindow().findViewById(actionBarTitle);

        Typeface p = Typeface.createFromAsset(getAssets(), font);

        name.setTypeface(p);

        mobile.setTypeface(p);

        email.setTypeface(p);

        if (action_bar_title != null) {

            action_bar_title.setTypeface(p);
        }

        // This block runs after SetViewsForLang, so its hints and button text are the ones shown
        // in English.
        if (GeneralAccess.language.equals("en")) {

            txtTitle.setText("Profile Registration");

            name.setHint("Name");

            mobile.setHint("05xxxxxxxx");

            SendBtn.setText("Submit");

            email.setHint("Email Id");

            GeneralAccess.language = "en";
        }

        Typeface titleTypeface = Typeface.createFromAsset(
                getAssets(), font);

        txtTitle.setTypeface(titleTypeface);
        SendBtn.setTypeface(titleTypeface);
    }

    /**
     * Runs on the UI thread from RequestOtpTask.onPostExecute. The two toasts are queued and shown
     * one after the other, and none are shown if the language is neither "ar" nor "en".
     */
    public void handleSmsSendSuccus(String smsCode) {

        SmsRef = smsCode;

        if (GeneralAccess.language.equals("ar")) {

            Toast.makeText(Infootp.this, "تم ارسال الكود الى الجوال المدخل",
                    Toast.LENGTH_LONG).show();

            Toast.makeText(Infootp.this, "الرجاء ادخال الكود المرسل",
                    Toast.LENGTH_LONG).show();

        } else if (GeneralAccess.language.equals("en")) {


            Toast.makeText(Infootp.this, "The Registration Code sent to your mobile ", Toast.LENGTH_LONG).show();

            Toast.makeText(Infootp.this, "Kinldy enter the Registration Code", Toast.LENGTH_LONG).show();

        }

        otp.setVisibility(View.VISIBLE);

        otp1.setVisibility(View.VISIBLE);

        otp2.setVisibility(View.VISIBLE);

        // Locking the mobile keeps the number used for authentication equal to the one the code
        // was sent to.
        mobile.setEnabled(false);

        otp.requestFocus();

        startCountDown();

        // Any language other than "en" gets the Arabic label.
        SendBtn.setText(GeneralAccess.language.equals("en") ? "Save" : "حــفظ");

        // Set last, so the next submit, from the button, authenticates instead of requesting
        // again.
        viewTag = 1;
    }

    private void setViews() {

        otp = (EditText) findViewById(R.id.txt_postal_no);

        otp1 = (EditText) findViewById(R.id.EditText01);

        otp2 = (EditText) findViewById(R.id.EditText02);

        mobile = (EditText) findViewById(R.id.txt_hcn);

        SendBtn = (Button) findViewById(R.id.btn_save);

        viewTag = 0;

        name = (EditText) findViewById(R.id.txt_meter_id);

        email = (EditText) findViewById(R.id.mail);

        regen = (ImageView) findViewById(R.id.regenerate);
    }

    /**
     * Only trimmed length and prefix decide. "0512345678" passes, "512345678" fails on length and
     * "0612345678" fails on prefix. The characters after "05" are not checked.
     */
    public boolean ValidatMobileNumber() {

        boolean valid = false;

        String phone = "";

        if (mobile.getText() != null)
            phone = mobile.getText().toString().trim();

        if (phone.length() != 10) {

            if (GeneralAccess.language.equals("ar")) {

                Toast.makeText(Infootp.this,
                        "رقم الجوال يجب ان يكون مكون من ١٠ ارقام",
                        Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(Infootp.this,
                        "Phone number length should be 10 digits for mobile",
                        Toast.LENGTH_LONG).show();

            }

        } else if (!phone.startsWith("05")) {

            if (GeneralAccess.language.equals("ar")) {

                Toast.makeText(Infootp.this,
                        "رقم الجوال يبدأ ب05 ",
                        Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(Infootp.this,
                        "Phone number should start with '05'",

                        Toast.LENGTH_LONG).show();

            }
        } else {

            valid = true;
        }

        return valid;
    }

    private boolean validateName() {

        boolean valid = false;

        // The class admits ASCII letters, the Arabic letter range written between the two letters
        // and spaces; the "*" also matches an empty string.
        String pattern = "^([a-zA-Zا-ي ])*$";

        Pattern p = Pattern.compile(pattern);

        Matcher m = p.matcher(name.getText().toString().trim());

        // An empty or blank name matches the pattern, so it is caught by the next branch and not
        // by this one.
        if (m.matches() == false) {

            if (GeneralAccess.language.equals("ar")) {

                Toast.makeText(Infootp.this,
                        "يمنع الارقام والرموز الخاصة في الاسم",
                        Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(Infootp.this,
                        "Please enter Name without numbers or special charachters",
                        Toast.LENGTH_LONG).show();

            }
        } else if (name.getText().toString().trim().equals("")) {

            if (GeneralAccess.language.equals("ar")) {

                Toast.makeText(Infootp.this,
                        "فضلا ادخل الاسم",
                        Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(Infootp.this,
                        "Please enter Name",
                        Toast.LENGTH_LONG).show();

            }

        } else {

            valid = true;
        }

        return valid;
    }

    private boolean validateEmail() {

        // Starts true because email is optional: a blank field skips every check and passes.
        boolean valid = true;

        String emailval = email.getText().toString().trim();

        String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z]+";

        String EMAIL_PATTERN_3RDLEVEL = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9-]+\\.+[a-zA-Z]+"; // to
        // support
        // third-level
        // email
        // addresses

        if (email.getText().toString().length() > 0
                && !email.getText().toString().trim().equals("")) {

            if ((!emailval.matches(EMAIL_PATTERN) && !emailval
                    .matches(EMAIL_PATTERN_3RDLEVEL))
                    || emailval.length() <= 0) {

                // valid becomes false for any language, but the message only shows for "ar" or
                // "en".
                if (GeneralAccess.language.equals("ar")) {

                    Toast.makeText(getApplicationContext(),
                            "الرجاء ادخال البريد الإلكتروني بصورة صحيحة",
                            Toast.LENGTH_SHORT).show();
                } else if (GeneralAccess.language.equals("en")) {

                    Toast.makeText(getApplicationContext(),
                            "Invalid email address", Toast.LENGTH_SHORT)
                            .show();
                }

                valid = false;
            }
        }
        return valid;
    }

    private boolean isOtpSeted() {

        boolean valid = true;

        // Only emptiness after trimming is checked; the fields are not checked for digits or
        // length.
        if (otp.getText().toString().trim().equals("")
                || otp1.getText().toString().trim().equals("")
                || otp2.getText().toString().trim().equals("")) {

            if (GeneralAccess.language.equals("ar")) {

                Toast.makeText(Infootp.this,
                        "فضلاً  ادخل الكود المرسل الى رقم الجوا ل المدخل",
                        Toast.LENGTH_LONG).show();

            } else if (GeneralAccess.language.equals("en")) {

                Toast.makeText(Infootp.this,
                        "Enter the correct Code", Toast.LENGTH_LONG).show();
            }

            valid = false;
        }

        return valid;
    }

    public void submit() {

        switch (viewTag) {

            case 0:

                // The regenerate icon is hidden even when validation then fails, and only the
                // countdown expiry shows it again.
                regen.setVisibility(View.INVISIBLE);

                if (ValidatMobileNumber()) {

                    if (validateName()) {

                        if (validateEmail()) {

                            String[] parms = new String[1];

                            parms[0] = mobile.getText().toString().trim();

                            new RequestOtpTask().execute(parms);
                        }
                    }
                }
                break;

            case 1:

                if (isOtpSeted()) {

                    // Joined in field order and untrimmed, while isOtpSeted tested the trimmed
                    // text.
                    String otpNum = otp.getText().toString()
                            + otp1.getText().toString()
                            + otp2.getText().toString();

                    String[] parmsForAuth = new String[3];

                    parmsForAuth[0] = mobile.getText().toString().trim();

                    parmsForAuth[1] = otpNum;

                    // SmsRef comes from the earlier request step and is null if no request has
                    // succeeded yet.
                    parmsForAuth[2] = SmsRef;

                    new AuthUser().execute(parmsForAuth);

                }

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reverse-geocodes at most one address. An empty result throws IndexOutOfBoundsException on
     * get(0) and is caught, as are a null result and I/O failures, so GeneralAccess.address keeps
     * its previous value in those cases.
     */
    public void onLocationChanged(Location location) {

        double lat = location.getLatitude();

        double lng = location.getLongitude();

        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());

        StringBuilder builder = new StringBuilder();

        try {

            List<Address> address = geoCoder.getFromLocation(lat, lng, 1);

            // getMaxAddressLineIndex returns -1 when there are no lines, so the loop runs zero
            // times and the stored address is "".
            int maxLines = address.get(0).getMaxAddressLineIndex();

            // maxLines is the last valid index, so lines 0 to maxLines are appended, each followed
            // by a space.
            for (int i = 0; i <= maxLines; i++) {

                String addressStr = address.get(0).getAddressLine(i);

                builder.append(addressStr);

                builder.append(" ");
            }

            // The stored text keeps a trailing space from the loop.
            GeneralAccess.address = builder.toString(); // This is the complete address.

        } catch (IOException ex) {

        } catch (NullPointerException | IndexOutOfBoundsException e) {
        }
    }

    public void sendsms(String phone) throws Exception {

    }

    /**
     * Each line gets "\n" appended, so non-empty output always ends with a newline. The stream is
     * closed after reading, also when reading fails.
     */
    public static String convertStreamToString(InputStream is) throws Exception {

        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();

        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }

    /**
     * Posts the request body as UTF-8 XML with a new client per call and returns the response
     * body. Any exception is printed and yields null. The call blocks until the server answers, so
     * it belongs off the UI thread.
     */
    public String getResponseBySMS(String URL, String request) {

        HttpPost httpPost = new HttpPost(URL);

        String response_string = null;

        try {
            StringEntity entity = new StringEntity(request, "UTF-8");

            httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");

            httpPost.setEntity(entity);

            HttpClient client = new DefaultHttpClient();

            HttpResponse response = client.execute(httpPost);

            response_string = EntityUtils.toString(response.getEntity());

            Log.d("request", response_string);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return response_string;
    }

    public void startCountDown() {

        // Every start restarts the count at 60, whatever value a previous countdown left.
        GeneralAccess.timer = 60;

        // The handler runs the ticks on the looper of the calling thread, the UI thread when
        // called from handleSmsSendSuccus.
        final Handler handler = new Handler();

        Runnable runnable = new Runnable() {

            public void run() {

                long millis = System.currentTimeMillis() - starttime;

                int seconds = (int) (millis / 1000);

                int minutes = seconds / 60;

                seconds = seconds % 60;

                TextView txtCountdown = (TextView) findViewById(R.id.lbl_title5);

                // The zero check comes before the decrement. The tick that takes 1 to 0 shows "0",
                // and expiry runs on the following tick. From 60, the first run shows 59 at once,
                // the 60th run shows 0 and the 61st expires, with runs 2000 ms apart, about two
                // minutes in all.
                if (GeneralAccess.timer == 0) {

                    txtCountdown.setText("");

                    // This local lookup returns the same view as the mobile field.
                    EditText mobile = (EditText) findViewById(R.id.txt_hcn);

                    mobile.setEnabled(true);

                    if (GeneralAccess.language.equals("ar")) {

                        Toast.makeText(Infootp.this, "انتهت صلاحية الكود المرسل",
                                Toast.LENGTH_LONG).show();

                    } else if (GeneralAccess.language.equals("en")) {

                        Toast.makeText(Infootp.this, "Registration Code has been expired",
                                Toast.LENGTH_LONG).show();
                    }

                    GeneralAccess.OTP = "";

                    ImageView regen = (ImageView) findViewById(R.id.regenerate);

                    regen.setVisibility(View.VISIBLE);

                    regen.setEnabled(true);

                    // Setting -1 makes the expiry branch run only once, and the runnable stops
                    // reposting itself, so a new countdown is the only one running.
                    GeneralAccess.timer = -1;
                }

                if (GeneralAccess.timer > 0) {

                    GeneralAccess.timer--;

                    txtCountdown.setText(GeneralAccess.timer + "");

                }

                // The countdown also stops once the screen finishes.
                if (GeneralAccess.timer >= 0 && !isFinishing()) {

                    // Each tick reposts itself 2000 ms later, so every shown number stays for two
                    // seconds.
                    handler.postDelayed(this, 2000);

                } else {

                    timer1.cancel();
                }

            }
        };

        // A new Timer runs secondTask every 2000 ms from the start; it runs until the stop branch
        // above cancels it.
        timer1 = new Timer();

        EditText mobile = (EditText) findViewById(R.id.txt_hcn);

        // The mobile stays locked for the whole countdown and is unlocked only by the expiry
        // branch.
        mobile.setEnabled(false);

        class secondTask extends TimerTask {

            public void run() {

                runOnUiThread(new Runnable() {

                    public void run() {

                        long millis = System.currentTimeMillis()
                                - starttime;

                        int seconds = (int) (millis / 1000);

                        int minutes = seconds / 60;

                        seconds = seconds % 60;

                    }
                });
            }
        }

        timer1.schedule(new secondTask(), 0, 2000);

        handler.postDelayed(runnable, 0);

    }

    /**
     * Shows a progress dialog on the UI thread, calls WebService.requestOtp with the trimmed
     * mobile on a background thread and handles the reply back on the UI thread.
     */
    class RequestOtpTask extends AsyncTask<String, Object, String> {

        ProgressDialog progressDialog;

        String progressMessage;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            if (GeneralAccess.language.equals("en")) {

                progressMessage = "Loading";

            } else {

                progressMessage = "يرجى الانتظار";
            }


            // The dialog is indeterminate and has an empty message, so only the title text is
            // shown.
            progressDialog = ProgressDialog.show(Infootp.this,
                    progressMessage, "", true);

        }

        @Override
        protected String doInBackground(String... params) {

            String result = WebService.requestOtp(params[0]);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // requestOtp answers null when the request failed; the form stays as it was.
            if (result == null || result.equals("")) {

                Toast.makeText(Infootp.this, GeneralAccess.language.equals("ar") ? "يوجد خطأ, الرجاء المحاولة لاحقا"
                        : "There are an error, please try again later", Toast.LENGTH_LONG).show();

            } else {

                handleSmsSendSuccus(result);
            }

            // Dismissed after the reply is handled, so the dialog stays up until the toasts are
            // queued and the code fields are shown.
            progressDialog.dismiss();
        }
    }

    /**
     * Called from onCreate only for "en"; the later English block in onCreate overrides the name
     * hint and sets the button text again.
     */
    private void SetViewsForLang() {

        name.setHint("name");
        email.setHint("Email");
        SendBtn.setText("Submit");
    }

    /**
     * Sends mobile, joined code and SmsRef from submit, plus DeviceId, to WebService.AuthUser, and
     * passes the reply, which may be null, to UserAuthnteceted.
     */
    class AuthUser extends AsyncTask<String, Object, String> {

        ProgressDialog progressDialog;

        String progressMessage;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            if (GeneralAccess.language.equals("en")) {

                progressMessage = "Loading";

            } else {

                progressMessage = "يرجى الانتظار";
            }

            progressDialog = ProgressDialog.show(Infootp.this,
                    progressMessage, "", true);

        }

        @Override
        protected String doInBackground(String... params) {

            String result = WebService.AuthUser(params[0], params[1], params[2], DeviceId);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            UserAuthnteceted(result);

            // UserAuthnteceted runs first and may already have called finish, so the dialog is
            // dismissed while the screen is closing.
            progressDialog.dismiss();
        }
    }
}
