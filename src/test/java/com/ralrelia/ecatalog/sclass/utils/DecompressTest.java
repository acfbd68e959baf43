package com.ralrelia.ecatalog.sclass.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
				zos.write(name.endsWith("/") ? new byte[0] : "x".getBytes());
			}
		}
		File target = tmp.newFolder("files");
		new Decompress(zip.getPath(), target.getPath() + File.separator).unzip();
		assertEquals("x", Files.readString(new File(target, "c/imgs/a.txt").toPath()));
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
	}
}
