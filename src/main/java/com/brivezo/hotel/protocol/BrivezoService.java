/*
 * Sends one request to the server through Apache HttpClient and turns the JSON reply into a
 * BrivezoServiceResult. The constructors set the URL, the parameters, the method (GET by default)
 * and the reply charset (gbk unless setEncoding changes it). makeRequest first checks
 * connectivity. It then builds either a GET query string through encodeUrl or a form or multipart
 * POST body, adds device and location headers, and reads the reply through readEntity and
 * readStream. An offline device gets the bad-network result, while a non-2xx reply or any caught
 * exception gets null.
 */
package com.brivezo.hotel.protocol;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.NetworkConnectionException;
import com.brivezo.hotel.net.NetworkRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class BrivezoService implements IBrivezoServiceBase {

	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	private String mUrl;
	private Context mContext;
	private ServiceParameters mParam;

	private String fileType;
	private String keyFile;
	private File mFile;
	private String mMethod;
	private String encoding;

	/**
	 * Holds the last result built from a 2xx reply; it is assigned only on that path.
	 */
	private BrivezoServiceResult mResult;
	NetworkRequest mNetworkRequest;



	/**
	 * 执行请求
	 * 
	 * @return 请求结果, 网络不可用时为网络错误结果, 请求失败时为 null
	 */
	@Override
	public BrivezoServiceResult makeRequest()  {
		
		try {
			// Runs before any request is built, so an offline device gets a result with status 400
			// rather than a thrown exception or null.
			checkNetworkAvailable();
		} catch (NetworkConnectionException e) {
			return BrivezoServiceResult.makeBadNetworkResult();
		}
		
		// The method is compared without regard to case, so "get" also takes this branch. A method
		// that is neither GET nor POST skips both branches and returns null.
		if (mMethod.equalsIgnoreCase(METHOD_GET)) {
			// The "?" is appended even when the query is empty, so null parameters give a URL
			// ending in "?".
			String url = mUrl + "?" + encodeUrl(mParam);
			Log.i("service url: " + url);
			try {
				
				URL url1 = new URL(url);
				HttpClient httpClient = null;
				// Only the exact "http" scheme gets a plain client; any other scheme, such as
				// https, goes through getHttpsClient.
				if ("http".equalsIgnoreCase(url1.getProtocol())) {
					httpClient = new DefaultHttpClient();
				} else {
					httpClient = getHttpsClient(mContext);
				}
				
				
				HttpGet httpget = new HttpGet(url);
				// Because gzip is requested, readEntity must check the reply's Content-Encoding
				// before reading the body.
				httpget.addHeader("Accept-Encoding", "gzip");
				httpget.addHeader("mobile_id", BriveZoApp.DEVICE_ID);
				httpget.addHeader("mobile_model", Build.MODEL);
				httpget.addHeader("channel", BriveZoApp.CHANNEL_NAME);
				httpget.addHeader("version", BriveZoApp.getApplicationVersionName());

				// Location headers are sent only when both coordinates are non-null and non-empty;
				// if either one is missing, both are dropped.
				if (BriveZoApp.latitudeGcj != null && BriveZoApp.longitudeGcj != null &&  BriveZoApp.latitudeGcj.length() > 0 && BriveZoApp.longitudeGcj.length() > 0) {
					httpget.addHeader("latitude", BriveZoApp.latitudeGcj);
					httpget.addHeader("longitude", BriveZoApp.longitudeGcj);
				}
				

				HttpResponse response = httpClient.execute(httpget);
				int resCode = response.getStatusLine().getStatusCode();
				// Integer division accepts any 2xx code: 200/100 and 204/100 both give 2, while
				// 302/100 gives 3 and falls to the else branch.
				if (resCode / 100 == 2) {
					byte[] data = readEntity(response.getEntity());
					// The body is decoded with the configured charset, gbk by default, before JSON
					// parsing. A parse failure lands in the catch blocks, and the method returns
					// null.
					String json = new String(data, encoding);
					JSONObject resulObj = new JSONObject(json);
					mResult = BrivezoServiceResult.makeResult(resulObj);
					return mResult;
				} else {
					// A non-2xx body is only logged; control then falls through to return null.
					byte[] data = readEntity(response.getEntity());
					String json = new String(data, encoding);
					Log.d("service : " + mUrl + " , code: " + resCode + ", msg: " + json);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Every failure is printed and swallowed, so callers see null rather than an
				// exception.
				e.printStackTrace();
			}
		} else if (mMethod.equalsIgnoreCase(METHOD_POST)) {
			try {

				URL url1 = new URL(mUrl);
				HttpClient httpClient = null;
				if ("http".equalsIgnoreCase(url1.getProtocol())) {
					httpClient = new DefaultHttpClient();
				} else {
					httpClient = getHttpsClient(mContext);
				}

				HttpPost httpPost = new HttpPost(mUrl);
				httpPost.addHeader("Accept-Encoding", "gzip");
				httpPost.addHeader("mobile_id", BriveZoApp.DEVICE_ID);
				httpPost.addHeader("mobile_model", Build.MODEL);
				httpPost.addHeader("channel", BriveZoApp.CHANNEL_NAME);
				httpPost.addHeader("version", BriveZoApp.getApplicationVersionName());

				if (BriveZoApp.latitudeGcj != null && BriveZoApp.longitudeGcj != null &&  BriveZoApp.latitudeGcj.length() > 0 && BriveZoApp.longitudeGcj.length() > 0) {
					httpPost.addHeader("latitude", BriveZoApp.latitudeGcj);
					httpPost.addHeader("longitude", BriveZoApp.longitudeGcj);
				}

				// Without files, the parameters go as a UTF-8 form body. Any file switches the
				// whole request to multipart.
				if (mParam.fileSize() == 0) {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					for (int i = 0; i < mParam.size(); i++) {
						params.add(new BasicNameValuePair(mParam.getKey(i), mParam.getValue(i)));
					}
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					httpPost.setEntity(entity);
				} else {
					MultipartEntity mpe = new MultipartEntity();
					for ( int i = 0; i < mParam.size(); i++) {
						// In multipart, names and string values are URL-encoded with URLEncoder's
						// one-argument form, which uses the platform default charset.
						ContentBody cb = new StringBody((URLEncoder.encode( mParam.getValue(i) )));
						mpe.addPart(URLEncoder.encode(mParam.getKey(i)), cb);
					}
					for (int i = 0; i < mParam.fileSize(); i++) {
						ServiceParameters.BrivezoFile file = mParam.getFileValue(i);
						// Each file part carries the MIME type stored with that file in
						// ServiceParameters.
						ContentBody cbFile = new FileBody(file.file, file.mineType);
						mpe.addPart(URLEncoder.encode(URLEncoder.encode(mParam.getFileKey(i))), cbFile);
					}

					httpPost.setEntity(mpe);
				}

				HttpResponse response = httpClient.execute(httpPost);

				int resCode = response.getStatusLine().getStatusCode();
				if (resCode / 100 == 2) {
					byte[] data = readEntity(response.getEntity());
					String json = new String(data, encoding);
					JSONObject resulObj = new JSONObject(json);
					mResult = BrivezoServiceResult.makeResult(resulObj);	
					return mResult;
				} else {
					byte[] data = readEntity(response.getEntity());
					String json = new String(data, encoding);
					Log.i("service : " + mUrl + " , code: " + resCode + ", msg: " + json);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		// Reached on a non-2xx reply, on a caught exception, or on an unknown method.
		return null;
	}

	public BrivezoService(Context ctx, String url, ServiceParameters param) {
		mContext = ctx;
		mUrl = url;
		mParam = param;
		// GET and gbk are the defaults. The four-argument constructor overrides the method, and
		// setEncoding overrides the charset.
		mMethod = METHOD_GET;
		mNetworkRequest = new NetworkRequest(ctx);
		encoding = "gbk";
	}

	public BrivezoService(Context ctx, String url, ServiceParameters param, String method) {
		this(ctx, url, param);
		mMethod = method;
		encoding = "gbk";
	}

	/**
	 * 检测网络状态
	 */
	private void checkNetworkAvailable() throws NetworkConnectionException {
		// When offline, a toast is posted through runOnUiThread because Toast must be shown from
		// the UI thread. The toast appears only if the main activity instance exists, but the
		// exception is thrown either way.
		if (!NetworkRequest.isNetworkAvailable(mContext)) {
			if (ActivityMain.Instance != null) {
				ActivityMain.Instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ActivityMain.Instance,
								ActivityMain.Instance.getResources()
										.getText(R.string.network_unavaliable), Toast.LENGTH_SHORT).show();
					}
				});
			}
			throw new NetworkConnectionException();
		}
	}

	/**
	 * Joins both parameter lists into one query string, with the first flag placing "&" only
	 * between pairs across both loops. Example: encoded a=1 and b="x y" plus raw c="%2F" give
	 * "a=1&b=x+y&c=%2F". Null keys or values become empty strings, so a null key with value v
	 * gives "=v". Null parameters give an empty string.
	 */
	private String encodeUrl(ServiceParameters parameters) {
		if (null != parameters) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (int loc = 0; loc < parameters.size(); loc++) {
				if (first)
					first = false;
				else
					sb.append("&");
				String key = parameters.getKey(loc);
				String value = parameters.getValue(loc);
				if (null == key) key = "";
				if (null == value) value = "";
				sb.append(URLEncoder.encode(key) + "="
						+ URLEncoder.encode(value));
			}
			// values appended as given, without URL encoding
			for (int loc = 0; loc < parameters.notEncoderSize(); loc++) {
				if (first)
					first = false;
				else
					sb.append("&");
				String key = parameters.getNotEncoderKey(loc);
				String value = parameters.getNotEncoderValue(loc);
				if (null == key) key = "";
				if (null == value) value = "";
				// Keys are still encoded here; only the values are left raw, so callers must pass
				// values already in URL form.
				sb.append(URLEncoder.encode(key) + "=" + value);
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it, so callers must
	 * not reuse the stream afterwards.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();
		return bout.toByteArray();
	}


	/**
	 * Reads a reply's body, inflated when the server gzipped it, as the Accept-Encoding header
	 * allows.
	 */
	private static byte[] readEntity(HttpEntity entity) throws Exception {
		InputStream in = entity.getContent();
		Header contentEncoding = entity.getContentEncoding();
		// The header is compared without regard to case. A missing header means the body is read
		// as it is.
		if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
			in = new GZIPInputStream(in);
		}
		return readStream(in);
	}

	/**
	 * Builds an HTTP/1.1 client with a UTF-8 content charset and a thread-safe connection manager.
	 * The manager registers http on port 80 and https on port 443 with the default SSL socket
	 * factory. If any step throws, a default client is returned instead, so the result is never
	 * null.
	 */
	public static HttpClient getHttpsClient(Context context) {
		DefaultHttpClient client;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(ccm, params);


		} catch (Exception e) {
			client = new DefaultHttpClient();
		}

		return client;
	}

	/**
	 * Sets the charset used to decode every reply body. A name that String does not support makes
	 * decoding throw; makeRequest catches that and returns null.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
