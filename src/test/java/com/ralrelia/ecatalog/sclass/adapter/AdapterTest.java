/*
 * Binds library and top-index rows through the app's adapters under Robolectric and checks what
 * each row shows. add appends an ItemLibrary named by its position, and rows binds the whole list
 * to a new grid, so each call recomputes every item's status. The asserts read the status the
 * adapter set on each item, view visibility, and the URI Universal Image Loader was asked to load.
 * Edit mode is set on the application and connectivity through the system service's shadow, so a
 * test changes them between two rows() calls.
 */
package com.ralrelia.ecatalog.sclass.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrelia.ecatalog.sclass.AppApplication;
import com.ralrelia.ecatalog.sclass.R;
import com.ralrelia.ecatalog.sclass.items.ItemLibrary;
import com.ralrelia.ecatalog.sclass.items.ItemPage;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
	/**
	 * Base URL that online cover images are expected to load from, with the file name appended.
	 */
	static final String LIB = "http://content-server.example/Ecatalogue/data/imgs/lib_class/";
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final AppApplication app = (AppApplication) activity.getApplication();
	final ArrayList<ItemLibrary> list = new ArrayList<ItemLibrary>();

	void add(String downloadVer, String isShow, String isNew, String cover) {
		ItemLibrary item = new ItemLibrary();
		item.setclass_name("class " + list.size());
		item.setdownload_ver(downloadVer);
		item.setis_show(isShow);
		item.setis_new(isNew);
		item.setcover_img(cover);
		item.setcover_shadow_img("shadow.png");
		list.add(item);
	}

	/** The rows of the list, bound to a grid with the library row layout. */
	View[] rows() {
		GridView grid = new GridView(activity);
		grid.setAdapter(new AdapterLibrary(activity, R.layout.item_library, list));
		// getView with a null convertView inflates a fresh row for each position, so no two rows
		// share views.
		View[] rows = new View[list.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = grid.getAdapter().getView(i, null, grid);
		}
		return rows;
	}

	static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	/** The image URI that Universal Image Loader is loading into the view (its cache key less the size). */
	static String loading(View view) {
		// The loader keys a view's URI with a size suffix, so LIB + "car.png_100x100" comes back
		// as LIB + "car.png".
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) view).replaceAll("_\\d+x\\d+$", "");
	}

	@Test
	public void libraryRowsOnline() {
		add("0", "Y", "Y", "car.png");
		add("1", "Y", "Y", "car.png");
		add("1", "N", "N", "car.png");
		View[] rows = rows();
		// download_ver "0" with is_show Y gives 10000, showing the download and new icons; a
		// downloaded class gives 10001 and hides the new icon even with is_new Y; is_show N gives
		// 10002 and shows the shadow.
		assertEquals(10000, list.get(0).getstatus());
		assertEquals(View.VISIBLE, shown(rows[0], R.id.iv_donwload));
		assertEquals(View.VISIBLE, shown(rows[0], R.id.iv_new));
		assertEquals(10001, list.get(1).getstatus());
		assertEquals(View.GONE, shown(rows[1], R.id.iv_new));
		assertEquals(10002, list.get(2).getstatus());
		assertEquals(View.VISIBLE, shown(rows[2], R.id.iv_car_shadow));
		assertEquals("class 0", ((TextView) rows[0].findViewById(R.id.tv_class)).getText().toString());
		assertEquals(LIB + "car.png", loading(rows[0].findViewById(R.id.iv_car)));
		// The adapter hands the application the very list it was given.
		assertSame(list, app.getItemLibraryList());

		// In edit mode the hidden class turns to 10003, showing the delete icon and hiding the
		// shadow.
		app.setIsEdit(true);
		rows = rows();
		assertEquals(10003, list.get(2).getstatus());
		assertEquals(View.VISIBLE, shown(rows[2], R.id.iv_delete));
		assertEquals(View.GONE, shown(rows[2], R.id.iv_car_shadow));
	}

	@Test
	public void libraryRowsOffline() {
		// A null active network makes the adapter treat the device as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		add("0", "Y", "Y", "library_coming.png");
		add("1", "Y", "Y", "not_bundled.png");
		View[] rows = rows();
		// Offline, the class not yet downloaded gets 10002 with no download icon; the test expects
		// a drawable for library_coming.png and none for not_bundled.png.
		assertEquals(10002, list.get(0).getstatus());
		assertEquals(View.GONE, shown(rows[0], R.id.iv_donwload));
		assertEquals(10001, list.get(1).getstatus());
		assertNotNull(((ImageView) rows[0].findViewById(R.id.iv_car)).getDrawable());
		assertNull(((ImageView) rows[1].findViewById(R.id.iv_car)).getDrawable());

		app.setIsEdit(true);
		rows();
		assertEquals(10003, list.get(0).getstatus());
	}

	@Test
	public void topIndexRowsShowTitleAndThumbnail() {
		ItemPage page = new ItemPage();
		page.settitle("Design");
		page.setimg("imgs/thumb2.png");
		ArrayList<ItemPage> pages = new ArrayList<ItemPage>();
		pages.add(page);
		ListView listView = new ListView(activity);
		listView.setAdapter(new AdapterTopIndex(activity, R.layout.item_top_index, pages));
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Design", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// The thumbnail loads from a file URI under the app's files folder, not from the server.
		assertEquals("file://" + activity.getFilesDir() + "/com.ralrelia.ecatalog.sclass/sample_class/imgs/thumb2.png",
				loading(row.findViewById(R.id.iv_thumb)));
	}
}
