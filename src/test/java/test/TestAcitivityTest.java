/*
 * Checks that starting TestAcitivity starts the update service with the expected package name and
 * device type extras.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prisavo.wae.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestAcitivityTest {

	@Test
	public void startsSoftUpdateService() {
		Pages.start(TestAcitivity.class);
		// Robolectric records started services rather than running them, so the intent is read
		// back from the application's shadow.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.prisavo.app.SoftUpdateService", service.getComponent().getClassName());
		assertEquals("dallavan.free", service.getStringExtra("PACKAGE_NAME"));
		assertEquals("AndroidTV", service.getStringExtra("DEVICE_TYPE_NAME"));
	}
}
