/*
 * Each test starts a fresh RemoteSide and points RoomApi at its web API. The tests check which
 * SessionInfo fields RoomApi fills from each reply and what boolean each call returns. side.set
 * overrides reply keys with "key=value" and removes them with "-key", and the change lasts for the
 * rest of that test.
 */
package com;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.AppContext;
import stubs.remote.RemoteSide;

/** The web API calls against the stand-in's web API: what each reply stores, and when a call succeeds. */
class RoomApiTest {
	private RemoteSide side;
	private RoomApi api;
	private SessionInfo info;
	private String url;

	@BeforeEach
	void start() throws Exception {
		side = new RemoteSide(0, new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
		side.start();
		// The URL is built after start, from the port the side reports.
		url = "http://127.0.0.1:" + side.port() + "/";
		info = new SessionInfo();
		api = new RoomApi();
		// RoomApi writes the viewerinit and userwait replies into info.
		api.setUserInfo(info);
	}

	@AfterEach
	void stop() {
		side.stop();
	}

	boolean viewerInit() {
		return api.requestViewerInit(url + "viewerinit", "E1", "R1", "G1", "0", "0", "", "", "127.0.0.1",
				"127.0.0.1", "lo", "Linux", "pc", "");
	}

	@Test
	void viewerInitStoresTheReplyAndSucceedsOnlyOnTheSuccessCode() throws Exception {
		assertTrue(viewerInit());
		assertEquals("127.0.0.1", info.vhubIp);
		assertEquals(String.valueOf(side.port()), info.vhubPort);
		assertEquals("131071", info.configFunction);
		assertEquals("0", info.configOption);
		assertEquals(url + "connectok", info.connectOkUrl);
		assertEquals(url + "closesession", info.closeSessionUrl);
		assertEquals(url + "reconnect", info.reconnectUrl);
		assertEquals(url + "mailinfo", info.mailInfoUrl);
		// The request log of the side shows that the guid argument, G1, was sent.
		assertTrue(side.awaitLog("http viewerinit", 0, 1000).contains("guid=G1"));

		// With a non-success retcode the call fails, but the reply is still stored, so vhubPort
		// becomes "1".
		side.set("viewerinit.retcode=500 viewerinit.vhubport=1");
		assertFalse(viewerInit());
		assertEquals("1", info.vhubPort);
		// Unlike userwait, viewerinit also fails when retcode is missing altogether.
		side.set("-viewerinit.retcode");
		assertFalse(viewerInit());
	}

	@Test
	void viewerInitKeepsTheAddressesApartFromTheirTypeKeys() throws Exception {
		// Type keys sent next to the address keys must not overwrite the addresses themselves.
		side.set("viewerinit.authip=127.0.0.9 viewerinit.authiptype=4 viewerinit.vhubiptype=1");
		assertTrue(viewerInit());
		assertEquals("127.0.0.9", info.authIp);
		assertEquals("127.0.0.1", info.vhubIp);
	}

	@Test
	void userWaitTakesAConnectionNumberForSuccessWhenTheRetcodeIsMissing() throws Exception {
		assertTrue(api.callUserWait(url + "userwait", "E1", ""));
		assertEquals("R1001", info.roomId);
		assertEquals("G1001", info.roomGuid);
		side.set("userwait.retcode=300");
		assertFalse(api.callUserWait(url + "userwait", "E1", ""));
		side.set("-userwait.retcode");
		assertTrue(api.callUserWait(url + "userwait", "E1", ""));
		// With conn_no removed as well, and a fresh SessionInfo, nothing in the reply marks
		// success.
		side.set("-userwait.conn_no");
		api.setUserInfo(new SessionInfo());
		assertFalse(api.callUserWait(url + "userwait", "E1", ""));
		// A path the side does not serve makes the call fail.
		assertFalse(api.callUserWait(url + "nothing", "E1", ""));
	}

	@Test
	void mailInfoReadsUpperCaseKeysAndCloseSessionTheConnection() throws Exception {
		// These fields are set by hand here, in place of a viewerinit reply.
		info.mailInfoUrl = url + "mailinfo";
		info.closeSessionUrl = url + "closesession";
		info.roomId = "R1";
		info.encUrid = "E1";
		info.sessionGuid = "G1";
		side.set("closesession.conn_no=7 closesession.relay_url=http://127.0.0.1/relay");
		// The mail title and body land in the AppContext's SessionInfo, not in info.
		assertTrue(api.sendMailInfo("E1", "R1", "a@b", "en"));
		SessionInfo session = AppContext.getInstance().getSessionInfo();
		assertEquals("Remote session", session.mailTitle);
		assertEquals("The session of room R1001.", session.mailBody);
		api.closeSession();
		// closeSession stores its reply in the shared session and also in lastResponse.
		assertEquals("7", session.connNo);
		assertEquals("http://127.0.0.1/relay", session.relayUrl);
		assertEquals("7", AppContext.getInstance().lastResponse.get("conn_no"));
		assertTrue(api.sendReconnect(url + "gateconnect", "E1", "R1", "G1", "", "0", "2"));
		assertEquals("100", AppContext.getInstance().lastResponse.get("retcode"));
		// mailinfo reads the upper-case RETCODE key, so this override makes the call fail.
		side.set("mailinfo.RETCODE=500");
		assertFalse(api.sendMailInfo("E1", "R1", "a@b", "en"));
	}
}
