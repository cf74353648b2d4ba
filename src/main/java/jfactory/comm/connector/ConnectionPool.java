package jfactory.comm.connector;

import jfactory.util.DummieLog;
import jfactory.util.Log;
import jfactory.util.fast.FastVector;

/**
 * Registro de los pools de conexiones vivos, para trazar su estado como hace
 * {@link jfactory.util.ThreadPool#dumpAllInstancesInfo()} con los pools de hilos.
 */
public final class ConnectionPool {

	/**
	 * Every DataSource adds itself here in its constructor and removes itself in freeResources.
	 */
	public static final FastVector INSTANCES = new FastVector();
	/**
	 * Replaced by the log of each DataSource created, so the dump goes to the most recently
	 * created pool's log.
	 */
	public static Log defaultLog = new DummieLog();

	public static void dumpAllInstancesInfo() {
		int nPools = INSTANCES.size();
		// Nothing is logged when no pool is registered.
		if (nPools > 0) {
			StringBuffer sb = new StringBuffer(256);
			sb.append("Number of connection pools: ").append(nPools).append(Log.LS);
			for (int idx = 0; idx < nPools; idx++)
				sb.append(INSTANCES.elementAt(idx).toString());
			defaultLog.writeTrace(Log.DEBUG, "ConnectionPool", "dumpAllInstancesInfo", sb);
		}
	}
}
