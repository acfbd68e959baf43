/*
 * Unzips archives built on the spot into a temporary folder through Decompress, whose target path
 * must end with a separator. One test checks that folder entries are created and that an entry
 * naming a parent folder is not written outside the target. The other checks that folders are made
 * for a file whose folders have no entry of their own, and that unzip returns false when the zip
 * can't be opened.
 */
package com.ralrelia.ecatalog.sclass.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecompressTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unzipsFoldersAndSkipsEntriesOutsideTheTarget() throws Exception {
		File zip = tmp.newFile("c.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "c/", "c/imgs/", "c/imgs/a.txt", "../outside.txt" }) {
				zos.putNextEntry(new ZipEntry(name));
				// Folder entries carry no data; each file holds one character to compare after
				// unzipping.
				zos.write(name.endsWith("/") ? new byte[0] : "x".getBytes());
			}
		}
		File target = tmp.newFolder("files");
		new Decompress(zip.getPath(), target.getPath() + File.separator).unzip();
		assertEquals("x", Files.readString(new File(target, "c/imgs/a.txt").toPath()));
		// ../outside.txt would land in the temporary root, the target's parent.
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
	}

	@Test
	public void makesFoldersThatHaveNoEntryAndReportsAFailedUnzip() throws Exception {
		File zip = tmp.newFile("d.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("d/imgs/b.txt"));
			zos.write("y".getBytes());
		}
		String target = tmp.newFolder("files").getPath() + File.separator;
		assertTrue(new Decompress(zip.getPath(), target).unzip());
		assertEquals("y", Files.readString(new File(target, "d/imgs/b.txt").toPath()));
		// The ".missing" path names no file, so unzip must report failure.
		assertFalse(new Decompress(zip.getPath() + ".missing", target).unzip());
	}
}
