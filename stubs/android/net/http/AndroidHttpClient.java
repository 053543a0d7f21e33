package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stand-in for the Android host's AndroidHttpClient, which android-all 15 no longer holds: it hands
 * each request on to Apache's client.
 */
public final class AndroidHttpClient {
	private final DefaultHttpClient client = new DefaultHttpClient();

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient c = new AndroidHttpClient();
		HttpProtocolParams.setUserAgent(c.client.getParams(), userAgent);
		return c;
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
