/*
 * Sends a blocking form POST to one fixed url and lets Simple's Persister bind the XML answer into
 * the object the caller passes in. call builds the body from the ordered map, writes it, requires
 * status 200, reads the answer and disconnects on every path. Every failure leaves as a
 * ServiceException.
 */
package unnamed;

import com.talnenix.jallatec.rsi.exception.ServiceException;

import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP transport of the cam service: posts the parameters as a form and binds the XML answer.
 */
public class HttpTransport implements Transport {

    private static LogManager log = new LogManager("HttpClient2");

    private String url;

    public HttpTransport(String url) {
        this.url = url;
    }

    /**
     * Sends the request and fills response from the answer. Parameter values are sent as given
     * (callers URL-encode the ones that need it); a null value is sent empty.
     * @throws ServiceException the HTTP status on an answer other than 200, status 500 when the
     * service cannot be reached or the answer cannot be read
     */
    public <T> T call(T response, String requestName, LinkedHashMap<String, String> params) throws ServiceException {
        StringBuilder body = new StringBuilder();
        // Parameters go out in map insertion order, joined by "&". For example {a=1, b=null} gives
        // "a=1&b=". An empty map sends an empty body.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(param.getKey()).append('=').append(param.getValue() == null ? "" : param.getValue());
        }
        log.info(requestName, url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // The bytes are UTF-8, matching the charset declared in the Content-Type above.
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ServiceException(status, connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            try {
                // With strict false, read fills the given response object, ignores XML elements it
                // does not declare, and returns that same object.
                return new Persister().read(response, in, false);
            } finally {
                in.close();
            }
        } catch (ServiceException e) {
            // The ServiceException from the status check is rethrown unchanged, so the general
            // catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as an I/O error or an XML binding error, is wrapped together
            // with the request name.
            throw new ServiceException(requestName + " failed", e);
        } finally {
            // Runs on success and on every failure, so no connection is left open by this method.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
