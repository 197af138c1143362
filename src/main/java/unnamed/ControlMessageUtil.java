/*
 * Builds the request text for a ControlRequest and parses reply text into an XmppControlResponse.
 * A request is written as name=value& (or name& when there is no value), followed by the request's
 * params, with seq, id and pw appended to them. A reply is read only up to its first slash, as
 * &-separated name=value pairs. The first pair gives the command and its result code, and the
 * later pairs become params.
 */
package unnamed;

import com.priveria.shc.xmpp.XmppControlResponse;
import com.priveria.shc.xmpp.XmppControlService;

public final class ControlMessageUtil {
	
	public static String buildRequestString(ControlRequest request, Integer sequenceNumber, String password){
		// Returns null without building anything when the request is missing, the sequence number
		// is not positive, or the password is empty.
		if (request == null || sequenceNumber <= 0 || password.length() < 1) return null;
		StringBuilder stringBuilder = new StringBuilder();
		if (request.value != null) {
			stringBuilder.append(String.format("%s=%s&", request.name, request.value));
		} else {
			stringBuilder.append(String.format("%s&", request.name));
		}
		
		RequestParams params = request.params;
		// seq, id and pw go into the request's own params object, not a copy, so they stay on the
		// request after this returns.
		params.addParam("seq", String.valueOf(sequenceNumber));
		params.addParam("id", "admin");
		params.addParam("pw", password);
		stringBuilder.append(params.toString());
		return stringBuilder.toString();
	}
	
	public static XmppControlResponse parseResponse(String responseString) {
		String[] strArray;
		String[] strArray2;
		XmppControlResponse controlResponse = new XmppControlResponse();
		// Only the text before the first slash is parsed: "cmd=0&seq=7/rest" keeps "cmd=0&seq=7".
		String tempStr = responseString.split("/")[0];
		
		int i = 0;
		strArray = tempStr.split("&");
		int j = strArray.length;
		while(i < j) {
			
			tempStr = strArray[i];
			String commandName = null;
			String errorNumber = null;
			
			strArray2 = tempStr.split("=");
			
			// Pairs that don't split into exactly two parts, such as "flag" or "a=b=c", are
			// skipped. The index still advances, so when the first pair is skipped no command is
			// set.
			if (strArray2.length == 2) {
				switch (i) {
					// the first pair carries the command name and its result
					case 0:
						commandName = strArray2[0];
						errorNumber = strArray2[1];
						XmppControlResponse.XmppControlErrorNumber errorNum = ControlMessageUtil.parseErrorNumber(errorNumber);
						controlResponse.command = commandName;
						controlResponse.errorNumber = errorNum;
						break;
					default:
						String paramName = strArray2[0];
						String paramValue = strArray2[1];
				
						if (paramName.length() > 0 && paramValue != null) {
							controlResponse.params.addParam(paramName, paramValue);
							// The name is lowercased before it is compared with the sequence key;
							// a value that is not a number leaves sequenceNumber null.
							if(paramName.toLowerCase().equals(XmppControlService.ParameterKey.XMPP_STREAM_CONNECTION_SEQUENCE.mParameterKey)) {
								try {
									controlResponse.sequenceNumber = Integer.parseInt(paramValue);
								} catch (NumberFormatException numberFormatException) {
									controlResponse.sequenceNumber = null;
									break;
								}
							}
						}
						break;
				}
			}
			i++;
		}
		return controlResponse;
	}
	
	private static XmppControlResponse.XmppControlErrorNumber parseErrorNumber(String errorNumber) {
		XmppControlResponse.XmppControlErrorNumber controlErrorNumber;
		int number = 0;

		String errString = errorNumber.toLowerCase();

		// Matching ignores case: "TRUE" maps to no error, "false" or an empty string to
		// unexpected, a number such as "3" goes through fromNumber, and any other text maps to
		// unexpected.
		if (errString.equals("true")) {
			controlErrorNumber = XmppControlResponse.XmppControlErrorNumber.XmppControlErrorNone;
		} else if (errString.equals("false")) {
			controlErrorNumber = XmppControlResponse.XmppControlErrorNumber.XmppControlErrorUnexpected;
		} else if (errString.length() == 0) {
			controlErrorNumber = XmppControlResponse.XmppControlErrorNumber.XmppControlErrorUnexpected;
		} else {
			try {
				number = Integer.parseInt(errorNumber);
				controlErrorNumber = XmppControlResponse.XmppControlErrorNumber.fromNumber(number);
			} catch (NumberFormatException e) {
				controlErrorNumber = XmppControlResponse.XmppControlErrorNumber.XmppControlErrorUnexpected;
				return controlErrorNumber;
			}
		}
		return controlErrorNumber;
	}
}
