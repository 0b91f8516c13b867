// Stand-in for the host platform: its distributed lock, as a real lock within this process.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DLock implements AutoCloseable {
    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();
    private final Semaphore semaphore;
    private boolean held;

    private DLock(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    public static DLock create(String name) {
        return new DLock(LOCKS.computeIfAbsent(name, key -> new Semaphore(1)));
    }

    public boolean tryLock(long millis) {
        try {
            held = semaphore.tryAcquire(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return held;
    }

    @Override
    public void close() {
        if (held) {
            held = false;
            semaphore.release();
        }
    }
}
