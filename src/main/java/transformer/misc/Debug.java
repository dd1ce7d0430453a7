package transformer.misc;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/* Utilitaires pour aider au debugage */
public class Debug {
	
	// Niveau de debugage par défaut
	private static int debugLevel = 0;
	
	/* Change le niveau de verbosité */
	public static void setDebugLevel(int l) {
		debugLevel = l;
	}
	
	/* Affiche une chaine avec le niveau de la chaine */
	public static void println(String s, int level) {
		// A message prints when its level is at most the current level, so level 0 always prints
		// unless the level is set below 0.
		if(level <= debugLevel) {
			System.err.println("Debug (" + level + "):" + s);
		}
	}
	
	/* Affiche un noeud avec le niveau du noeud */
	public static void printNode(Node node, int level) {
        if(level <= debugLevel) {
	        try {
	            // Nodes go to standard output, not standard error like println. A failure prints a
	            // message instead of throwing.
	            Transformer tf = TransformerFactory.newInstance().newTransformer();
	            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	            tf.transform(new DOMSource(node), new StreamResult(System.out));
	            System.out.println();
	        } catch (Exception e) {
	            System.err.println("[DEBUG] Impossible d'imprimer le noeud " + node);
	        }	   
        }
	}
}
