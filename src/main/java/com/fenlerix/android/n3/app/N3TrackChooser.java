/*
 * Activity that opens N3Activity with request code 1, marks its own result OK in advance, and
 * finishes as soon as that activity returns, whatever result it gives.
 */
package com.fenlerix.android.n3.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlerix.android.app.TrackChooser;

public class N3TrackChooser extends TrackChooser
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_OK);
        Intent intent = new Intent(this, N3Activity.class);
        startActivityForResult(intent, 1);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        if (requestCode == 1)
        {
            finish();
		}
	}
}
