/*
 * Performs blocking HTTP or HTTPS requests and returns the response body as text, or an XML ERROR
 * element when the status is not 200 or an exception occurs. The seven-argument DownloadHtml does
 * the work; the shorter overloads fill in defaults. On a 401 sent without credentials it parses
 * the WWW-Authenticate header into static fields for Basic or Digest, records the method and URI,
 * and calls itself once with authentication on. These challenge fields are shared by all calls, so
 * each authenticated request uses whatever challenge was parsed last.
 */
package com.fenvanix.jallatec;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.impl.auth.DigestScheme;

@SuppressLint("DefaultLocale")
public class CHttpUtil {

  /**
   * A 16-byte MD5 digest is 32 hex digits; EncodeMD5 left-pads to this width.
   */
  private static final int MD5_HEX_LEN = 32;

  /**
   * GET with param appended to the URL, a 15-second connect timeout and no credentials.
   */
  static public String DownloadHtml(String address, String param) {
    return DownloadHtml(address, param, false, false);
  }

  /**
   * When bPost is true and param is not null, param is sent as the body instead.
   */
  static public String DownloadHtml(String address, String param, boolean bPost) {
    return DownloadHtml(address, param, bPost, false);
  }

  /**
   * shortTimeout cuts the connect timeout to 5 seconds.
   */
  static public String DownloadHtml(String address, String param, boolean bPost, boolean shortTimeout) {
    return DownloadHtml(address, param, bPost, shortTimeout, false, null, null);
  }

  /**
   * Set by readResponseFrom and -1 until a 401 has been seen; any value other than 1 is handled as
   * Digest.
   */
  private static int m_auth_type = -1; // 1: Basic, 2::Digest
  /**
   * Realm, nonce and qop come from the last Digest challenge parsed.
   */
  private static String m_realm = "";
  private static String m_nonce = "";
  private static String m_qop = "";

  /**
   * m_method and m_uri feed the Digest A2 string and the uri field of the header.
   */
  private static String m_url = "";
  private static String m_method = "GET";
  private static String m_uri = "";

  /**
   * Returns the body with each line ending in a newline on 200, and otherwise an XML declaration
   * followed by an ERROR element.
   */
  static public String DownloadHtml(String address, String param, boolean bPost, boolean shortTimeout, boolean with_auth, String username, String password) {
    String ret = "";
    StringBuilder str = new StringBuilder();
    HttpURLConnection conn = null;

    try {
      String tmp = address;

      // This system property affects every later connection in the process, not only this one.
      System.setProperty("http.keepAlive", "false");
      URL url;
      if (param == null || !bPost) {
        if (param != null) {
          if (param.equals("PostRecordingSec")) {
            tmp = address + "/" + param;
          } else {
            tmp = address + "?" + param;
          }
        } else {
          tmp = address;
        }
      }

      url = new URL(tmp);

      // For HTTPS the default socket factory is reinstalled on every call, and the verifier below
      // defers to the platform default.
      if (url.getProtocol().toLowerCase().equals("https")) {
        trustAllHosts();
        HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
        conn = httpsConn;
        httpsConn.setHostnameVerifier(DO_NOT_VERIFY);
      } else {
        conn = (HttpURLConnection) url.openConnection();
      }

      if (conn != null) {
        // Only the connect timeout is set; reads keep the connection's default timeout.
        if (shortTimeout) {
          conn.setConnectTimeout(5000);
        } else {
          conn.setConnectTimeout(15000);
        }

        conn.setUseCaches(false);

        // The body is encoded with the platform default charset.
        if (param != null && bPost) {
          conn.setDoOutput(true);
          OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
          wr.write(param);
          wr.flush();
        } else {
          conn.setDoOutput(false);
          conn.setRequestMethod("GET");
        }

        if (with_auth) {
          // Set Basic/Digest Authentication
          {
            String authString = username + ":" + password;

            String credentials = null;
            // Basic sends user:password in base64 without line breaks.
            if (m_auth_type == 1) { // Basic
              credentials = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
              conn.setRequestProperty("Authorization", "Basic " + credentials);
            } else { // Digest
              // nc is always 00000001, and a new cnonce is created for each request.
              String nc = "00000001";
              String cnonce = DigestScheme.createCnonce();

              // HA1 = MD5(username:realm:password).
              String HA1 = EncodeMD5("MD5", username + ":" + m_realm + ":" + password);

              if ("MD5".equals("md5-sess")) {
                String A1 = HA1 + ":" + m_nonce + ":" + cnonce;
                HA1 = EncodeMD5("MD5", A1);
              }

              // HA2 = MD5(method:uri); for auth-int a trailing colon with nothing after it is
              // added.
              String A2 = m_method + ":" + m_uri;
              if (m_qop.equals("auth-int")) {
                A2 = A2 + ":" + "";
              }
              String HA2 = EncodeMD5("MD5", A2);

              String response = "";
              // With a qop the response is MD5(HA1:nonce:nc:cnonce:qop:HA2), and without one
              // MD5(HA1:nonce:HA2).
              if (m_qop.length() > 0) {
                response = HA1 + ":" + m_nonce + ":" + nc + ":" + cnonce + ":" + m_qop + ":" + HA2;
              } else {
                response = HA1 + ":" + m_nonce + ":" + HA2;
              }

              String hashed = EncodeMD5("MD5", response);

              credentials = "Digest username=\"" + username + "\", realm=\"" + m_realm + "\", qop=\"" + m_qop + "\", Algorithm=\"MD5\", uri=\"" + m_uri + "\", nonce=\"" + m_nonce + "\", nc=" + nc + ", cnonce=\"" + cnonce + "\", response=\"" + hashed + "\"";
              conn.setRequestProperty("Authorization", credentials);
            }

          }
        }

        // getResponseCode sends the request if needed and blocks until the status line arrives.
        int nResponse = conn.getResponseCode();
        if (nResponse == HttpURLConnection.HTTP_OK) {
          // Example: "text/xml; charset=UTF-8" splits into "text/xml" and "charset=UTF-8", giving
          // UTF-8; a later charset field wins, and with none the platform default decodes the
          // body.
          String contentType = conn.getContentType();
          String charSet = "";
          if (contentType != null) {
            String[] fields = contentType.split(";");

            for (String field : fields) {
              field = field.trim();
              if (field.toLowerCase().startsWith("charset=")) {
                charSet = field.substring("charset=".length());
              }
            }
          }

          BufferedReader reader;
          if (charSet.equals("")) {
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
          } else {
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charSet));
          }
          String line = null;

          // readLine strips line terminators, so each line, including the last, gets a newline
          // appended.
          while ((line = reader.readLine()) != null) {
            str.append(line + "\n");
          }

          reader.close();
        } else {
          String returnString = "";

          // A 401 after credentials were sent becomes error 22; without credentials the request is
          // retried once with with_auth true, and that retry cannot recurse again.
          if (nResponse == 401) {
            if (with_auth) {
              returnString = "<ERROR idError=\"22\" dsError=\"\" />";
              str.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + returnString);
            } else {
              // A missing header leaves the earlier challenge fields as they were.
              String auth_string = conn.getHeaderField("WWW-Authenticate");
              readResponseFrom(auth_string);

              m_method = conn.getRequestMethod();
              m_uri = conn.getURL().getFile();
              m_url = tmp;

              ret = DownloadHtml(address, param, bPost, shortTimeout, true, username, password);
              return ret;
            }

          } else if (nResponse == HttpURLConnection.HTTP_BAD_REQUEST || nResponse == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
            returnString = "<ERROR idError=\"22\" dsError=\"Network Failed\" />";
            str.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + returnString);
          } else {

            // Codes not listed, such as 500, reach default with an empty returnString, so only the
            // XML declaration is returned.
            switch (nResponse) {
              case HttpURLConnection.HTTP_UNAVAILABLE:
              case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
              case HttpURLConnection.HTTP_VERSION:
                returnString = "<ERROR idError=\"22\" dsError=\"Network Failed\" />";
                break;
              case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
              case HttpURLConnection.HTTP_FORBIDDEN:
              case HttpURLConnection.HTTP_NOT_FOUND:
              case HttpURLConnection.HTTP_BAD_METHOD:
              case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
              case HttpURLConnection.HTTP_PROXY_AUTH:
              case HttpURLConnection.HTTP_CONFLICT:
              case HttpURLConnection.HTTP_GONE:
              case HttpURLConnection.HTTP_LENGTH_REQUIRED:
              case HttpURLConnection.HTTP_PRECON_FAILED:
              case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
              case HttpURLConnection.HTTP_REQ_TOO_LONG:
              case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                returnString = "<ERROR idError=\"22\" dsError=\"Network Failed\" />";
                break;
              case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                returnString = "<ERROR idError=\"21\" dsError=\"Client Timeout\" />";
                break;
              case HttpURLConnection.HTTP_MULT_CHOICE:
              case HttpURLConnection.HTTP_MOVED_PERM:
              case HttpURLConnection.HTTP_MOVED_TEMP:
              case HttpURLConnection.HTTP_SEE_OTHER:
              case HttpURLConnection.HTTP_USE_PROXY:
              case HttpURLConnection.HTTP_NOT_MODIFIED:
                returnString = "<ERROR idError=\"22\" dsError=\"Network Failed\" />";
                break;
              case HttpURLConnection.HTTP_PARTIAL:
              case HttpURLConnection.HTTP_RESET:
              case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
              case HttpURLConnection.HTTP_NO_CONTENT:
                returnString = "<ERROR idError=\"22\" dsError=\"Network Failed\" />";
                break;
              default:
                break;
            }

            str.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + returnString);
          }
        }
      }
      // For 200 this is the body, and for handled error codes the declaration plus the ERROR
      // element.
      ret = str.toString();
    } catch (Exception e) {
      e.printStackTrace();
      // Any exception, such as a malformed URL or a connect timeout, becomes error 21 carrying the
      // exception message.
      String errorString = "<ERROR idError=\"21\" dsError=\"" + e.getMessage() + "\" />";
      ret = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>" + errorString;
    } finally {
      // disconnect runs on every path, including the early return after the authenticated retry.
      if (conn != null) {
        conn.disconnect();
      }
    }

    return ret;
  }

  /**
   * A header without the word Digest is taken as Basic and leaves realm, nonce and qop from
   * earlier challenges unchanged.
   */
  private static void readResponseFrom(String response) {
    if (response == null) {
      return;
    }

    StringBuilder builder = new StringBuilder();
    builder.append(response);
    String tmp = builder.toString();

    final String str_header = "Digest";
    if (tmp.contains(str_header) == false) {
      m_auth_type = 1; // Basic
      return;
    } else {
      m_auth_type = 2; // Digest
    }

    int n1 = 0;
    int n2 = 0;

    String realmKey = "realm=";
    // Example: for Digest realm="box", nonce="n1", n1 moves to the opening quote and n2 to the
    // next comma, and substring(n1 + 1, n2 - 1) strips both quotes to give box.
    n1 = tmp.indexOf(realmKey); // Search for string
    if (n1 != -1) {
      n1 += realmKey.length();
      n2 = tmp.indexOf(",", n1 + 1);
      if (n2 == -1) {
        n2 = tmp.length();
      }
      m_realm = tmp.substring(n1 + 1, n2 - 1);
    }

    String nonceKey = "nonce=";
    n1 = tmp.indexOf(nonceKey); // Search for string
    if (n1 != -1) {
      n1 += nonceKey.length();
      n2 = tmp.indexOf(",", n1 + 1);
      // For the last parameter, with no comma after it, the end of the string stands in for the
      // comma, and n2 - 1 still drops the closing quote.
      if (n2 == -1) {
        n2 = tmp.length();
      }
      m_nonce = tmp.substring(n1 + 1, n2 - 1);
    }

    String qopKey = "qop=";
    n1 = tmp.indexOf(qopKey); // Search for string
    // Example: qop="auth,auth-int" takes the text between the quotes, splits it on commas and
    // prefers auth whenever it is listed, otherwise the first option.
    if (n1 != -1) {
      n1 += qopKey.length();
      n2 = tmp.indexOf("\"", n1 + 1);
      String[] qops = tmp.substring(n1 + 1, n2).split(",");
      m_qop = qops[0].trim();
      for (String q : qops) {
        if (q.trim().equals("auth")) {
          m_qop = "auth";
        }
      }
    }
  }

  /**
   * BigInteger's hex form drops leading zeros, so the result is left-padded to 32 digits; a
   * 30-digit value gets two zeros. It returns an empty string if the algorithm is unavailable.
   */
  private static String EncodeMD5(String algorithm, String s) {
    String s2 = "";
    try {
      MessageDigest digest = MessageDigest.getInstance(algorithm);
      digest.update(s.getBytes(), 0, s.length());

      BigInteger tt = new BigInteger(1, digest.digest());
      s2 = tt.toString(16);

      if (s2.length() < MD5_HEX_LEN) {
        for (int i = 0, missing = MD5_HEX_LEN - s2.length(); i < missing; i++) {
          s2 = "0" + s2;
        }
      }
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }

    return s2;
  }

  /**
   * Each call builds a new TLS context and makes it the default for every later
   * HttpsURLConnection; if that fails, the error is printed and the previous factory stays.
   */
  static private void trustAllHosts() {
    // Install a socket factory that uses the platform's default trust managers
    try {
      SSLContext sc = SSLContext.getInstance("TLS");
      sc.init(null, null, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Delegates to the platform default verifier, so hostnames are checked the same way as without
   * it.
   */
  final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
    public boolean verify(String hostname, SSLSession session) {
      return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
  };

}
