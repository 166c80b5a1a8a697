/*
 * Checks under Robolectric that the manifest's launch intent names WelcomeActivity, that the
 * application object is an SCTVApplication, and that the activity builds with content in its
 * layout.
 */
package com.welmenia.sclive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.welmenia.sclive.activity.WelcomeActivity;
import com.welmenia.sclive.activity.application.SCTVApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void manifestLauncherStartsUnderTheApplicationWithItsLayout() {
		// The cast fails unless the manifest names SCTVApplication as the application class.
		SCTVApplication app = (SCTVApplication) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

		// setup() takes the activity through create, start and resume, so its layout is inflated
		// before the check.
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildCount() > 0);
	}

}
