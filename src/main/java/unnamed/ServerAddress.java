/*
 * Pairs a host name with a port; toString renders them as host:port.
 */
package unnamed;

public final class ServerAddress
{
   
   public String host = "";
   public int port = 0;
   
   
   
   @Override
   public final String toString() {
      return this.host + ":" + this.port;
   }
   
}
