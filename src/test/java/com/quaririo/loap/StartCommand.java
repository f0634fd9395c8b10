package com.quaririo.loap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (see README): runs the app with the script named by -Dscript and prints what it does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {

    @Test
    public void run() throws Exception {
        Player player = new Player(System.out).serve();
        if (Boolean.getBoolean("testDevice")) {
            player.testDevice();
        }
        player.launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (!line.trim().isEmpty()) {
                System.out.println("> " + line.trim());
            }
            player.run(line);
        }
    }
}
