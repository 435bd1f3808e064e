/*
 * Runs NetworkUtils.goNetWork under Robolectric against the local TestServer and checks which
 * callbacks fire for each kind of reply. A reply with a Count element reaches onSuccess. A missing
 * page or a closed port gives NETWORK_ERROR. A 200 reply whose body is not XML gives DATA_NULL.
 * Each test starts TestServer first, then compares the sequence that ask records.
 */
package com.miraria.mobiletool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.androidquery.util.XmlDom;
import com.ixrinix.CommonConfig;
import com.ixrinix.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
	/** The callbacks of one request, in order: start, then success:<Count> or the failure kind, then stop. */
	private List<String> ask(String url) throws Exception {
		final List<String> calls = new ArrayList<String>();
		Application app = RuntimeEnvironment.getApplication();
		NetworkUtils.goNetWork(app, url, null, XmlDom.class, true, false, new NetworkUtils.NetworkResult<XmlDom>() {
			public void onStart(String u) { calls.add("start"); }
			public void onStop(String u) { calls.add("stop"); }
			public void onSuccess(XmlDom data, String u) { calls.add("success:" + data.text("Count")); }
			public void onFail(NetworkUtils.NetworkFialEnum e, String message, String u) { calls.add(e.name()); }
		});
		// onStop is the last callback, so waiting for it means the list holds the whole sequence
		// before it is returned.
		TestServer.waitFor(() -> calls.contains("stop"));
		return calls;
	}

	@Test
	public void replyReachesOnSuccess() throws Exception {
		TestServer.start();
		List<String> calls = ask(CommonConfig.sURLGetUserCount);
		assertEquals(3, calls.size());
		assertTrue(calls.get(1).matches("success:[1-9][0-9]*"));
	}

	@Test
	public void noServerOrServerErrorIsNetworkError() throws Exception {
		String root = TestServer.start();
		assertEquals("[start, NETWORK_ERROR, stop]", ask(root + "tools/missing/page.aspx").toString());
		// Nothing listens on localhost port 1, so the connection itself fails, and no page is
		// served.
		assertEquals("[start, NETWORK_ERROR, stop]", ask("http://localhost:1/tools/GetUserCount.aspx").toString());
	}

	@Test
	public void replyWithoutDataIsDataNull() throws Exception {
		String root = TestServer.start();
		// 200, but the body is no XML document
		assertEquals("[start, DATA_NULL, stop]", ask(root + "resource/download/ixrinix.apk").toString());
	}
}
