/*
 * Builds a new Apache HttpClient on every call, with one-minute connect and read timeouts. It uses
 * a thread-safe connection manager that serves http on port 80 and https on port 443. A redirect
 * handler follows 301 and 302 responses for any method. The parameters are built first because
 * both the connection manager and the client take them.
 */
package mc.bluewave.cmap.tools;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class CMAP_HttpClient {

	/**
	 * The timeouts are in milliseconds, so 60000 is one minute.
	 */
	private static final int CONNECTION_TIMEOUT = 60000;
	private static final int SOCKET_TIMEOUT = 60000;
	/**
	 * This value is both the total pool size and the per-route limit, so a single host can use all
	 * 30 connections.
	 */
	private static final int CONNECTION_MAX = 30;

	public static DefaultHttpClient _Get() {

		DefaultHttpClient mHttpClient;

		HttpParams httpParameters = _GetParameters();

		try {

			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
			mHttpClient = new DefaultHttpClient(ccm, httpParameters);

		} catch (Exception e) {

			// The fallback client keeps the same timeouts and parameters but uses the default
			// scheme registry and connection manager.
			mHttpClient = new DefaultHttpClient(httpParameters);
		}

		if (mHttpClient != null) {

			mHttpClient.setRedirectHandler(new DefaultRedirectHandler() {

				@Override
				public boolean isRedirectRequested(HttpResponse response,
						HttpContext context) {

					boolean isRedirect = super.isRedirectRequested(response,
							context);

					// The base handler follows 301 and 302 only for GET and HEAD. This branch also
					// follows them for other methods, such as POST.
					if (!isRedirect) {

						int responseCode = response.getStatusLine()
								.getStatusCode();

						if (responseCode == HttpStatus.SC_MOVED_PERMANENTLY || responseCode == HttpStatus.SC_MOVED_TEMPORARILY) {

							Log.e("[Session Redirect]", "Redirect");

							return true;
						}
					}

					return isRedirect;
				}
			});
		}

		return mHttpClient;
	}

	private static HttpParams _GetParameters() {

		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(mHttpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(mHttpParams, SOCKET_TIMEOUT);
		mHttpParams.setParameter("http.conn-manager.max-total",
				CONNECTION_MAX);
		mHttpParams.setParameter(
				"http.conn-manager.max-per-route",
				new ConnPerRouteBean(CONNECTION_MAX));
		// The client sends an Expect: 100-continue header and waits for the server's go-ahead
		// before sending a request body.
		mHttpParams.setParameter("http.protocol.expect-continue", true);
		HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(mHttpParams, "UTF-8");

		return mHttpParams;

	}

}
