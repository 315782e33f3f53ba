package com.dornemex.glwiz;

import org.junit.Test;

/** The app's start in its host: `mvn test -Dtest=Start` launches it and prints what the page was last sent. */
public class Start extends AppHost {
    @Test
    public void start() {
        signIn();
        System.out.println("The page was last sent: " + lastPageCall("javascript:"));
    }
}
