package org.eclipse.smila.zookeeper.internal;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.Watcher.Event.KeeperState;
import org.apache.zookeeper.ZooDefs.Ids;
import org.apache.zookeeper.ZooKeeper;

/**
 * Example: starts a stand-alone server on a loopback port with a temporary data folder, creates a node with
 * ZooKeeper's client, prints the state and the statistics, and stops.
 */
public final class ZooKeeperServiceExample {

  /**
   * Static class.
   */
  private ZooKeeperServiceExample() {
  }

  /**
   * Runs the example.
   * 
   * @param args
   *          the client port, optional
   * @throws Exception
   *           if the server or the client fails
   */
  public static void main(final String[] args) throws Exception {
    final String port = args.length > 0 ? args[0] : "21810";
    final File dataDir = Files.createTempDirectory("zookeeper").toFile();
    final File config = new File(dataDir, "zoo.cfg");
    try (Writer out = new FileWriter(config)) {
      out.write("tickTime=2000\ndataDir=" + dataDir.getAbsolutePath() + "\nclientPortAddress=localhost\nclientPort="
        + port + "\n");
    }
    final ZooKeeperService service = new ZooKeeperService();
    service.start(config.getPath());
    final CountDownLatch connected = new CountDownLatch(1);
    final ZooKeeper client = new ZooKeeper("localhost:" + port, 10000, event -> {
      if (event.getState() == KeeperState.SyncConnected) {
        connected.countDown();
      }
    });
    try {
      connected.await(30, TimeUnit.SECONDS);
      System.out.println("created " + client.create("/example", "hello".getBytes("UTF-8"), Ids.OPEN_ACL_UNSAFE,
        CreateMode.PERSISTENT));
      System.out.println("state: " + service.getServerState());
      System.out.println("statistics: " + service.getServerStatistics());
    } finally {
      client.close();
      service.stop();
    }
  }
}
