package org.eclipse.smila.zookeeper.internal;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.zookeeper.server.NIOServerCnxn;
import org.apache.zookeeper.server.ServerConfig;
import org.apache.zookeeper.server.ServerStats;
import org.apache.zookeeper.server.ZKDatabase;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.apache.zookeeper.server.persistence.FileTxnLog;
import org.apache.zookeeper.server.persistence.FileTxnSnapLog;
import org.apache.zookeeper.server.quorum.QuorumPeer;
import org.apache.zookeeper.server.quorum.QuorumPeerConfig;
import org.eclipse.smila.datamodel.AnyMap;
import org.eclipse.smila.datamodel.DataFactory;

/**
 * Run an embedded ZooKeeper server using {@link QuorumPeerConfig} to configure the server.
 * 
 * 
 */
public class ZooKeeperServerRunner implements Runnable {

  /**
   * Interval in milliseconds to wait before trying to restart ZooKeeper after it fails. Note: The delay avoids
   * quickly reconnecting over and again in case of error.
   */
  private static final int RESTART_DELAY_AFTER_ERROR = 1000;

  /**
   * Log.
   */
  private final Log _log = LogFactory.getLog(getClass());

  /**
   * Is this a server executed as cluster or stand alone?.
   */
  private final boolean _isCluster;

  /**
   * Unique ID of this server in the cluster.
   */
  private final long _myId;

  /**
   * Server configuration.
   */
  private final QuorumPeerConfig _quorumPeerConfig;

  /**
   * Quorum peer for a cluster.
   */
  private QuorumPeer _quorumPeer;

  /**
   * Server for stand alone.
   */
  private ZooKeeperServer _zkServer;

  /**
   * Connection factory.
   */
  private NIOServerCnxn.Factory _cnxnFactory;

  /**
   * Whether shutdown() was called.
   */
  private volatile boolean _doShutdown;

  /**
   * Stand-alone server configuration, read from the quorum peer configuration.
   */
  private final ServerConfig _serverConfig;

  /**
   * Constructor.
   * 
   * @param quorumPeerConfig
   *          the server configuration
   * @param isCluster
   *          whether in cluster mode
   * @param myId
   *          ID of this server in the cluster (must be an Integer >0 and <= server count configured in servers file.
   */
  public ZooKeeperServerRunner(final QuorumPeerConfig quorumPeerConfig, final boolean isCluster, final long myId) {
    _isCluster = isCluster;
    _myId = myId;
    _quorumPeerConfig = quorumPeerConfig;
    _serverConfig = new ServerConfig();
    // This is read once here. The stand-alone server and the directory statistics use it, while
    // cluster mode reads _quorumPeerConfig directly.
    _serverConfig.readFrom(_quorumPeerConfig);
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    while (!_doShutdown) {
      try {
        // References from the previous attempt are dropped first, so shutdown() and the getters
        // never act on a server that has already ended.
        _quorumPeer = null;
        _zkServer = null;
        _cnxnFactory = null;
        if (_isCluster) {
          runPeer();
        } else {
          runServer();
        }
        // Reaching this line means the server returned normally. It is restarted without the error
        // delay unless shutdown() set the flag.
        if (!_doShutdown) {
          _log.warn("ZooKeeper server has finished, will be restarted immediately.");
        }
      } catch (final Exception e) {
        // This also covers InterruptedException from join(). The loop keeps retrying until
        // _doShutdown is true.
        _log.warn("Error running ZooKeeper server, will retry to start in a moment.", e);

        // put a delay here to avoid busy reconnect on immediately raising exceptions
        try {
          Thread.sleep(RESTART_DELAY_AFTER_ERROR);
        } catch (final Exception ignoredException) {
          // should never happen
          _log.debug("Interrupt while waiting to restart failed server.", ignoredException);
        }
      }
    }
  }

  /**
   * Shutdown ZooKeeper server. Should be called during bundle shutdown.
   */
  public synchronized void shutdown() {
    _doShutdown = true;
    if (_quorumPeer != null) {
      try {
        _quorumPeer.shutdown();
      } catch (final Exception e) {
        _log.warn("Error during shutdown of peer server", e);
      }
    }
    // The factory is closed here only for the stand-alone server. In cluster mode it was handed to
    // the peer through setCnxnFactory.
    if (_zkServer != null) {
      try {
        _zkServer.shutdown();
      } catch (final Exception e) {
        _log.warn("Error during shutdown of stand-alone server, continuing to shutdown connection factory", e);
      }
      // This has its own try, so the factory is still closed when the server's shutdown throws.
      try {
        _cnxnFactory.shutdown();
      } catch (final Exception e) {
        _log.warn("Error during shutdown of connection factory of stand-alone server", e);
      }
    }
  }

  /**
   * Stops the server just started if shutdown() came before its references were set and so stopped nothing.
   */
  private synchronized void stopIfShutdownRequested() {
    if (_doShutdown) {
      shutdown();
    }
  }

  /**
   * Starts Zookeeper as a standalone server.
   * 
   * @throws IOException
   *           on IO Errors
   * @throws InterruptedException
   *           on shutdown
   */
  private void runServer() throws IOException, InterruptedException {
    /**
     * Preallocate 100KB to reduce empty lines in log file. Two separate settings are used, one in kilobytes and one
     * in bytes.
     */
    System.setProperty("zookeeper.preAllocSize", "100");
    // This matches the 100 KB system property: 100 * 1024 = 102,400 bytes.
    FileTxnLog.setPreallocSize(100 * 1024);

    _zkServer = new ZooKeeperServer();
    // The constructor takes the transaction log directory first and the snapshot data directory
    // second.
    _zkServer.setTxnLogFactory(new FileTxnSnapLog(new File(_serverConfig.getDataLogDir()), new File(
      _serverConfig.getDataDir())));
    _zkServer.setTickTime(_serverConfig.getTickTime());
    _zkServer.setMinSessionTimeout(_serverConfig.getMinSessionTimeout());
    _zkServer.setMaxSessionTimeout(_serverConfig.getMaxSessionTimeout());
    _cnxnFactory = new NIOServerCnxn.Factory(_serverConfig.getClientPortAddress(), _serverConfig.getMaxClientCnxns());
    _cnxnFactory.startup(_zkServer);
    stopIfShutdownRequested();
    try {
      // Blocks until the connection factory thread ends, normally through shutdown().
      _cnxnFactory.join();
    } finally {
      // This stops whatever part is still running when join() ends or throws. A restart by run()
      // then finds neither the old server nor the old factory still running.
      if (_zkServer.isRunning()) {
        _zkServer.shutdown();
      }
      if (_cnxnFactory.isAlive()) {
        _cnxnFactory.shutdown();
      }
    }
  }

  /**
   * Starts Zookeeper as a peer in a quorum zookeeper setup.
   * 
   * @throws InterruptedException
   *           was interrupted (during wait)
   * @throws IOException
   *           was some IO error occured.
   */
  private void runPeer() throws IOException, InterruptedException {
    _log.info("Starting ZooKeeper quorum peer");
    // The factory is created before the peer and passed to it below. It also serves as the peer's
    // client connection factory.
    _cnxnFactory =
      new NIOServerCnxn.Factory(_quorumPeerConfig.getClientPortAddress(), _quorumPeerConfig.getMaxClientCnxns());
    _quorumPeer = new QuorumPeer();
    _quorumPeer.setClientPortAddress(_quorumPeerConfig.getClientPortAddress());
    _quorumPeer.setTxnFactory(new FileTxnSnapLog(new File(_quorumPeerConfig.getDataLogDir()), new File(
      _quorumPeerConfig.getDataDir())));
    _quorumPeer.setQuorumPeers(_quorumPeerConfig.getServers());
    _quorumPeer.setMyid(_myId);
    _quorumPeer.setElectionType(_quorumPeerConfig.getElectionAlg());
    _quorumPeer.setTickTime(_quorumPeerConfig.getTickTime());
    _quorumPeer.setMinSessionTimeout(_quorumPeerConfig.getMinSessionTimeout());
    _quorumPeer.setMaxSessionTimeout(_quorumPeerConfig.getMaxSessionTimeout());
    _quorumPeer.setInitLimit(_quorumPeerConfig.getInitLimit());
    _quorumPeer.setSyncLimit(_quorumPeerConfig.getSyncLimit());
    _quorumPeer.setQuorumVerifier(_quorumPeerConfig.getQuorumVerifier());
    _quorumPeer.setCnxnFactory(_cnxnFactory);
    // The database is built from the peer's transaction factory, so it must come after
    // setTxnFactory.
    _quorumPeer.setZKDatabase(new ZKDatabase(_quorumPeer.getTxnFactory()));
    _quorumPeer.setLearnerType(_quorumPeerConfig.getPeerType());
    _quorumPeer.start();
    stopIfShutdownRequested();
    // Blocks until the peer thread ends. run() then decides whether to restart.
    _quorumPeer.join();
  }

  /**
   * Get connection string of remote leader ZooKeeper server.
   * 
   * @return connection string of remote leader ZooKeeper server or null if no peer or more than one peer is
   *         configured.
   */
  String getRemoteLeaderConnection() {
    // Only cluster mode has peers. A stand-alone server always gets null.
    if (_quorumPeer != null) {
      final String[] peers = _quorumPeer.getQuorumPeers();
      if (peers == null) {
        return null;
      }
      // Several peers give no single remote leader, so the result is null. An empty array also
      // gives null; exactly one entry is returned as is.
      if (peers.length > 1) {
        return null;
      }
      if ((peers.length > 0) && (_quorumPeer.getQuorumPeers() != null) && (_quorumPeer.getQuorumPeers().length > 0)) {
        return _quorumPeer.getQuorumPeers()[0];
      }
    }
    return null;
  }

  /**
   * Get some statistic data as an AnyMap.
   * 
   * @return statistic data as AnyMap: data directories, node, watch and session counts, latencies, request and
   *         packet counters and session timeouts of the active server.
   */
  AnyMap getServerStatistics() {
    final AnyMap stats = DataFactory.DEFAULT.createAnyMap();
    // The directories come from _serverConfig in both modes and are always present in the result.
    stats.put("dataDir", _serverConfig.getDataDir());
    stats.put("dataLogDir", _serverConfig.getDataLogDir());
    ZooKeeperServer localServer = _zkServer;
    // In cluster mode the peer's active server is used. When none is active, only the two
    // directory entries are returned.
    if (_quorumPeer != null) {
      localServer = _quorumPeer.getActiveServer();
    }
    if (localServer != null) {
      if (localServer.getZKDatabase() != null) {
        stats.put("nodeCount", localServer.getZKDatabase().getNodeCount());
        if (localServer.getZKDatabase().getDataTree() != null) {
          stats.put("watchCount", localServer.getZKDatabase().getDataTree().getWatchCount());
        }
        if (localServer.getZKDatabase().getSessions() != null) {
          stats.put("sessionsCount", localServer.getZKDatabase().getSessions().size());
        }
      }
      final ServerStats serverStats = localServer.serverStats();
      if (serverStats != null) {
        stats.put("avgLatency", serverStats.getAvgLatency());
        stats.put("minLatency", serverStats.getMinLatency());
        stats.put("maxLatency", serverStats.getMaxLatency());
        stats.put("outstandingRequests", serverStats.getOutstandingRequests());
        stats.put("packetsReceived", serverStats.getPacketsReceived());
        stats.put("packetsSent", serverStats.getPacketsSent());
      }
      stats.put("minSessionTimeout", localServer.getMinSessionTimeout());
      stats.put("maxSessionTimeout", localServer.getMaxSessionTimeout());
      stats.put("requestsInProcess", localServer.getInProcess());
    }
    return stats;
  }

  /**
   * Return server state from zookeeper server instance.
   * 
   * @return current server state (follower, leader, standalone or etc)
   */
  String getServerState() {
    if (_quorumPeer != null) {
      // The state string comes from the peer. Any runner without a peer reports "standalone",
      // including between restarts.
      return _quorumPeer.getServerState();
    } else {
      return "standalone";
    }
  }
}
