/*
 * Activity whose creation only passes itself to Sample's startSoftUpdate.
 */
package test;

import android.app.Activity;
import android.os.Bundle;

import sample.Sample;

public class TestAcitivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Sample().startSoftUpdate(this);
	}
}
