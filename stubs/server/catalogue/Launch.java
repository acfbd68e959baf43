/*
 * The start: Robolectric is the app's host here. This starts the catalogue stand-in on the sample
 * catalogue (stubs/sample, or -Dcatalogue=FOLDER), launches the reader as the launcher would, and
 * does what a user does on a first start: reads the install dialog, accepts it, and reads the
 * pages once they are shown. Run it with the README's start command.
 */
package catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelia.ecatalog.sclass.ContentViewActivity;
import com.ralrelia.ecatalog.sclass.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		CatalogueServer server = new CatalogueServer(new File(System.getProperty("catalogue", "stubs/sample"))).start(80);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			ContentViewActivity reader = Robolectric.buildActivity(ContentViewActivity.class, launcher).setup().get();

			AlertDialog install = null;
			for (int i = 0; i < 400 && install == null; i++) {
				run();
				Dialog latest = ShadowDialog.getLatestDialog();
				install = latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing()
						? (AlertDialog) latest : null;
			}
			System.out.println("Dialog: " + shadowOf(install).getMessage());
			install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
			for (int i = 0; i < 400 && pager.getAdapter() == null; i++) {
				run();
			}
			System.out.println("Title: " + ((TextView) reader.findViewById(R.id.tv_title)).getText());
			System.out.println("Pages: " + pager.getAdapter().getCount());
			ListView index = (ListView) reader.findViewById(R.id.lv_index);
			for (int i = 0; i < index.getAdapter().getCount(); i++) {
				TextView row = (TextView) index.getAdapter().getView(i, null, index).findViewById(R.id.tv_page_title);
				System.out.println("Index " + (i + 1) + ": " + row.getText());
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the app's threads work, then runs the main looper. */
	static void run() throws InterruptedException {
		Thread.sleep(25);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
