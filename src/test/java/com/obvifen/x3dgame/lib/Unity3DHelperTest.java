/*
 * Tests of asset export through X3DGameActivity: whole directories or single files are copied
 * under the storage root, existing files are kept unless overwrite is asked, and missing assets
 * fail. Also tests the private CPU-info parser and core-directory filter, reached by reflection.
 */
package com.obvifen.x3dgame.lib;

import static org.junit.Assert.*;

import com.obvifen.x3dgame.GameConsole;
import com.obvifen.x3dgame.X3DGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Asset export, and the parsing of the CPU facts. */
@RunWith(RobolectricTestRunner.class)
public class Unity3DHelperTest {
	static String read(String path) throws Exception {
		// Decoded as UTF-8 so the Chinese asset text compares.
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	@Test
	public void assetsAreExportedUnderTheStorageRoot() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		String root = a.getSdcardRootPath();
		// A directory is copied keeping its relative paths under the root. false means existing
		// files are kept.
		assertTrue(a.exportResourceDirectory("data/", false));
		assertEquals("1.0.0\n", read(root + "data/version.txt"));
		assertEquals("中文\n", read(root + "data/lang/zh_TW.txt"));
		// Leading slashes are ignored. The root is the cache directory plus "/", so root +
		// "../files" is the sibling files directory where the copy lands.
		assertTrue(a.exportResourceFile2OtherPath("/data/lang/zh_TW.txt", "/lang.txt", false));
		assertEquals("中文\n", read(root + "../files/lang.txt"));
		assertEquals("1.0.0\n", new String(a.readBytesFromAssets("data/version.txt"), StandardCharsets.UTF_8));
	}

	@Test
	public void exportKeepsOrReplacesFilesAndFailsOnMissingAssets() throws Exception {
		X3DGameActivity a = GameConsole.launch();
		File kept = new File(a.getSdcardRootPath() + "data/version.txt");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), "old".getBytes());
		// An existing file with overwrite false is left as is, yet the call still succeeds.
		// Passing true replaces it.
		assertTrue(a.exportResourceFile("data/version.txt", false));
		assertEquals("old", read(kept.getPath()));
		assertTrue(a.exportResourceFile("data/version.txt", true));
		assertEquals("1.0.0\n", read(kept.getPath()));
		// A missing asset fails whatever the overwrite flag, and reading it gives null.
		assertFalse(a.exportResourceFile("data/none.txt", true));
		assertFalse(a.exportResourceFile2OtherPath("data/none.txt", "none.txt", true));
		assertNull(a.readBytesFromAssets("data/none.txt"));
	}

	static int cpuInfo(String key, String text) throws Exception {
		File f = File.createTempFile("cpuinfo", null);
		Files.write(f.toPath(), text.getBytes());
		// The parser is private and static, so it is invoked through reflection with a null
		// receiver.
		Method parse = Unity3DHelper.class.getDeclaredMethod("parseFileForValue", String.class, FileInputStream.class);
		parse.setAccessible(true);
		try (FileInputStream in = new FileInputStream(f)) {
			return (Integer) parse.invoke(null, key, in);
		}
	}

	@Test
	public void cpuInfoValuesAndCoreDirectoriesAreRecognized() throws Exception {
		// The value after the colon is cut to an integer: "1996.800" gives 1996.
		assertEquals(1996, cpuInfo("cpu MHz", "processor\t: 0\nBogoMIPS\t: 38.40\ncpu MHz\t\t: 1996.800\n"));
		assertEquals(800, cpuInfo("cpu MHz", "cpu MHz : 800\n"));
		// A missing key, a line with text before the key, or a value that is not a number all give
		// -1. The number on the next line is not taken.
		assertEquals(-1, cpuInfo("cpu MHz", "processor : 0\nBogoMIPS : 50.00\n"));
		assertEquals(-1, cpuInfo("cpu MHz", "max cpu MHz : 800\n"));
		assertEquals(-1, cpuInfo("cpu MHz", "cpu MHz : unknown\nnext 12\n"));
		Field f = Unity3DHelper.class.getDeclaredField("CPU_FILTER");
		f.setAccessible(true);
		FileFilter cpu = (FileFilter) f.get(null);
		for (String core : new String[] {"cpu0", "cpu12"})
			assertTrue(core, cpu.accept(new File(core)));
		for (String other : new String[] {"cpufreq", "cpuidle", "online", "cpu1a"})
			assertFalse(other, cpu.accept(new File(other)));
	}
}
