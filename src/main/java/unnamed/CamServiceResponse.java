/*
 * Base Simple XML mapping for cam-service answers. Subclasses add their own elements and inherit
 * the result, status, code and message.
 */
package unnamed;

import org.simpleframework.xml.Element;

/**
 * Common part of every cam-service answer:
 * &lt;RESPONSE&gt;&lt;RES&gt;OK|ERROR&lt;/RES&gt;&lt;STATUS/&gt;&lt;CODE/&gt;&lt;MSG/&gt;...&lt;/RESPONSE&gt;
 */
public abstract class CamServiceResponse {

    @Element(name = "RES", required = false)
    private String result;

    /**
     * When STATUS is absent this stays "" rather than null.
     */
    @Element(name = "STATUS", required = false)
    private String status = "";

    @Element(name = "CODE", required = false)
    private int code;

    @Element(name = "MSG", required = false)
    private String message;

    public boolean isSuccess() {
        // A missing RES leaves result null, which reads as failure; the match ignores case.
        return "OK".equalsIgnoreCase(result);
    }

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
