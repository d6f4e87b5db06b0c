package com.BravoZa.boinradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The committed R.java stays; aapt compiles res/ with public.xml pinning each resource to R.java's
 * id. This compares aapt's symbols (target/aapt/R.txt) with R.java both ways, so a resource that
 * res/ defines under another id, or an id that aapt hands to another name, fails the build.
 */
public class ResourceIdsTest {

	@Test
	public void aaptSymbolsMatchCommittedR() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/aapt/R.txt"));
		assertTrue("aapt wrote no symbols", lines.size() > 0);
		Map<String, String> byValue = new HashMap<String, String>();
		for (String line : lines) {
			String[] p = line.split(" ", 4);
			Field field = Class.forName(R.class.getName() + "$" + p[1]).getField(p[2]);
			if (p[0].equals("int[]")) {
				String[] hex = p[3].replaceAll("[{} ]", "").split(",");
				int[] ids = new int[hex[0].isEmpty() ? 0 : hex.length];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = Integer.decode(hex[i]);
				}
				assertArrayEquals(p[1] + "/" + p[2], ids, (int[]) field.get(null));
			} else {
				assertEquals(p[1] + "/" + p[2], (int) Integer.decode(p[3]), field.getInt(null));
				if (!p[1].equals("styleable")) {
					byValue.put(p[3], p[1] + "/" + p[2]);
				}
			}
		}
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				if (field.getType() == int.class && !type.getSimpleName().equals("styleable")) {
					String name = byValue.get(String.format("0x%08x", field.getInt(null)));
					if (name != null) {
						assertEquals(type.getSimpleName() + "/" + field.getName(), name);
					}
				}
			}
		}
	}
}
