// Stand-in for the cn.hugo QR-code scanner screen (a camera device): no camera, it returns at once the text it is handed (not the real device).
// Hand the text in the String extra EXTRA_SCAN_TEXT ("scan_text") of its own intent: it finishes with RESULT_OK and the extra
// "dimensioncode_info" = that text; with no text it finishes with RESULT_CANCELED.
package cn.hugo.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class CaptureActivity extends Activity {
	public static final String EXTRA_SCAN_TEXT = "scan_text";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
		if (TextUtils.isEmpty(text)) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("dimensioncode_info", text);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
