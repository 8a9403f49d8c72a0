/*
 * Integration tests fetch JSP pages from a local server on the port given by the jetty.test.port
 * system property (18080 if unset) and check the returned HTML with substring and regex
 * assertions. The helper get, which uses read, fetches a page. The helper find pulls out one
 * captured value, and decrypt reverses the hex IV-plus-cipher-text form of the image settings.
 * Each assert helper checks one editor form: DHTML, applet or plain textarea. The tests choose the
 * form through the User-Agent header and the page, and some depend on requests coming in a set
 * order or overlapping in time.
 */
package synomex.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/* Requests pages that use the tag from the Jetty that mvn verify starts, and reads the HTML */
public class SynoMexIT{
	/**
	 * The tests expect the DHTML editor for IE, the applet for FIREFOX and a plain textarea for
	 * NETSCAPE4.
	 */
	static final String IE = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)";
	static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0";
	static final String NETSCAPE4 = "Mozilla/4.7 [en] (X11; U; Linux 2.2 i686)";
	/**
	 * The textarea content as it appears in the output, with its markup escaped once, so the
	 * "&amp;" of the source shows up as "&amp;amp;".
	 */
	static final String BODY = "&lt;p&gt;Hello &lt;b&gt;SynoMex&lt;/b&gt; &amp;amp; friends&lt;/p&gt;";
	/**
	 * The socket test parses this with Integer.parseInt, so the property must be numeric.
	 */
	static final String PORT = System.getProperty("jetty.test.port", "18080");

	/**
	 * Fails the test on any status other than 200 before reading, so callers only ever receive a
	 * successful page, decoded as UTF-8 by read.
	 */
	static String get(String page, String userAgent) throws Exception{
		HttpURLConnection c = (HttpURLConnection)new URL("http://localhost:" + PORT + "/" + page).openConnection();
		c.setRequestProperty("User-Agent", userAgent);
		assertEquals(200, c.getResponseCode());
		return read(c.getInputStream());
	}

	static String read(InputStream in) throws Exception{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until end of stream. For the raw socket, the result holds the status line and
		// headers as well as the body.
		for(int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Uses find rather than matches, so the regex may hit anywhere. The regex is the assertion
	 * message, and group 1 of the first hit is returned, so every regex passed in needs a capture
	 * group.
	 */
	static String find(String html, String regex){
		Matcher m = Pattern.compile(regex).matcher(html);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	/**
	 * Expects hex whose first 8 bytes are the CBC IV and whose remaining bytes are the cipher
	 * text, with the key being the SHA-256 digest of the key text. For example, 32 hex digits give
	 * 16 bytes: 8 of IV and one 8-byte block holding up to 7 bytes of padded plain text.
	 */
	static String decrypt(String hex, String key) throws Exception{
		byte[] b = new byte[hex.length() / 2];
		// Byte i comes from the hex digits at 2i and 2i+1. A lone trailing digit is dropped by the
		// division above.
		for(int i = 0; i < b.length; i++) b[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "Blowfish"),
			new IvParameterSpec(b, 0, 8));
		// Skips the IV bytes. A wrong key normally fails the padding check and throws, which fails
		// the test.
		return new String(c.doFinal(b, 8, b.length - 8), "UTF-8");
	}

	/**
	 * The patterns with backslash-escaped quotes match markup that the page writes inside
	 * JavaScript strings.
	 */
	static void assertDhtml(String html){
		assertTrue(html.contains("ae_imagedata[1] = \""));
		assertTrue(html.contains("quickformatNameArray[1][0] = \"Normal\";"));
		assertTrue(html.contains("synomex/dhtmled.js"));
		// matches needs the whole string, hence the (?s).* on both ends to cross newlines. The key
		// class allows digits, dots, E and minus, as in a printed number like 1.5E-4.
		assertTrue(html.matches("(?s).*synomex/editjs\\.jsp\\?uid=\\d+&key=[0-9.E-]+\".*"));
		assertTrue(html.contains("synomex/user.js"));
		assertTrue(html.contains("id=\\\"DHTMLSafe1\\\""));
		assertTrue(html.contains("FOR=\"DHTMLSafe1\" EVENT=\"onkeypress\">return ae_onkeypress(1);"));
		assertTrue(html.contains("name=\"normaltab1\""));
		assertTrue(html.contains("id=\"ae_tx_content1\" name=\"content\">\n" + BODY + "\n</textarea><script>ae_initialize(1);</script>"));
	}

	static void assertApplet(String html){
		assertTrue(html.contains("synomex/applet/applet.js"));
		assertTrue(html.contains("aeNames[1] = \"content\";"));
		assertTrue(html.contains("<applet archive=\\\"aeApplet.jar\\\""));
		assertTrue(html.contains("width=\\\"710\\\" height=\\\"300\\\""));
		assertTrue(html.contains("<param name=\\\"images\\\" value=\\\"true\\\">"));
		assertTrue(html.contains("<param name=\\\"showhtml\\\" value=\\\"true\\\">"));
		assertTrue(html.contains("<param name=\\\"toolbars\\\" value=\\\"quickformat,quickfontsize,|,cut"));
		assertTrue(html.contains("<param name=\\\"license\\\" value=\\\"APPLET_LICENSE_PLACEHOLDER\\\">"));
		assertTrue(html.contains("name=\"content\" id=\"ae_tx_content1\" style=\"position:absolute; visibility:hidden;\">\n" + BODY + "\n</textarea>"));
		assertTrue(html.contains("<script>txtLoad(1);</script>"));
		// Keeps the applet and DHTML forms from being emitted together.
		assertFalse(html.contains("DHTMLSafe"));
	}

	/**
	 * Takes the uid and key from the editjs.jsp link and requires that same pair inside the
	 * editjsMap={...} text. The \b and the following [,}] stop a match on a longer uid or key, and
	 * Pattern.quote keeps the dots in the key literal.
	 */
	static void assertEditjsKeyRegistered(String html){
		String uid = find(html, "editjs\\.jsp\\?uid=(\\d+)&");
		String key = find(html, "editjs\\.jsp\\?uid=\\d+&key=([0-9.E-]+)\"");
		assertTrue(html.matches("(?s).*editjsMap=\\{.*\\b" + uid + "=" + Pattern.quote(key) + "[,}].*"));
	}

	static void assertTextarea(String html){
		assertTrue(html.contains("/images/help.gif\" border=\"0\" align=\"absmiddle\"></a>"));
		assertTrue(html.contains("<textarea name=\"content\" COLS=\"100\" ROWS=\"18\">\n" + BODY + "\n</textarea>"));
		assertFalse(html.contains("DHTMLSafe") || html.contains("txtLoad"));
	}

	@Test
	public void dhtmlEditorForIE() throws Exception{
		assertDhtml(get("index.jsp", IE));
	}

	@Test
	public void appletEditorForOtherBrowsersAndForcedOnIE() throws Exception{
		assertApplet(get("index.jsp", FIREFOX));
		String forced = get("modes.jsp", IE);
		assertTrue(forced.contains("<object classid=\\\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\\\""));
		assertTrue(forced.contains("aeNames[1] = \"forced\";"));
		assertFalse(forced.contains("<applet"));
		//a request without a User-Agent
		Socket s = new Socket("localhost", Integer.parseInt(PORT));
		s.getOutputStream().write("GET /index.jsp HTTP/1.0\r\n\r\n".getBytes("US-ASCII"));
		String noAgent = read(s.getInputStream());
		s.close();
		// The server answers a HTTP/1.0 request with a HTTP/1.1 status line. The applet checks
		// then run on headers and body together.
		assertTrue(noAgent.startsWith("HTTP/1.1 200 "));
		assertApplet(noAgent);
	}

	@Test
	public void plainTextareaForOldBrowsersAndAppletOff() throws Exception{
		assertTextarea(get("index.jsp", NETSCAPE4));
		// On modes.jsp, a Firefox request gets a plain textarea for the "plain" field, whose
		// content is escaped twice.
		assertTrue(get("modes.jsp", FIREFOX).contains("<textarea name=\"plain\" COLS=\"100\" ROWS=\"18\">plain &amp;lt;b&amp;gt;</textarea>"));
	}

	@Test
	public void editorKindFollowsEachRequestOnAPooledHandler() throws Exception{
		assertDhtml(get("index.jsp", IE));
		assertTextarea(get("index.jsp", NETSCAPE4));
		assertApplet(get("index.jsp", FIREFOX));
		assertDhtml(get("index.jsp", IE));
	}

	@Test
	public void toolbarFromAttribute() throws Exception{
		String html = get("toolbar.jsp", IE);
		assertTrue(html.contains("id=\"oQuickFont1\""));
		assertTrue(html.contains("<option name=\"Verdana\" value=\"Verdana\">Verdana"));
		assertTrue(html.contains("id=\"oQuickFormat1\""));
		assertTrue(html.contains("id=\"oQuickFontSize1\""));
		assertTrue(html.contains("<option name=\"red\" value=\"red\">Red"));
		assertTrue(html.contains("<option name=\"blue\" value=\"blue\">blue"));
		assertTrue(html.contains("inc/images/space.gif\" class=\"spc\"><wbr><br><img alt=\"Insert Table\""));
		assertTrue(html.contains("name=\"ae_tdrop1\""));
		assertTrue(html.contains("cid=\"5000\""));
		assertFalse(html.contains("cid=\"5017\""));
		assertTrue(html.contains("onclick=\"ae_customExec('mybtn', 1)\""));
		assertTrue(html.contains("inc/images/custom/mybtn.gif"));
		//images turn off for a tag without imageurl and imagepath, and on again for the next
		String[] images = get("images.jsp", IE).split("ae_initialize\\(1\\)");
		assertFalse(images[0].contains("cid=\"5017\""));
		assertTrue(images[1].contains("cid=\"5017\""));
	}

	@Test
	public void requiredAttributesGetTheirMessage() throws Exception{
		String html = get("required.jsp", IE);
		assertTrue(html.contains("The Required Attribute name was not found in the tag input"));
		assertTrue(html.contains("The Required Attribute inc was not found in the tag input"));
		assertTrue(html.contains("The Required Attribute imagepath was not found in the tag input"));
		assertTrue(html.contains("The Required Attribute imageurl was not found in the tag input"));
		assertFalse(html.contains("ae_imagedata") || html.contains("DHTMLSafe"));
	}

	@Test
	public void imageSettingsAreEncryptedAndKeptInTheSession() throws Exception{
		String html = get("key.jsp", IE);
		// key.jsp encrypts under the literal text "secret". The session line shows the first three
		// of the four fields, keyed by the page's uid.
		assertEquals("false,/srv/images/,/images/,true", decrypt(find(html, "ae_imagedata\\[1\\] = \"(\\w+)\""), "secret"));
		String uid = find(html, "editjs\\.jsp\\?uid=(\\d+)&");
		assertTrue(html.contains("session " + uid + "=false,/srv/images/,/images/\n"));

		html = get("two.jsp", IE);
		// two.jsp prints its key as appkey=...;, and both editors decrypt under it to the same
		// settings.
		String appkey = find(html, "appkey=([^;]+);");
		assertEquals("true,/srv/images/,/images/,false", decrypt(find(html, "ae_imagedata\\[1\\] = \"(\\w+)\""), appkey));
		assertEquals("true,/srv/images/,/images/,false", decrypt(find(html, "ae_imagedata\\[2\\] = \"(\\w+)\""), appkey));
	}

	@Test
	public void severalEditorsOnOnePage() throws Exception{
		String html = get("two.jsp", IE);
		assertTrue(html.contains("name=\"first\">one</textarea><script>ae_initialize(1);"));
		assertTrue(html.contains("name=\"second\">two</textarea><script>ae_initialize(2);</script>"));
		assertTrue(html.contains("id=\\\"DHTMLSafe2\\\""));
		for(String once : new String[]{"var inc =", "inc/dhtmled.js", "editjs.jsp?", "inc/user.js", "<style"}){
			// Equal first and last indexes mean each piece is written at most once for the two
			// editors.
			assertEquals(once, html.indexOf(once), html.lastIndexOf(once));
		}
		assertEditjsKeyRegistered(html);
		//a request that comes while another is in the tag's body
		FutureTask<String> slow = new FutureTask<String>(() -> get("two.jsp?wait=1", IE));
		new Thread(slow).start();
		Thread.sleep(500);
		assertEditjsKeyRegistered(get("two.jsp", IE));
		assertEditjsKeyRegistered(slow.get());
	}
}
