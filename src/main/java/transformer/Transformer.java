/*
 * Command-line driver that parses one source XML document into a DOM and applies one or more XSL
 * stylesheets to it, printing or exporting each result. The constructor loads the source and then
 * initializes the instruction factory. run asks the Templates for templates matching the document
 * node, runs each one on a fresh Context, and appends the returned nodes under the result root.
 * main reads flag/value pairs, chooses single-stylesheet or directory mode, and reuses one
 * Transformer for every stylesheet.
 */
package transformer;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import transformer.exception.InstructionFactoryException;
import transformer.misc.Debug;
import transformer.xsl.Context;
import transformer.xsl.Result;
import transformer.xsl.Template;
import transformer.xsl.Templates;
import transformer.xsl.instruction.InstructionFactory;

public class Transformer {

	private String sourceFile;
	private Document source;

	/**
	 * The source is parsed before the factory is initialized, so a bad source ends the process
	 * first; a false init result becomes an InstructionFactoryException.
	 */
	public Transformer(String sourceFile)
			throws InstructionFactoryException {
		this.sourceFile = sourceFile;
		loadSource();
		if (!InstructionFactory.init())
			throw new InstructionFactoryException();
	}

	private void loadSource() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps namespace URIs and local names on the parsed source nodes.
		dbf.setNamespaceAware(true);
		try {
			/* Pas de resolution des entites externes */
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			source = dbf.newDocumentBuilder().parse(new File(sourceFile));
		} catch (SAXException e) {
			// Each failure prints a message and exits with status 1, so no caller ever sees a null
			// source; the IOException branch prints no stack trace.
			e.printStackTrace();
			System.out.println("Ne peut parser le document "
					+ sourceFile);
			System.exit(1);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			System.out.println("Ne peut creer de parser pour "
					+ sourceFile);
			System.exit(1);
		} catch (IOException e) {
			System.out.println("Ne peut acceder au fichier source xml '"
					+ sourceFile + "'");
			System.exit(1);
		}
		Debug.println("[Initialisation] Fichier XML '" + sourceFile
				+ " chargé", 1);
	}

	public Result run(Templates templates) {
		Result result = new Result();
		// The Result keeps the Templates so code holding it can reach them through getTemplates.
		result.setTemplates(templates);


		/* Template utilisé pour la transformation */

		for (Template t : templates
				.findTemplates(source)) {
			// Every matching template runs from the document node; with no match, the result stays
			// an empty root element.
			NodeList list = t.runTemplate(new Context(source),
					result);
			for (int i = 0; i < list.getLength(); i++) {
				// courant is reset before each append so every returned node lands directly under
				// root, even if running the template moved the attachment point.
				result.courant = result.root;
				result.addNode(list.item(i));
			}

		}

		return result;
	}

	public static void main(String[] args) {
		int verboseLevel = 0;
		String sourceFile = null;
		String xslFile = null;
		String xslDir = null;
		String outputFile = null;
		String outputDir = null;
		String fileExtension = "xml";

		// Aide à l'utilisation de la commande
		String usage = "Usage :\n\n";
		usage += "Generic options\n";
		usage += "\t-in source_file : XML file to transform\n";
		usage += "\t[-v verbose_level] : Must be between 0 & 4, verbosity degree of the application. High level talks a lot...\n\n";
		usage += "Singular stylesheet transformation\n";
		usage += "\t-xsl xsl_file : XSL stylesheet to use for transformation\n";
		usage += "\t[-out output_file] : If you want to export the transformation, specify the file to create\n\n";
		usage += "Multiple stylesheets transformation\n";
		usage += "\t-xsl_dir xsl_directory : Directory containing all XSL stylesheet to use for transformation\n";
		usage += "\t[-out_dir out_directory] : Directory that will contains all transformation. Works only with option -xsl_dir.";
		usage += " \t[-ext file_extension] : Extension desired for each file. Default file extension is xml\n";
		usage += "If not specified, all results will be displayed after each executed transformation\n";

		/* Lis les arguments de la command line */
		if (args.length >= 2) {
			// Iteration sur les arguments
			for (int i = 0; i < args.length; i += 2) {
				// Arguments are read as flag/value pairs; an odd count leaves a flag without a
				// value, e.g. "-in a.xml -v" has length 3, so i reaches 2 and the usage text is
				// printed with exit status -1.
				if (i == args.length - 1) {
					System.err.println(usage);
					System.exit(-1);
				} else if (args[i].equals("-v")) {
					try {
						// A non-numeric value keeps the previous level (0 by default); the 0–4
						// range is not enforced.
						verboseLevel = Integer.parseInt(args[i + 1]);
					} catch (NumberFormatException e) {
						System.err
								.println("Verbose level must be between 0 and 4. Default is 0.");
					}
				} else if (args[i].equals("-in")) {
					sourceFile = args[i + 1];
				} else if (args[i].equals("-out")) {
					outputFile = args[i + 1];
				} else if (args[i].equals("-xsl")) {
					xslFile = args[i + 1];
				} else if (args[i].equals("-out_dir")) {
					outputDir = args[i + 1];
				} else if (args[i].equals("-xsl_dir")) {
					xslDir = args[i + 1];
				} else if (args[i].equals("-ext")) {
					fileExtension = args[i + 1];
				}
			}

			// Both -in and at least one of -xsl or -xsl_dir are required; unknown flags were
			// skipped along with their values.
			if (sourceFile == null || !(xslFile != null || xslDir != null)) {
				System.err.println(usage);
				return;
			}

			// The level is set before the constructor runs so its loading messages respect it.
			Debug.setDebugLevel(verboseLevel);

			/* Creation de l'objet transformer à partir du fichier XML en entree */
			try {
				Transformer transformer = new Transformer(sourceFile);

				// When both -xsl and -xsl_dir are given, the single stylesheet wins.
				if (xslFile != null) {
					/* Transformation unique */
					/* Chargement des templates du fichier XSL */
					Templates templates = new Templates(xslFile);
					/* Execution du programme */
					Result result = transformer
							.run(templates);

					/* Archivage des resultats */
					if (outputFile != null) {
						result.export(outputFile);
					} else {
						/* Affichage du resultat */
						result.printResult();
					}
				} else {
					/* Transformations multiples */
					File dir = new File(xslDir);

					// A path that is not a directory produces no output and no message.
					if (dir.isDirectory()) {
						for (File xsl : dir.listFiles()) {
							if (!xsl.isDirectory()
									&& xsl.getName().endsWith("xsl")) {
								Templates templates = new Templates(
										xsl.getAbsolutePath());
								Result result = transformer
										.run(templates);

								if (outputDir != null) {
									// The output name cuts the stylesheet name at its last dot,
									// e.g. "page.xsl" with extension "html" gives
									// outDir/page.html.
									result.export(outputDir
											+ "/"
											+ xsl.getName().substring(
													0,
													xsl.getName().lastIndexOf(
															"."))
											+ "." + fileExtension);
								} else {
									result.printResult();
								}
							}
						}
					}
				}

			} catch (InstructionFactoryException e) {
				// These errors are only printed; main then returns normally.
				System.err.println("Error during instruction factory loading");
			} catch (XPathExpressionException e) {
				System.err.println("Error parsing file");
			}

		} else {
			System.err.println(usage);
		}
	}
}
