/*
 * Runs Transformer.main the way the command line would and checks what it prints or writes, with
 * the sample XML and the stylesheets built per test inside a temporary folder. main swaps
 * System.out and System.err for in-memory buffers, returns trimmed stdout and leaves stderr in err
 * for the following assertions. transform writes SOURCE and a stylesheet whose "/" template wraps
 * the given body, so every expected result is enclosed in root. One test instead builds a
 * Transformer once and runs two Templates through it.
 */
package transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import transformer.xsl.Templates;

/**
 * Chaque test lance le programme comme la ligne de commande, depuis target/ pour que
 * ../conf/resolverInstruction.conf soit trouve.
 */
public class TransformerTest {

	/**
	 * Document order is b, c, a with n = 10, 9, 2, so list/i gives b, list/i[3] gives a with n =
	 * 2, a numeric sort on n gives 2 9 10 and a descending sort on the text gives c b a.
	 */
	private static final String SOURCE = "<list><i n='10'>b</i><i n='9'>c</i><i n='2'>a</i></list>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Overwritten by each call to main, so a check on err refers only to the latest run.
	 */
	private String err;

	/**
	 * Writing the same name again replaces the file, which is why transform can be called several
	 * times in one test.
	 */
	private File file(String name, String content) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.writeString(f.toPath(), content);
		return f;
	}

	private static String xsl(String body) {
		return "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ body + "</xsl:stylesheet>";
	}

	/* Lance main et renvoie la sortie standard; la sortie d'erreur reste dans err */
	private String main(String... args) {
		// The original streams are put back in the finally block even when main throws, otherwise
		// later tests would print into a dead buffer.
		PrintStream out = System.out, error = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		// Autoflush makes sure everything main printed is in the buffers before they are read.
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			Transformer.main(args);
		} finally {
			System.setOut(out);
			System.setErr(error);
		}
		// Assigned only after main returns normally; if it throws, err keeps the previous run's
		// text.
		err = e.toString();
		return o.toString().trim();
	}

	/* Transforme SOURCE avec un template de motif "/" et les autres templates donnés */
	private String transform(String rootBody, String otherTemplates) throws IOException {
		File in = file("in.xml", SOURCE);
		File style = file("style.xsl", xsl("<xsl:template match='/'>" + rootBody + "</xsl:template>" + otherTemplates));
		return main("-in", in.getPath(), "-xsl", style.getPath());
	}

	@Test
	public void singleStylesheetIsPrintedOrExported() throws IOException {
		// count(list/i) is 3, printed to stdout because no -out is given.
		assertEquals("<root><r>3</r></root>", transform("<r><xsl:value-of select='count(list/i)'/></r>", ""));

		File out = new File(tmp.getRoot(), "out.xml");
		// Reuses in.xml and style.xsl written by the transform call just above, so the order of
		// these two checks matters.
		main("-in", tmp.getRoot() + "/in.xml", "-xsl", tmp.getRoot() + "/style.xsl", "-out", out.getPath());
		assertEquals("<root><r>3</r></root>", Files.readString(out.toPath()).trim());
	}

	@Test
	public void stylesheetFolderIsWrittenWithExtension() throws IOException {
		File in = file("in.xml", SOURCE);
		File dir = tmp.newFolder("xsl");
		File outDir = tmp.newFolder("out");
		Files.writeString(new File(dir, "first.xsl").toPath(), xsl("<xsl:template match='/'><a/></xsl:template>"));
		Files.writeString(new File(dir, "second.v2.xsl").toPath(), xsl("<xsl:template match='/'><b/></xsl:template>"));
		// notes.txt is ignored, so two outputs are expected; second.v2.xsl becomes second.v2.html,
		// with only the last extension replaced.
		Files.writeString(new File(dir, "notes.txt").toPath(), "not a stylesheet");

		assertEquals("", main("-in", in.getPath(), "-xsl_dir", dir.getPath(), "-out_dir", outDir.getPath(), "-ext", "html"));
		assertEquals(2, outDir.list().length);
		assertEquals("<root><a/></root>", Files.readString(new File(outDir, "first.html").toPath()).trim());
		assertEquals("<root><b/></root>", Files.readString(new File(outDir, "second.v2.html").toPath()).trim());
	}

	@Test
	public void verboseLevelShowsDebugLinesUpToIt() throws IOException {
		File in = file("in.xml", SOURCE);
		File style = file("style.xsl", xsl("<xsl:template match='/'><xsl:text>t</xsl:text></xsl:template>"));
		main("-in", in.getPath(), "-xsl", style.getPath(), "-v", "1");
		assertTrue(err.contains("Debug (1):[Templates] 1 templates"));
		// Level 1 shows level-1 lines but no level-2 lines; the run without -v must leave stderr
		// empty.
		assertFalse(err.contains("Debug (2)"));
		main("-in", in.getPath(), "-xsl", style.getPath());
		assertEquals("", err);
	}

	@Test
	public void usageWhenSourceOrStylesheetIsMissing() throws IOException {
		File style = file("style.xsl", xsl(""));
		// No -in here, then no -xsl on the next call: both print usage and nothing on stdout.
		assertEquals("", main("-xsl", style.getPath()));
		assertTrue(err.startsWith("Usage"));
		assertEquals("", main("-in", style.getPath(), "-out", "x.xml"));
		assertTrue(err.startsWith("Usage"));
	}

	@Test
	public void oneTransformerRunsTwoStylesheets() throws Exception {
		File in = file("in.xml", SOURCE);
		File first = file("first.xsl", xsl("<xsl:template match='/'><xsl:value-of select='list/i'/></xsl:template>"));
		File second = file("second.xsl", xsl("<xsl:template match='/'><xsl:value-of select='list/i[3]'/></xsl:template>"));
		Transformer transformer = new Transformer(in.getPath());
		// value-of on a node-set keeps only the first node's text, b; the second stylesheet, run
		// by the same transformer, picks the third item, a.
		assertEquals("b", transformer.run(new Templates(first.getPath())).root.getTextContent());
		assertEquals("a", transformer.run(new Templates(second.getPath())).root.getTextContent());
	}

	@Test
	public void unreadableStylesheetIsReported() throws IOException {
		File in = file("in.xml", SOURCE);
		assertEquals("", main("-in", in.getPath(), "-xsl", tmp.getRoot() + "/missing.xsl"));
		assertEquals("Error parsing file", err.trim());
	}

	@Test
	public void valueOfTextElementAndIf() throws IOException {
		// test='nothing' selects an empty node-set and is false, so "no" is dropped.
		assertEquals("<root><r>b-<e uri=\"urn:x\">yes</e></r></root>",
				transform("<r><xsl:value-of select='list/i'/><xsl:text>-</xsl:text>"
						+ "<xsl:element name='e' namespace='urn:x'><xsl:if test='list'>yes</xsl:if><xsl:if test='nothing'>no</xsl:if></xsl:element></r>", ""));
	}

	@Test
	public void chooseInForEach() throws IOException {
		assertEquals("<root>bigbigsmall</root>",
				transform("<xsl:for-each select='list/i'><xsl:choose><xsl:when test='@n &gt; 5'>big</xsl:when>"
						+ "<xsl:otherwise>small</xsl:otherwise></xsl:choose></xsl:for-each>", ""));
	}

	@Test
	public void forEachSortsByNumberOrText() throws IOException {
		assertEquals("<root><n>2 9 10 </n><t>c b a </t></root>",
				transform("<n><xsl:for-each select='list/i'><xsl:sort select='@n' data-type='number'/><xsl:value-of select='@n'/> </xsl:for-each></n>"
						+ "<t><xsl:for-each select='list/i'><xsl:sort select='.' order='descending'/><xsl:value-of select='.'/> </xsl:for-each></t>", ""));
	}

	@Test
	public void applyTemplatesAndCallTemplate() throws IOException {
		// From the root, call-template item sees no n attribute and gives [], while name(*) gives
		// list.
		assertEquals("<root><s>[2]</s><all>[10][9][2]</all><c>list</c><m>[]</m></root>",
				transform("<s><xsl:apply-templates select='list/i[3]'/></s><all><xsl:apply-templates/></all><c><xsl:call-template name='top'/></c>"
						+ "<m><xsl:call-template name='item'/></m>",
						"<xsl:template match='i' name='item'>[<xsl:value-of select='@n'/>]</xsl:template>"
						+ "<xsl:template name='top'><xsl:value-of select='name(*)'/></xsl:template>"));
	}

	@Test
	public void applyTemplatesDescendsToChildrenOnlyWhenNoTemplateRuns() throws IOException {
		String item = "<xsl:template match='i'>[<xsl:value-of select='@n'/>]</xsl:template>";
		// No template matches list, so its children are processed: [10][9][2].
		assertEquals("<root>[10][9][2]</root>",
				transform("<xsl:apply-templates select='/list'/>", item));
		// The union yields list, whose children give three items, then the third item again.
		assertEquals("<root>[10][9][2][2]</root>",
				transform("<xsl:apply-templates select='list | list/i[3]'/>", item));
		// An empty template matching list still runs, so nothing below it is visited.
		assertEquals("<root/>",
				transform("<xsl:apply-templates/>", "<xsl:template match='list'/>" + item));
	}

	@Test
	public void keyRewritesSelect() throws IOException {
		assertEquals("<root>c</root>",
				transform("<xsl:key name='byN' match='list/i' use='@n'/><xsl:for-each select=\"key('byN', '9')\"><xsl:value-of select='.'/></xsl:for-each>", ""));
		// Une valeur qui n'est pas un littéral n'est pas réécrite : erreur XPath, le reste est produit
		assertEquals("<root>ok</root>",
				transform("<xsl:key name='byN' match='list/i' use='@n'/><xsl:for-each select=\"key('byN', list/i/@n)\"><xsl:value-of select='.'/></xsl:for-each>ok", ""));
	}

	@Test
	public void failingInstructionInsideLiteralIsDropped() throws IOException {
		// The incomplete key and the for-each without select fail, taking k with them, while the
		// later value-of still gives b.
		assertEquals("<root><r>b</r></root>",
				transform("<r><xsl:key name='incomplete'/><xsl:for-each><k/></xsl:for-each><xsl:value-of select='list/i'/></r>", ""));
		assertTrue(err.contains("Instruction foreach sans attribut select !"));
	}
}
