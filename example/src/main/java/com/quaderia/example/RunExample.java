package com.quaderia.example;

import com.quaderia.stubs.server.StandInServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the stand-in promotion server on this machine, then runs the example game under
 * Robolectric against it.
 */
public final class RunExample {

    public static void main(String[] args) throws Exception {
        System.setProperty("example.server", StandInServer.start(0).baseUrl());
        Result result;
        try {
            result = JUnitCore.runClasses(ExampleRun.class);
        } finally {
            StandInServer.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.out.println("example failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
