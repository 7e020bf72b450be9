/*
 * Sends purchase records to a server and turns the reply into EventBus StatusEvents.
 * reportPurchases and checkPurchases each start a thread that builds a JSON body with the Android
 * id, advertising id, an operation label and one entry per purchase, then posts it with
 * HttpURLConnection. A reply whose code field is 200 yields StatusEvent type 3 carrying the parsed
 * status; any other outcome yields type 5. The advertising id is cached in a static field and in
 * App storage, shared by all instances.
 */
package pixel.art.paint.color.by.number.draw.refresh;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.util.Md5HexHasher;

public class PurchaseReporter {

    private AtomicBoolean inProgress;
    private String endpoint;
    private Context context;

    public PurchaseReporter(Context context, String endpoint) {
        this.context = context.getApplicationContext();
        // Resolved once here, so every post from this instance goes to the same App.serverUrl
        // result.
        this.endpoint = App.serverUrl(endpoint);
        this.inProgress = new AtomicBoolean(false);
    }


    /**
     * Returns an empty string when the lookup throws, so the aid field is still written.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    private String buildPurchaseCode(Purchase purchase) {
        // The cc code is the md5 hex of advertising id, package name and purchase.d() joined in
        // that order; changing the order or any part changes every code sent.
        return Md5HexHasher.md5Hex(getGaid() + App.getAppContext().getPackageName() + purchase.d());
    }

    private String buildRecordCode(PurchaseHistoryRecord purchase) {
        // Same scheme for history records, using the record's c(), which buildRecordJson also
        // sends as purchaseToken.
        return Md5HexHasher.md5Hex(getGaid() + App.getAppContext().getPackageName() + purchase.c());
    }

    /**
     * Static, so one cached value serves every instance; once non-empty, later calls skip the
     * lookup.
     */
    public static String gaid = "";

    /**
     * The advertising id lookup must stay off the main thread; reportPurchases and checkPurchases
     * reach it from their own threads.
     */
    private String getGaid() {
        if (!TextUtils.isEmpty(gaid)) {
            return gaid;
        }
        AdvertisingIdClient.Info adInfo = null;
        // Any failure falls back to the cached id below
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        } catch (IOException e) {
        } catch (GooglePlayServicesRepairableException e) {
        } catch (Exception e) {
        }
        try {
            if (adInfo != null) {
                // Storing a fresh id lets later runs reuse it when the lookup fails.
                gaid = adInfo.getId();
                App.getInstance().putString("gaid", gaid);
            } else {
                gaid = App.getInstance().getString("gaid", gaid);
            }
        } catch (Exception e) {
        }
        return gaid;
    }


    /**
     * One-field form post with 30-second timeouts; failures are ignored and a response is only
     * logged by status code.
     */
    public static void postQuestion(String answer) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();

        FormBody requestBody = new FormBody.Builder().add("answer", answer).build();

        Request request = new Request.Builder().url(App.serverUrl("http://service.example:8080/color/com/example/web/servlet/QuestionServlet")).post(requestBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) {
                com.pixplicity.sharp.LogUtil.i("pixdev", " question " + "onResponse==" + response.code());
                // Closing the response releases its connection back to OkHttp.
                response.close();
            }
        });
    }

    private void postToServer(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        HttpURLConnection connection = null;

        OutputStream os = null;
        PrintWriter pw = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(endpoint);
            // Raised only after the URL parses; the finally block lowers it on every exit path.
            inProgress.set(true);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Connection", "keep-alive");
            // The byte count of the JSON text in the default charset, the same charset PrintWriter
            // uses to write it.
            connection.setRequestProperty("Content-Length", "" + jsonObject.toString().getBytes().length);
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            os = connection.getOutputStream();
            pw = new PrintWriter(os);
            pw.print(jsonObject);
            pw.flush();
            pw.close();
            os.close();

            InputStream is = null;
            // Non-200 replies still have their error body read and parsed, so a JSON error body is
            // logged too.
            if (connection.getResponseCode() != 200) {
                is = connection.getErrorStream();
            } else {
                is = connection.getInputStream();
            }
            reader = new BufferedReader(new InputStreamReader(is));

            StringBuffer response = new StringBuffer("");
            String line = null;

            while ((line = reader.readLine()) != null) {
                response.append(new String(line.getBytes(), "utf-8"));
            }

            // The body must be one JSON object whose code field decides the outcome, e.g.
            // {"code":200,"status":"1"} posts StatusEvent(3, 1), which BillingManager turns into
            // subscribed.
            JSONObject jsonResult = new JSONObject(response.toString());

            com.pixplicity.sharp.LogUtil.i("pixdev", " postServer" + " jsonResult==" + jsonResult.toString());
            int code = jsonResult.getInt("code");
            if (code == 200) {
                String status = jsonResult.getString("status");
                // A non-numeric status makes parseInt throw, so that case ends in the type 5 event
                // instead.
                EventBus.getDefault().post(new StatusEvent(3, Integer.parseInt(status)));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            inProgress.set(false);
            try {
                if (null != connection) connection.disconnect();
                if (null != pw) pw.close();
                if (null != reader) reader.close();

            } catch (IOException e) {
            }

        }
        // Posted unless the server confirmed a status
        EventBus.getDefault().post(new StatusEvent(5));
    }

    /**
     * Returns null for a null or empty list or when any put throws; null entries are skipped, so
     * the array can be shorter than the input.
     */
    public JSONObject buildPurchaseJson(List<Purchase> purchases, String opt) {
        JSONObject jsonObject = new JSONObject();
        if (null == purchases || purchases.size() == 0) return null;
        try {
            jsonObject.put("aid", getAndroidId(context));
            jsonObject.put("gaid", getGaid());
            jsonObject.put("opt", opt);

            int size = purchases.size();
            JSONArray jsonArray = new JSONArray();
            Purchase purchase = null;
            for (int i = 0; i < size; i++) {
                purchase = purchases.get(i);
                if (null != purchase) {
                    JSONObject record = new JSONObject();
                    record.put("productId", purchase.b());
                    record.put("purchaseToken", purchase.d());
                    record.put("cc", buildPurchaseCode(purchase));
                    jsonArray.put(record);
                }
            }
            jsonObject.put("purchase", jsonArray);

            com.pixplicity.sharp.LogUtil.i("pixdev", "postServer" + " convertJsonObject" + " purchaseCount==" + jsonArray.length());
        } catch (Exception e) {
            return null;
        }
        return jsonObject;
    }

    /**
     * Mirrors buildPurchaseJson for history records, taking purchaseToken from c() instead of d().
     */
    public JSONObject buildRecordJson(List<PurchaseHistoryRecord> records, String opt) {
        JSONObject jsonObject = new JSONObject();
        if (null == records || records.size() == 0) return null;
        try {
            jsonObject.put("aid", getAndroidId(context));
            jsonObject.put("gaid", getGaid());
            jsonObject.put("opt", opt);

            int size = records.size();
            JSONArray jsonArray = new JSONArray();
            PurchaseHistoryRecord purchase = null;
            for (int i = 0; i < size; i++) {
                purchase = records.get(i);
                if (null != purchase) {
                    JSONObject record = new JSONObject();
                    record.put("productId", purchase.b());
                    record.put("purchaseToken", purchase.c());
                    record.put("cc", buildRecordCode(purchase));
                    jsonArray.put(record);
                }
            }
            jsonObject.put("purchase", jsonArray);

            com.pixplicity.sharp.LogUtil.i("pixdev", "postServer" + " convertJsonObject" + " purchaseCount==" + jsonArray.length());
        } catch (Exception e) {
            return null;
        }
        return jsonObject;
    }

    /**
     * Returns false without starting a thread for a null or empty list; true means only that a
     * background post was started.
     */
    public boolean reportPurchases(final List<Purchase> purchases, final String opt) {
        if (null == purchases || purchases.isEmpty()) return false;
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject jsonObject = buildPurchaseJson(purchases, opt);
                if (null != jsonObject) {
                    postToServer(jsonObject);
                }
            }
        }.start();
        return true;
    }

    /**
     * Same as reportPurchases for history records, with the operation fixed to "check".
     */
    public boolean checkPurchases(final List<PurchaseHistoryRecord> records) {
        if (null == records || records.isEmpty()) return false;
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject jsonObject = buildRecordJson(records, "check");
                if (null != jsonObject) {
                    postToServer(jsonObject);
                }
            }
        }.start();
        return true;
    }
}
