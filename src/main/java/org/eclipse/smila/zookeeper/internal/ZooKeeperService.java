package org.eclipse.smila.zookeeper.internal;

import org.apache.zookeeper.server.quorum.QuorumPeerConfig;
import org.apache.zookeeper.server.quorum.QuorumPeerConfig.ConfigException;
import org.eclipse.smila.datamodel.AnyMap;

/**
 * Runs the embedded ZooKeeper server of this bundle: started and stopped with the bundle.
 */
public class ZooKeeperService {

  /** The server runner. */
  private ZooKeeperServerRunner _runner;

  /** The thread running the server. */
  private Thread _thread;

  /**
   * Starts the server on its own thread: as a quorum peer if the configuration lists {@code server.N} lines, with the
   * ID from the data folder's {@code myid}, else stand-alone.
   * 
   * @param configFile
   *          path of the server configuration in ZooKeeper's {@code zoo.cfg} format
   * @throws ConfigException
   *           if the configuration cannot be read
   */
  public void start(final String configFile) throws ConfigException {
    final QuorumPeerConfig config = new QuorumPeerConfig();
    config.parse(configFile);
    _runner = new ZooKeeperServerRunner(config, !config.getServers().isEmpty(), config.getServerId());
    _thread = new Thread(_runner, "ZooKeeperServerRunner");
    _thread.start();
  }

  /**
   * Shuts the server down and waits for its thread to end.
   * 
   * @throws InterruptedException
   *           if interrupted while waiting
   */
  public void stop() throws InterruptedException {
    _runner.shutdown();
    _thread.join();
  }

  /**
   * @return the server state: standalone, leading, following, looking or observing.
   */
  public String getServerState() {
    return _runner.getServerState();
  }

  /**
   * @return statistics of the server: data folders, node, watch and session counts, latencies and counters.
   */
  public AnyMap getServerStatistics() {
    return _runner.getServerStatistics();
  }

  /**
   * @return address of the remote leader for a follower, else {@code null}.
   */
  public String getRemoteLeaderConnection() {
    return _runner.getRemoteLeaderConnection();
  }
}
