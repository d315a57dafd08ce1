/*
 * Starts a content pick for any image type as soon as it is created. When the pick returns OK with
 * data, it decodes the chosen stream into UtilImg.bitPick and then starts frame_activity.
 */
package r.world.shell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

// The start: asks the system picker for a photo and opens the editor with it.
public class MainActivity extends Activity {
	static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			openEditor(data);
		}
		// Runs for cancelled, empty and failed picks too, so this activity never stays behind the
		// editor or the picker.
		finish();
	}

	private void openEditor(Intent data) {
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// If the data cannot be decoded, decodeStream gives null and the editor still opens
			// with no photo.
			UtilImg.bitPick = BitmapFactory.decodeStream(in);
			in.close();
			startActivity(new Intent(this, frame_activity.class));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
