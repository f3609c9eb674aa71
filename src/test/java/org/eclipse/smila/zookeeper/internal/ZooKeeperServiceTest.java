package org.eclipse.smila.zookeeper.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.Watcher.Event.KeeperState;
import org.apache.zookeeper.ZooDefs.Ids;
import org.apache.zookeeper.ZooKeeper;
import org.eclipse.smila.datamodel.AnyMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the embedded ZooKeeper server through {@link ZooKeeperService}.
 */
public class ZooKeeperServiceTest {

  /** Data folders. */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  /**
   * @return a free loopback port.
   * @throws IOException
   *           if none is found
   */
  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return socket.getLocalPort();
    }
  }

  /**
   * Writes a configuration and starts a service with it.
   * 
   * @param dataDir
   *          the data folder
   * @param clientPort
   *          the client port
   * @param servers
   *          {@code server.N} lines, may be empty
   * @return the started service
   * @throws Exception
   *           if it cannot be started
   */
  private static ZooKeeperService start(final File dataDir, final int clientPort, final String servers)
    throws Exception {
    final File config = new File(dataDir, "zoo.cfg");
    try (Writer out = new FileWriter(config)) {
      out.write("tickTime=200\ninitLimit=20\nsyncLimit=10\ndataDir=" + dataDir.getAbsolutePath()
        + "\nclientPortAddress=localhost\nclientPort=" + clientPort + "\n" + servers);
    }
    final ZooKeeperService service = new ZooKeeperService();
    service.start(config.getPath());
    return service;
  }

  /**
   * Connects a client.
   * 
   * @param clientPort
   *          the server's client port
   * @return the connected client
   * @throws Exception
   *           if it cannot connect within 20 seconds
   */
  private static ZooKeeper connect(final int clientPort) throws Exception {
    final CountDownLatch connected = new CountDownLatch(1);
    final ZooKeeper client = new ZooKeeper("localhost:" + clientPort, 10000, event -> {
      if (event.getState() == KeeperState.SyncConnected) {
        connected.countDown();
      }
    });
    assertTrue("not connected", connected.await(20, TimeUnit.SECONDS));
    return client;
  }

  /**
   * Stand-alone: a client creates nodes, the statistics show them, stopping ends the server, also right after the
   * start.
   * 
   * @throws Exception
   *           test fails
   */
  @Test(timeout = 60000)
  public void runsStandAlone() throws Exception {
    start(_folder.newFolder(), freePort(), "").stop();
    final File dataDir = _folder.newFolder();
    final int port = freePort();
    final ZooKeeperService service = start(dataDir, port, "");
    final ZooKeeper client = connect(port);
    final int nodes = ((Number) service.getServerStatistics().get("nodeCount")).intValue();
    client.create("/a", new byte[0], Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
    client.create("/a/b", new byte[0], Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
    client.close();
    assertEquals("standalone", service.getServerState());
    assertNull(service.getRemoteLeaderConnection());
    final AnyMap statistics = service.getServerStatistics();
    assertEquals(dataDir.getAbsolutePath(), statistics.get("dataDir"));
    assertEquals(nodes + 2, ((Number) statistics.get("nodeCount")).intValue());
    service.stop();
    try (ServerSocket socket = new ServerSocket()) {
      socket.bind(new InetSocketAddress("localhost", port));
    }
  }

  /**
   * A quorum of three peers elects one leader; a follower's remote leader connection names the leader.
   * 
   * @throws Exception
   *           test fails
   */
  @Test(timeout = 120000)
  public void runsQuorum() throws Exception {
    final int[] ports = new int[9];
    String servers = "";
    for (int i = 0; i < ports.length; i++) {
      ports[i] = freePort();
    }
    for (int id = 1; id <= 3; id++) {
      servers += "server." + id + "=localhost:" + ports[3 + id - 1] + ":" + ports[6 + id - 1] + "\n";
    }
    final ZooKeeperService[] peers = new ZooKeeperService[3];
    try {
      for (int id = 1; id <= 3; id++) {
        final File dataDir = _folder.newFolder();
        try (Writer out = new FileWriter(new File(dataDir, "myid"))) {
          out.write(id + "\n");
        }
        peers[id - 1] = start(dataDir, ports[id - 1], servers);
      }
      String states = "";
      while (!"following following leading".equals(states)) {
        Thread.sleep(200);
        final String[] each = { peers[0].getServerState(), peers[1].getServerState(), peers[2].getServerState() };
        Arrays.sort(each);
        states = String.join(" ", each);
      }
      for (int i = 0; i < 3; i++) {
        if ("leading".equals(peers[i].getServerState())) {
          final String leaderPort = ":" + ports[3 + i];
          final ZooKeeperService follower = peers[(i + 1) % 3];
          // a follower serves clients once it is synchronized with the leader
          final ZooKeeper client = connect(ports[(i + 1) % 3]);
          client.create("/quorum", new byte[0], Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
          client.close();
          assertTrue(follower.getRemoteLeaderConnection(), follower.getRemoteLeaderConnection().endsWith(leaderPort));
        }
      }
    } finally {
      for (final ZooKeeperService peer : peers) {
        if (peer != null) {
          peer.stop();
        }
      }
    }
  }

  /**
   * A client port that is taken: the runner retries until it is free, and stopping while it retries ends it.
   * 
   * @throws Exception
   *           test fails
   */
  @Test(timeout = 60000)
  public void retriesWhilePortIsTaken() throws Exception {
    final int port = freePort();
    final ServerSocket blocker = new ServerSocket();
    blocker.bind(new InetSocketAddress("localhost", port));
    final ZooKeeperService service = start(_folder.newFolder(), port, "");
    Thread.sleep(2500);
    blocker.close();
    connect(port).close();
    final ZooKeeperService retrying = start(_folder.newFolder(), port, "");
    Thread.sleep(1500);
    retrying.stop();
    service.stop();
  }
}
