package com.ralvelix.busservice;

import static com.ralvelix.busservice.StandIn.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @Test
    public void launcherShowsSearchBoxLinkAndShortcuts() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(visible(home, R.id.search));
        assertEquals("Click here", text(home, R.id.clickHere));
        assertEquals("B65", text(home, R.id.tv_B65));
        assertEquals("M5", text(home, R.id.tv_M5));
        assertEquals("BX1", text(home, R.id.tv_BX1));
        assertTrue(text(home, R.id.tv_code).contains("200884"));
        assertFalse(visible(home, R.id.noMatch));
    }
}
