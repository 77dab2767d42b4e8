/*
 * Writes each Var class through OutStreamDisk and reads it back through InStreamDisk, using the
 * same temp file each time. The helpers close the writer before reopening, and written() also
 * returns the raw bytes so exact layouts can be asserted. Other tests cover varint coding,
 * VarString text rules, SQL and JSON quoting, zero-delimited strings and VarBean's typed wrapping.
 */
package de.cm.osm2po.primitives;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.cm.osm2po.misc.Utils;

class VarTest {

	@TempDir
	File dir;

	/**
	 * Each call names the same path, so every writeAndReopen truncates what the one before wrote.
	 */
	private File file() {
		return new File(dir, "vars.bin");
	}

	/** Writes with OutStreamDisk and opens the file again with InStreamDisk. */
	private InStream writeAndReopen(Consumer<OutStream> writer) {
		OutStream os = new OutStreamDisk(file());
		writer.accept(os);
		// Closing flushes OutStreamDisk's 64 KB buffer; without it, the reopened file could be
		// empty.
		os.close();
		return new InStreamDisk(file());
	}

	private byte[] written(Consumer<OutStream> writer) throws Exception {
		// Only the file's bytes are wanted here, so the reader is closed at once.
		writeAndReopen(writer).close();
		return Files.readAllBytes(file().toPath());
	}

	private static String text(byte[] bytes) {
		return new String(bytes, Utils.UTF8);
	}

	@Test
	void fixedWidthValuesComeBackInTheirLayout() throws Exception {
		Var<?>[] vars = { new VarByte((byte) -1), new VarShort((short) -2), new VarInt(7), new VarLong(Long.MIN_VALUE),
				new VarIntArray(new int[] { 1, 2 }), new VarLongArray(new long[] { 3 }), new VarIntInt(5, 6),
				new VarIntInts(9, new int[] { 1, 2, 3 }), new VarStringInt("ä", 3),
				new VarStringInts("ab", new int[] { 4, 5 }) };
		byte[] bytes = written(os -> Arrays.stream(vars).forEach(v -> v.writeToStream(os)));
		// The total is the sum of each value's size in writing order; a change to the layout of
		// any one class breaks it.
		assertEquals(1 + 2 + 4 + 8 + 12 + 12 + 8 + 17 + 7 + 15, bytes.length);
		// These are byte -1, short -2 as FF FE, int 7 as 00 00 00 07, and the first two bytes of
		// Long.MIN_VALUE, 80 00, all signed and big-endian.
		assertArrayEquals(new byte[] { -1, -1, -2, 0, 0, 0, 7, -128, 0 }, Arrays.copyOf(bytes, 9));

		InStream is = new InStreamDisk(file());
		assertEquals(-1, new VarByte().readFromStream(is).getByte());
		assertEquals(-2, new VarShort().readFromStream(is).getShort());
		assertEquals(7, new VarInt().readFromStream(is).getInt());
		assertEquals(Long.MIN_VALUE, new VarLong().readFromStream(is).getLong());
		assertArrayEquals(new int[] { 1, 2 }, new VarIntArray().readFromStream(is).getInts());
		assertArrayEquals(new long[] { 3 }, new VarLongArray().readFromStream(is).getlongs());
		VarIntInt intInt = new VarIntInt().readFromStream(is);
		assertEquals(5, intInt.getKey());
		assertEquals(6, intInt.getVal());
		VarIntInts intInts = new VarIntInts().readFromStream(is);
		assertEquals(9, intInts.getKey());
		assertArrayEquals(new int[] { 1, 2, 3 }, intInts.getVal());
		VarStringInt stringInt = new VarStringInt().readFromStream(is);
		assertEquals("ä", stringInt.getKey());
		assertEquals(3, stringInt.getVal());
		VarStringInts stringInts = new VarStringInts().readFromStream(is);
		assertEquals("ab", stringInts.getKey());
		assertArrayEquals(new int[] { 4, 5 }, stringInts.getVal());
		// Reading every value back must consume exactly the bytes written, neither fewer nor more.
		assertTrue(is.isEof());
		is.close();
	}

	@Test
	void varNumCodesVarints() throws Exception {
		// 300 is coded as 7-bit groups, low group first, with the top bit marking that more
		// follow: 0xAC carries 44 and 0x02 carries 2 * 128.
		assertArrayEquals(new byte[] { (byte) 0xAC, 0x02 }, written(os -> VarNum.writeUnsigned(300L, os)));
		// The int -1 comes out as five bytes: four full groups with the continuation bit, then the
		// last four ones as 0x0F.
		assertArrayEquals(new byte[] { -1, -1, -1, -1, 0x0F }, written(os -> VarNum.writeUnsigned(-1, os)));
		// The signed form maps -2 to 3 by zigzag coding, so small negative values stay one byte
		// long.
		assertArrayEquals(new byte[] { 3 }, written(os -> VarNum.writeSigned(-2, os)));

		// The extremes check that the signed coding covers the full long range without overflow.
		long[] signed = { 0, -1, 1, -300, Long.MAX_VALUE, Long.MIN_VALUE };
		InStream is = writeAndReopen(os -> {
			for (long v : signed) {
				VarNum.writeSigned(v, os);
			}
			new VarNum(1L << 40).writeToStream(os);
		});
		for (long v : signed) {
			assertEquals(v, VarNum.readSigned(is));
		}
		// A VarNum read after the signed values lines up only if each readSigned consumed exactly
		// its own bytes.
		assertEquals(new VarNum(1L << 40), new VarNum().readFromStream(is));
		is.close();
	}

	@Test
	void varStringMethodsKeepTheirRules() {
		assertEquals("abc", new VarString("ab").concat(new VarString("c")).toString());
		// Empty pieces are kept, the trailing one included, and splitting EMPTY still gives one
		// element.
		assertEquals("[a, , b, ]", Arrays.toString(new VarString("a,,b,").split(',')));
		assertEquals(1, VarString.EMPTY.split(',').length);
		assertEquals("x y", new VarString("  x y ").trim().toString());
		assertTrue(new VarString("   ").trim().isEmpty());
		// Trimming EMPTY must return the shared instance itself.
		assertSame(VarString.EMPTY, VarString.EMPTY.trim());
		assertEquals("äb", new VarString("ÄB").toLowerCase().toString());

		assertTrue(new VarString("abc").startsWith(new VarString("ab")));
		// Unlike String.startsWith, an empty prefix does not match here.
		assertFalse(new VarString("abc").startsWith(VarString.EMPTY));
		assertFalse(new VarString("ab").startsWith(new VarString("abc")));

		assertTrue(new VarString("a").compareTo(new VarString("b")) < 0);
		assertTrue(new VarString("ab").compareTo(new VarString("a")) > 0);
		// The expected order puts é before a, which neither String.compareTo nor unsigned byte
		// order would give.
		assertTrue(new VarString("é").compareTo(new VarString("a")) < 0);
		assertEquals(0, new VarString("a").compareTo(new VarString("a")));

		VarString original = new VarString("a");
		// copy must give an independent instance, so concat on the copy leaves the original
		// unchanged.
		VarString copy = original.copy().concat(new VarString("b"));
		assertEquals("a", original.toString());
		assertEquals("ab", copy.toString());
		assertEquals("x", VarString.EMPTY.copy().concat(new VarString("x")).toString());
		// EMPTY and NULL are shared constants that refuse changes with IllegalAccessError; copy()
		// gives a changeable instance.
		assertThrows(IllegalAccessError.class, () -> VarString.EMPTY.concat(new VarString("x")));
		assertThrows(IllegalAccessError.class, () -> VarString.NULL.setBytes(new byte[1]));
	}

	@Test
	void varStringQuotesForSqlAndJson() {
		// A single quote is doubled and a backslash is doubled; the flag set to true turns EMPTY
		// into null instead of ''.
		assertEquals("'O''Re\\\\'", text(VarString.toUTF8QuotedSqlBytes(new VarString("O'Re\\"), false)));
		assertEquals("''", text(VarString.toUTF8QuotedSqlBytes(VarString.EMPTY, false)));
		assertEquals("null", text(VarString.toUTF8QuotedSqlBytes(VarString.EMPTY, true)));
		// A double quote gets a backslash. As asserted, the second flag wraps the text in quotes,
		// and the third turns EMPTY into null.
		assertEquals("\"a\\\"b\"", text(VarString.toUTF8JsonBytes(new VarString("a\"b"), true, false)));
		assertEquals("a\\\\", text(VarString.toUTF8JsonBytes(new VarString("a\\"), false, false)));
		assertEquals("null", text(VarString.toUTF8JsonBytes(VarString.EMPTY, true, true)));
	}

	@Test
	void varStringStreamForms() {
		VarString plain = new VarString("grüße");
		VarString zero = new VarString("a b");
		InStream is = writeAndReopen(os -> {
			plain.writeToStream(os);
			VarString.EMPTY.writeToStream(os);
			VarString.writeZeroDelimeted(zero, os);
			VarString.writeZeroDelimeted(plain, os);
		});
		assertEquals(plain, new VarString().readFromStream(is));
		// Reading into an instance replaces what it held, so "x" becomes empty.
		assertTrue(new VarString("x").readFromStream(is).isEmpty());
		VarString read = new VarString();
		VarString.readZeroDelimeted(read, is);
		assertEquals(zero, read);
		// The zero-delimited read stops after its delimiter, so the next string is still unread.
		assertFalse(is.isEof());
		VarString.readZeroDelimeted(read, is);
		assertEquals(plain, read);
		assertTrue(is.isEof());
		is.close();
	}

	@Test
	void varBeanKeepsTypeAndContent() {
		// null and a VarBean nested in a VarBean are included: VarTypeDesk gives null id 0 and
		// lists VarBean itself, so beans can nest.
		Var<?>[] vars = { new VarInt(-5), new VarString("bean"), new VarStringInts("k", new int[] { 1, 2 }), null,
				new VarBean(new VarLong(8)) };
		InStream is = writeAndReopen(os -> Arrays.stream(vars).forEach(v -> new VarBean(v).writeToStream(os)));
		// A fresh VarBean creates an instance of the recorded class and fills it, so the value
		// read must equal the one written.
		assertEquals(new VarInt(-5), new VarBean().readFromStream(is).get());
		assertEquals(new VarString("bean"), new VarBean().readFromStream(is).get());
		VarStringInts stringInts = (VarStringInts) new VarBean().readFromStream(is).get();
		assertEquals("k", stringInts.getKey());
		assertArrayEquals(new int[] { 1, 2 }, stringInts.getVal());
		assertNull(new VarBean().readFromStream(is).get());
		VarBean nested = (VarBean) new VarBean().readFromStream(is).get();
		assertEquals(new VarLong(8), nested.get());
		assertTrue(is.isEof());
		is.close();
	}
}
