/*
 * Runs one STUN discovery against the address set by setServerAddress, on the standard port 3478,
 * and returns the client's DiscoveryInfo. Until setServerAddress is called, the host is empty.
 */
package unnamed;

import com.priveria.shc.stun.DiscoveryInfo;
import com.priveria.shc.stun.StunClient;

public final class StunDiscovery
{
   
   private static String serverAddress = "";
   
   
   
   public static void setServerAddress(final String serverAddress) {
      StunDiscovery.serverAddress = serverAddress;
   }
   
   
   public static final DiscoveryInfo discover() {
      int ti;
      
      final ServerAddress[] servers = {new ServerAddress()};
      
      servers[0].host = StunDiscovery.serverAddress;
      servers[0].port = 3478;
      
      DiscoveryInfo info = null;
      
      // only one pass
      for (ti = 0; ti <= 0; ++ti)
         {
            final StunClient stunClient = new StunClient(servers[0].host, servers[0].port);
            stunClient.verbose = false;
            info = stunClient.discover();
         }
      
      // The caller is always held about one second after discovery; an interrupt cuts the wait
      // short and is swallowed.
      try { Thread.sleep(1000); }
      catch (final InterruptedException ignore) { }
      
      return info;
   }
   
}
