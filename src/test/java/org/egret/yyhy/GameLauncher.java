package org.egret.yyhy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;

/**
 * The README's start command, not a test: MainActivity launched as its host launches it (GameHarness). Each
 * line of standard input, "NAME MESSAGE", goes to the interface registered under NAME, as the game's
 * JavaScript would call it; each call that the app makes to the game is printed as "NAME MESSAGE".
 */
public class GameLauncher extends GameHarness {

    @Test
    public void run() throws Exception {
        System.out.println(); // ends the line of JUnit's progress dot
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int printed = print(0);
        for (String line; (line = in.readLine()) != null; ) {
            String[] call = line.split(" ", 2);
            int threads = Thread.activeCount();
            EgretNativeAndroid.callFromGame(call[0], call.length > 1 ? call[1] : "");
            // the main looper runs until the threads that the call started (a download and unzip) have ended
            boolean working;
            do {
                working = Thread.activeCount() > threads;
                idle();
                printed = print(printed);
            } while (working);
        }
        controller.destroy();
        print(printed);
    }

    private static int print(int printed) {
        List<String> sent = toGame();
        for (; printed < sent.size(); printed++) {
            System.out.println(sent.get(printed));
        }
        return printed;
    }
}
