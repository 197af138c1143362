/*
 * Mutable result record for an HTTP exchange; text fields start empty, never null.
 */
package unnamed;

public final class HttpStatus {
	public int statusCode;
	public String message;
	public String detail;
	public int errorCount;
	
	public HttpStatus() {
		message = "";
		detail = "";
	}
}
