package com.prinotor.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.prinotor.model.H5UrlInfo;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the splash loads the configuration from the stand-in server and moves on to the
 * guide on a first start, to the main tabs later. Run alone, it is the start command: it prints the
 * screen the app settles on and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Before
	public void setUp() {
		Screens.server();
	}

	@Test
	public void firstStartShowsTheGuideWhoseLastButtonOpensTheTabs() throws Exception {
		Robolectric.buildActivity(Welcome_Animation.class).setup();
		Intent next = Screens.nextStarted();
		assertEquals(Welcome_Guide.class.getName(), next.getComponent().getClassName());
		// the configuration, the intervals and the brand list came from the server
		assertTrue(H5UrlInfo.getInstance().getZmprotocolURL().startsWith("http://127.0.0.1"));
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ZMApplication.getInstance().leastIntervalTime > 0
						&& !ZMApplication.getInstance().getExpressBrandName().isEmpty();
			}
		});

		Welcome_Guide guide = Screens.open(next);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.ViewPager_Welcome_Guide);
		pager.setCurrentItem(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		guide.findViewById(R.id.Guide_Btn).performClick();
		Intent tabs = Screens.nextStarted();
		assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		Activity home = Screens.open(tabs);
		System.out.println("Screen: " + home.getClass().getSimpleName() + " " + Screens.texts(home.getWindow().getDecorView()));
		Screens.savePng(home, "target/start.png");
	}
}
