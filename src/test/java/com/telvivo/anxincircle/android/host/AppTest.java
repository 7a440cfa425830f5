package com.telvivo.anxincircle.android.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.stubs.backend.BackendServer;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.MsgDigests;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host against the backend stand-in (one for the whole run, its address set
 * before any app class reads it) and the BLE device stand-in. Subclasses drive the app through
 * {@link #host}; {@link #call} sets up the server's side as another client would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so all tests share it; the users and devices they create stay on it for the whole
     * run.
     */
    protected static final BackendServer backend = BackendServer.start(0);

    static {
        // Set in the static initializer right after the server starts, so the property exists
        // before the first @Before runs.
        System.setProperty("anxincircle.base_url", backend.baseUrl());
    }

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Shared across tests; newPhone draws from it without keeping any record of numbers already
     * handed out.
     */
    private static final Random PHONES = new Random();

    protected Host host;
    protected BleDeviceStandIn devices;
    protected Application application;

    /**
     * Counts setUpHost calls across the run and feeds this test's device address prefix.
     */
    private static int runs;

    @Before
    public void setUpHost() {
        application = RuntimeEnvironment.getApplication();
        // the backend outlives each test and a device belongs to one account: every test gets
        // devices of its own
        runs++;
        // The counter's high and low bytes become two hex fields, e.g. run 258 gives prefix
        // A0:00:00:01:02: and master A0:00:00:01:02:01; the two-digit format holds up to run
        // 65535.
        String prefix = String.format("A0:00:00:%02X:%02X:", runs >> 8, runs & 0xFF);
        System.setProperty("ble.master", prefix + "01");
        System.setProperty("ble.slaves", prefix + "11," + prefix + "12," + prefix + "13");
        // Installed only after both properties hold this test's addresses.
        devices = BleDeviceStandIn.install(application);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // the account singleton outlives the application between tests; the push token is the
        // one that the app's start has just registered
        String pushToken = AccountUtil.getInstance().getPushToken();
        AccountUtil.getInstance().clearUserCache();
        AccountUtil.getInstance().setPushToken(pushToken);
        // so does the app's register of BLE devices
        BleEquipService.clearAllDevice();
        // A fresh Host per test: its activity stack, service map and request lists start empty.
        host = new Host();
    }

    @After
    public void tearDownHost() {
        // Destroys the activities and services this test started and cancels their timers, so none
        // of them reach into the next test.
        host.finishAll();
    }

    /** Taps the view that opens the photo dialog, chooses the gallery and picks a picture there. */
    protected void pickPhoto(View avatar) throws IOException {
        // Each tap is followed by a short pump so the host serves the dialog and then the picker
        // request the tap started.
        avatar.performClick();
        host.pump(300);
        Screens.view(R.id.choice_photo).performClick();
        host.pump(300);
        // A 64x64 red PNG in the app's cache dir is what the picker returns; its file URI goes
        // back as the result data.
        File png = new File(application.getCacheDir(), "head.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // answer returns false when no ACTION_PICK request is waiting, e.g. when the gallery
        // choice did not start a picker.
        assertTrue("picker open", host.answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png))));
    }

    /** Posts a form (name, value, ...) to the backend stand-in; returns the envelope. */
    protected static JsonObject call(String api, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // fields must be name, value pairs: with an odd count the last name's value index runs
        // past the array and throws.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return post(api, form.build());
    }

    /** Posts multipart text parts (name, value, ...) to the backend stand-in. */
    protected static JsonObject callMultipart(String api, String... fields) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < fields.length; i += 2) {
            body.addFormDataPart(fields[i], fields[i + 1]);
        }
        return post(api, body.build());
    }

    /** Posts multipart text parts and one file part (an image as the app uploads it). */
    protected static JsonObject callMultipart(String api, String fileField, byte[] file, String... fields)
            throws IOException {
        // The file part's name is the field name plus .jpg and its type is image/jpeg, whatever
        // the bytes hold.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(fileField, fileField + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), file));
        for (int i = 0; i < fields.length; i += 2) {
            body.addFormDataPart(fields[i], fields[i + 1]);
        }
        return post(api, body.build());
    }

    private static JsonObject post(String api, RequestBody body) throws IOException {
        // Every API is addressed as the base URL, then /xysh/api/, the api name and .do.
        Request request = new Request.Builder()
                .url(backend.baseUrl() + "/xysh/api/" + api + ".do").post(body).build();
        okhttp3.Response response = client.newCall(request).execute();
        try {
            // The whole body is read and parsed as a JSON object; a body that is not an object
            // makes getAsJsonObject throw, and the response is closed in either case.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } finally {
            response.close();
        }
    }

    /**
     * A new user who has added the stand-in master (as onboarding leaves it) and these slaves (as
     * adding a slave leaves them: on the server and bound on the master); returns the token.
     */
    protected String registerOwner(String phone, BleDeviceStandIn.Device... slaves) throws IOException {
        String token = registerUser(phone);
        callMultipart("user_perfectData", "token", token, "type", "2", "realname", "张三", "tel", phone,
                "identityId", "1", "sex", "1", "birthday", "1990-01-01", "address", "北京",
                "communication", devices.master.id, "identifier", devices.master.id,
                "hVersion", "1", "fVersion", "3", "nickname", "主机", "vibrationMode", "1");
        for (BleDeviceStandIn.Device slave : slaves) {
            // The nickname appends the id from index 10 on, e.g. A0:00:00:00:01:11 contributes
            // 0:01:11.
            callMultipart("user_insertChildEqu", "token", token, "communication", slave.id,
                    "identifier", slave.id, "nickname", "子机" + slave.id.substring(10),
                    "safeDistance", "10", "criticalTel", "13800000000");
            devices.master.bind(slave, 10);
        }
        return token;
    }

    /** A new registered user's token, as the register screen gets it. */
    protected static String registerUser(String phone) throws IOException {
        call("app_sendMobile", "phone", phone, "type", "1");
        JsonObject answer = call("app_register", "phone", phone, "password", "123456",
                "verificationCode", backend.lastCode(phone));
        // A refused register has no result object here, and this line then throws
        // NullPointerException.
        return answer.getAsJsonObject("result").get("token").getAsString();
    }

    /** A phone number that no other test of this run has taken (one backend serves them all). */
    protected static String newPhone() {
        // 13 followed by a nine-digit number from 100000000 to 999999999, giving an 11-digit
        // phone.
        return "13" + (100000000 + PHONES.nextInt(900000000));
    }

    /** A new registered user whose password is stored as the app's screens send it (md5). */
    protected static String registerUser(String phone, String password) throws IOException {
        call("app_sendMobile", "phone", phone, "type", "1");
        // The password goes out md5-hashed, so a later login through the app's screens matches;
        // the one-argument registerUser sends the literal 123456 unhashed.
        JsonObject answer = call("app_register", "phone", phone, "password", MsgDigests.md5(password),
                "verificationCode", backend.lastCode(phone));
        return answer.getAsJsonObject("result").get("token").getAsString();
    }
}
