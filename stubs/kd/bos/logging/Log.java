// Stand-in for the host platform: a logger that writes to stdout.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.out.println("INFO " + name + " " + message);
    }

    public void info(String message, Throwable error) {
        info(message + " " + error);
    }
}
