package oracle.ops.mgmt.has;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import oracle.ops.mgmt.trace.Trace;

/**
 * An exclusive lock by name, shared by all users of the name in this process. acquire waits a
 * bounded time for a lock that another thread holds.
 */
public class ClusterLock {

    private static final long WAIT_SECONDS = 60;
    /**
     * Locks are never removed. The map is reached only through the synchronized lockOf, because
     * HashMap is not thread-safe.
     */
    private static final Map<String, ReentrantLock> s_locks = new HashMap<>();

    private static synchronized ReentrantLock lockOf(String name) {
        return s_locks.computeIfAbsent(name, n -> new ReentrantLock());
    }

    public void acquire(String name) throws ClusterLockException {
        try {
            // The lock is reentrant: a thread that holds it gets it again at once and must release
            // it as many times.
            if (!lockOf(name).tryLock(WAIT_SECONDS, TimeUnit.SECONDS))
                throw new ClusterLockException("timed out waiting for lock " + name);
            Trace.out("Acquired lock %s", name);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which was cleared when the wait was interrupted.
            Thread.currentThread().interrupt();
            throw new ClusterLockException("interrupted waiting for lock " + name, e);
        }
    }

    public void release(String name) throws ClusterLockException {
        ReentrantLock lock = lockOf(name);
        // Only the holder may release; unlock would throw IllegalMonitorStateException otherwise.
        if (!lock.isHeldByCurrentThread())
            throw new ClusterLockException("lock " + name + " is not held");
        lock.unlock();
        Trace.out("Released lock %s", name);
    }
}
