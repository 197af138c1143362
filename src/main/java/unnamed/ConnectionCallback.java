/*
 * The outcomes a connection attempt reports: success, user stop, key failure or timeout.
 */
package unnamed;

public interface ConnectionCallback {
   void onSuccess(int nextActivity, String privateKey, String jid, byte[] data);

   void onUserStop(int reason, int nextActivity, String jid, byte[] data);

   void onFail();

   void onTimeOut();
}
