/*
 * Works out the host's NAT or firewall situation by running the standard STUN binding tests over
 * UDP and filling a DiscoveryInfo. discover() runs the tests in a fixed order, and each test sends
 * its request through sendBindingRequest. That method retries with growing waits and records the
 * local address and port of the socket it used. The first run of test 1 stores the mapped and
 * changed addresses in fields that later stages read, so that run must succeed before the rest can
 * work. A stage that returns false ends the chain, and discover() returns whatever DiscoveryInfo
 * holds at that point.
 */
package com.priveria.shc.stun;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

import unnamed.NetworkUtils;

public class StunClient
{
  private String serverHost = "";
  /**
   * 3478 is the well-known STUN port; the no-argument constructor keeps it together with an empty
   * host.
   */
  private int serverPort = 3478;
  public boolean verbose = false;
  protected static boolean secure;
  public static SSLSocket sslSocket;
  /**
   * Set by sendBindingRequest only after a reply arrives; the first run of test 1 compares this
   * address and port with the mapped address to decide whether the node is natted.
   */
  private InetAddress localAddress = null;
  private int localPort = 0;
  /**
   * Set only by the first run of test 1; the second run sends to changedAddress and compares its
   * own mapped IP with mappedAddress.
   */
  private MessageAttribute mappedAddress = null;
  private MessageAttribute changedAddress = null;
  private DoneBindingTest bindingTest = DoneBindingTest.NO_TEST;

  public StunClient() {
  }

  public StunClient(String host, int port)
  {
    this.serverHost = host;
    this.serverPort = port;
  }

  /**
   * Runs test 1 on the primary server, then test 2, then test 1 again on the changed address, then
   * test 3. A stage returns false once it has settled the scenario or failed, and that stops the
   * chain. Test 3 asks the primary server to answer from its other port: a timeout means a
   * port-restricted NAT and a reply means a restricted cone NAT.
   */
  public final DiscoveryInfo discover() {
    DiscoveryInfo info = new DiscoveryInfo();
    // Test 3 can only be reached with natted true: test 2 returns true only when it times out
    // while natted, and for a node that is not natted it always ends the chain.
    if (runBindingTest1(info, true) && ((runBindingTest2(info)) && (runBindingTest1(info, false)))) {
      MessageHeader header = new MessageHeader(MessageHeader.HeaderType.BINDING_REQUEST);
      header.generateTransactionId();
      // CHANGE-REQUEST with the change-port flag (0x02) alone
      header.addMessageAttribute(new MessageAttribute(0x0003, new byte[] { 0, 0, 0, 2 }));
      this.bindingTest = DoneBindingTest.TEST3;
      MessageHeader _header = null;
      try {
        // Sent to the primary server rather than the changed address, so only the source port of
        // any reply differs from test 1.
        byte[] response = sendBindingRequest(header, this.serverHost, this.serverPort);
        _header = MessageHeader.parseHeader(response);
      } catch (SocketTimeoutException e) {
        if (info.natted) {
          if (this.verbose) System.out.println("Node is behind a port restricted NAT.");
          info.connectionScenario = DiscoveryInfo.ConnectionScenario.RESTRICTED_PORT_NAT;
        }
        return info;
      } catch (IOException e) {
        if (this.verbose) Logger.getLogger(StunClient.class.getName()).log(Level.SEVERE, null, e);
        // An I/O failure returns with no scenario set, while the public and local endpoint from
        // test 1 are kept.
        return info;
      }
      MessageAttribute _attribute = _header.getMessageAttribute(MessageAttribute.MessageAttributeType.ERROR_CODE);
      if (_attribute != null) {
        if (this.verbose) System.out.println("Got an error code from the STUN server");
        info.setErrorCode(_attribute); } else {
        if (!(info.natted)) return info;
        info.connectionScenario = DiscoveryInfo.ConnectionScenario.RESTRICTED_CORNE_NAT;
        if (this.verbose) System.out.println("Node is behind a restricted cone NAT.");
      }
    }

    return info;
  }

  /**
   * The plain binding request, sent without CHANGE-REQUEST. The first run targets the configured
   * server and records the mapped and changed addresses, the public and local endpoint and the
   * natted flag. The second run targets the changed address and only checks whether the mapped IP
   * stayed the same. Returns true when the chain should continue.
   */
  private boolean runBindingTest1(DiscoveryInfo info, boolean firstRun) {
    MessageHeader _header = new MessageHeader(MessageHeader.HeaderType.BINDING_REQUEST);
    _header.generateTransactionId();

    String host = this.serverHost;
    int port = this.serverPort;
    if (!(firstRun)) {
      // Relies on changedAddress being non-null, which holds because the first run returns true
      // only after the null check on the stored attributes.
      host = this.changedAddress.getAddress().getHostAddress();
      port = this.changedAddress.getPort();
    }

    if (firstRun)
      this.bindingTest = DoneBindingTest.TEST1_FIRST_RUN;
    else {
      this.bindingTest = DoneBindingTest.TEST1_SECOND_RUN;
    }
    try
    {
      byte[] response = sendBindingRequest(_header, host, port);
      _header = MessageHeader.parseHeader(response);
    } catch (SocketTimeoutException e) {
      // With no reply at all to the first request, UDP is taken as blocked; a timeout on the
      // second run just ends the chain without a scenario.
      if (firstRun) {
        if (this.verbose)
          System.out.println("Node is not capable of UDP communication.");
        info.connectionScenario = DiscoveryInfo.ConnectionScenario.UDP_BLOCKED;
      } else if (this.verbose) {
        Logger.getLogger(StunClient.class.getName()).log(Level.SEVERE, null, e);
      }
      return false;
    } catch (IOException e) {
      if (this.verbose) Logger.getLogger(StunClient.class.getName()).log(Level.SEVERE, null, e);
      return false;
    }

    MessageAttribute mappedAttribute;
    if (firstRun) {
      this.mappedAddress = _header.getMessageAttribute(MessageAttribute.MessageAttributeType.MAPPED_ADDRESS);
      this.changedAddress = _header.getMessageAttribute(MessageAttribute.MessageAttributeType.CHANGED_ADDRESS);
      mappedAttribute = null;
    } else {
      mappedAttribute = _header.getMessageAttribute(MessageAttribute.MessageAttributeType.MAPPED_ADDRESS);

      if (mappedAttribute == null) {
        info.setErrorReason("The server is sending an incomplete response (Mapped Address and Changed Address message attributes are missing). The client should not retry.");

        if (this.verbose) {
          System.out.println("Response does not contain a Mapped Address or Changed Address message attribute.");
        }
        return false;
      }

    }

    MessageAttribute errorCode = _header.getMessageAttribute(MessageAttribute.MessageAttributeType.ERROR_CODE);

    if (errorCode != null) {
      if (this.verbose) System.out.println("Got an error code from the STUN server");
      info.setErrorCode(errorCode);
      return false;
    }

    // On the second run these are still the first run's fields, so this check only repeats what
    // that run already passed.
    if ((this.mappedAddress == null) || (this.changedAddress == null)) {
      info.setErrorReason("The server is sending an incomplete response (Mapped Address and Changed Address message attributes are missing). The client should not retry.");

      if (this.verbose) {
        System.out.println("Response does not contain a Mapped Address or Changed Address message attribute.");
      }
      return false;
    }

    if (firstRun) {
      InetAddress mappedInetAddress = this.mappedAddress.getAddress();

      info.publicIpAddress = mappedInetAddress.getHostAddress();
      info.publicAddressBytes = mappedInetAddress.getAddress();
      info.publicPort = this.mappedAddress.getPort();
      // The local IP comes from NetworkUtils rather than from the socket, while localPort is the
      // port of the socket that just got the reply.
      info.localIpAddress = this.localAddress.getHostAddress();
      info.localPort = this.localPort;

      if (this.mappedAddress.getPort() == this.localPort) {
        String address = null;
        if (((this.mappedAddress.type == MessageAttribute.MessageAttributeType.MAPPED_ADDRESS) || (this.mappedAddress.type == MessageAttribute.MessageAttributeType.CHANGED_ADDRESS)) && (this.mappedAddress.value.length >= 8)) {
          // bytes 4 to 7 of the attribute value hold the IPv4 address
          int i = 4;
          byte[] addressBytes = new byte[i];
          int m;
          for (m = 0; m < i; ++m) {
            addressBytes[m] = this.mappedAddress.value[(m + 4)];
          }

          // The & 0xFF mask turns each signed byte into 0 to 255, so byte -64 prints as 192.
          address = String.valueOf(addressBytes[0] & 0xFF) + "." + String.valueOf(addressBytes[1] & 0xFF) + "." + String.valueOf(addressBytes[2] & 0xFF) + "." + String.valueOf(addressBytes[3] & 0xFF);
        }

        if (address.equals(this.localAddress.getHostAddress())) {
          if (this.verbose) System.out.println("Node is not natted.");
          info.natted = false;
          return true;
        }
      }

      if (this.verbose) System.out.println("Node is natted.");
      info.natted = true;
    }
    else {
      // InetAddress equality compares only the IP, so a mapped port that changed while the IP
      // stayed the same is not treated as symmetric here.
      if (!(this.mappedAddress.getAddress().equals(mappedAttribute.getAddress()))) {
        if (this.verbose) System.out.println("Node is behind a symmetric NAT.");
        info.connectionScenario = DiscoveryInfo.ConnectionScenario.SYMMETRIC_NAT;
        return false;
      }
    }

    return true;
  }

  /**
   * Asks the server to reply from its other IP and port. A reply shows that unsolicited inbound
   * traffic gets through: that means full cone when natted and open internet otherwise, and the
   * chain ends either way. A timeout lets the chain go on only when natted; when not natted it
   * means a symmetric UDP firewall.
   */
  private boolean runBindingTest2(DiscoveryInfo info)
  {
    MessageHeader _header = new MessageHeader(MessageHeader.HeaderType.BINDING_REQUEST);
    _header.generateTransactionId();
    // CHANGE-REQUEST with the change-IP (0x04) and change-port (0x02) flags: the server answers
    // from its other address and port.
    _header.addMessageAttribute(new MessageAttribute(0x0003, new byte[] { 0, 0, 0, 6 }));
    this.bindingTest = DoneBindingTest.TEST2;

    try
    {
      byte[] response = sendBindingRequest(_header, this.serverHost, this.serverPort);
      _header = MessageHeader.parseHeader(response);
    } catch (SocketTimeoutException e) {
      if (info.natted) return true;

      if (this.verbose) System.out.println("Node is behind a symmetric UDP firewall.");
      info.connectionScenario = DiscoveryInfo.ConnectionScenario.SYMMETRIC_FIREWALL;
      return false;
    }
    catch (IOException e) {
      if (this.verbose) Logger.getLogger(StunClient.class.getName()).log(Level.SEVERE, null, e);
      return false;
    }

    MessageAttribute errorCode = _header.getMessageAttribute(MessageAttribute.MessageAttributeType.ERROR_CODE);

    if (errorCode != null) {
      if (this.verbose) System.out.println("Got an error code from the STUN server");
      info.setErrorCode(errorCode);
      return false;
    }

    if (info.natted) {
      info.connectionScenario = DiscoveryInfo.ConnectionScenario.FULL_CONE_NAT;
      if (this.verbose) System.out.println("Node is behind a full-cone NAT.");
    } else {
      info.connectionScenario = DiscoveryInfo.ConnectionScenario.OPEN_INTERNET;
      if (this.verbose) System.out.println("Node has open access to the Internet (or, at least the node is behind a full-cone NAT without translation).");
    }
    // Returns false even after a reply, because that reply has already settled the scenario.
    return false;
  }

  /**
   * Sends from a new ephemeral socket each call and returns the reply buffer. After each timeout
   * the wait doubles until it reaches 1600 ms, and totalTimeout adds the next wait before that
   * wait is used. The waits are 100, 200, 400 and 800 ms, then five of 1600 ms, which adds up to
   * 9500 ms over nine sends. The ninth timeout brings the total to 11000, past 9500, so the
   * SocketTimeoutException is thrown again.
   */
  private byte[] sendBindingRequest(MessageHeader header, String host, int port) throws IOException
  {
    InetAddress inetAddress = InetAddress.getByName(host);
    DatagramSocket socket = new DatagramSocket();
    socket.setReuseAddress(true);
    DatagramPacket _request = null;
    DatagramPacket _response = null;
    try {
      byte[] bufMsg = header.getBytes();
      _request = new DatagramPacket(bufMsg, bufMsg.length, inetAddress, port);

      int timeout = 100;
      int totalTimeout = 0;
      while (true) {
        socket.send(_request);
        byte[] bufRes = new byte[65555];
        _response = new DatagramPacket(bufRes, bufRes.length);
        socket.setSoTimeout(timeout);
        try {
          socket.receive(_response);
          break;
        } catch (SocketTimeoutException e) {
          if (timeout < 1600) {
            timeout *= 2;
          }
          totalTimeout += timeout;
          if (totalTimeout > 9500) {
            throw e;
          }
        }
      }
      // Recorded only after a reply; a timeout or I/O error leaves the values from the previous
      // call.
      this.localAddress = NetworkUtils.getLocalInetAddress();
      this.localPort = socket.getLocalPort();
    } finally {
      socket.close();
    }
    // Returns the whole 65555-byte buffer rather than only the received length, so parseHeader
    // sees the trailing zeros as well.
    return _response.getData();
  }

  /**
   * Each test sets this value just before it sends its request.
   */
  public static enum DoneBindingTest {
    NO_TEST, 
    TEST1_FIRST_RUN, 
    TEST2, 
    TEST1_SECOND_RUN, 
    TEST3;
  }
}
