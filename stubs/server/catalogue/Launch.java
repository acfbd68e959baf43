/*
 * The start: Robolectric is the app's host here. This starts the catalogue stand-in on the sample
 * catalogue (stubs/sample, or -Dcatalogue=FOLDER), launches the reader as the launcher would, and
 * does what a user does on a first start: reads the install dialog, accepts it, and reads the
 * pages once they are shown. Run it with the README's start command.
 */
package catalogue;

import static com.ralrelia.ecatalog.sclass.ServerTestBase.alert;
import static com.ralrelia.ecatalog.sclass.ServerTestBase.freeBlocks;
import static com.ralrelia.ecatalog.sclass.ServerTestBase.message;
import static com.ralrelia.ecatalog.sclass.ServerTestBase.pages;
import static com.ralrelia.ecatalog.sclass.ServerTestBase.tap;
import static com.ralrelia.ecatalog.sclass.ServerTestBase.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		CatalogueServer server = new CatalogueServer(new File(System.getProperty("catalogue", "stubs/sample"))).start(80);
		try {
			Application app = RuntimeEnvironment.getApplication();
			freeBlocks(1 << 20);
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			ContentViewActivity reader = Robolectric.buildActivity(ContentViewActivity.class, launcher).setup().get();

			waitFor(() -> alert() != null);
			System.out.println("Dialog: " + message(alert()));
			tap(alert(), AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> pages(reader) > 0);
			System.out.println("Title: " + ((TextView) reader.findViewById(R.id.tv_title)).getText());
			System.out.println("Pages: " + pages(reader));
			ListView index = (ListView) reader.findViewById(R.id.lv_index);
			for (int i = 0; i < index.getAdapter().getCount(); i++) {
				TextView row = (TextView) index.getAdapter().getView(i, null, index).findViewById(R.id.tv_page_title);
				System.out.println("Index " + (i + 1) + ": " + row.getText());
			}
		} finally {
			server.stop();
		}
	}
}
