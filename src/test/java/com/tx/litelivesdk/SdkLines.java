package com.tx.litelivesdk;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Catches the lines that the SDK stand-in prints per call, to see what reached the SDK. */
public class SdkLines extends ExternalResource {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before() {
        original = System.out;
        // From here on every System.out line lands in the buffer, until after() puts the earlier
        // stream back.
        System.setOut(new PrintStream(out, true));
    }

    @Override
    protected void after() {
        System.setOut(original);
    }

    /** Forgets what was printed so far, such as the start's own calls. */
    public void clear() {
        out.reset();
    }

    /** Everything printed so far. */
    public String all() {
        return out.toString();
    }

    /** The arguments of the last call of "Class.method", or null when it wasn't called. */
    public String args(String call) {
        String prefix = "[SDK] " + call + "(";
        String found = null;
        for (String line : all().split("\n")) {
            if (line.startsWith(prefix)) {
                // A later matching line overwrites an earlier one, so the last call wins.
                // lastIndexOf keeps any ") -> " inside the arguments, and a matching line without
                // ") -> " throws.
                found = line.substring(prefix.length(), line.lastIndexOf(") -> "));
            }
        }
        return found;
    }
}
