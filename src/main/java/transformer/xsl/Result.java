package transformer.xsl;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import transformer.misc.Debug;
import transformer.xsl.function.XSLKey;

public class Result {
	public Document document = null; /* Document faisant le resultat */
	/**
	 * root is never attached to document. Printing and export serialise root, so the output is
	 * always wrapped in an element named root.
	 */
	public Element root = null; /* Racine du document */
	/**
	 * addNode appends here. Callers may move it, and Transformer.run puts it back on root before
	 * each top-level node.
	 */
	public Node courant = null; /* Noeud sur lequel on raccroche les feuilles */
	private Templates templates;
	public HashMap<String, XSLKey> keys;

	/* Constructeur du résultat */
	public Result() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			document = dbf.newDocumentBuilder().newDocument();
			root = document.createElement("root");
			// If the builder cannot be created, the process exits, so a constructed Result always
			// has document, root and keys set.
			courant = root;
			keys = new HashMap<String, XSLKey>();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			System.err.println("[ERROR] Ne peut creer de document résultat");
			System.exit(1);
		}
	}

	/* Renvoie le document résultat */
	public Document getDocument() {
		return document;
	}

	/* Ajoute un noeud sur le document résultat */
	public void addNode(Node node) {
		// Parcours récursif
		Node result = document.importNode(node, true);
		// The deep import copies the node and its whole subtree into document, so nodes from
		// another document can be appended and the original is left unchanged.
		courant.appendChild(result);
		Debug.println("[Result] Ajout du node " + result.getNodeName(), 3);
	}

	/* Affiche le résultat */
	public void printResult() {
		Debug.printNode(root, 0);
	}

	/* Sauvegarde la liste des templates correspondant au résultat */
	public void setTemplates(Templates templates) {
		this.templates = templates;
	}

	/* Renvoie la liste des templates */
	public Templates getTemplates() {
		return this.templates;
	}

	@Override
	public String toString() {
		return this.root.getNodeName();
	}

	/* Exporte le resultat dans un fichier */
	public void export(String filename) {
		try {
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			tf.transform(new DOMSource(root), new StreamResult(new File(
					filename)));
		} catch (Exception e) {
			// Export failures are reported on standard error and not thrown, so callers cannot
			// tell whether the file was written.
			System.err
					.println("[DEBUG] Impossible d'exporter le resultat");
		}
	}

	/* Ajoute une clé xsl */
	public void addXSLKey(String name, XSLKey key) {
		keys.put(name, key);
	}
}
