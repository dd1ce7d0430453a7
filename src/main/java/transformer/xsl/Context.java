package transformer.xsl;

import org.w3c.dom.Node;

/* Classe pour gérer les templates */
public class Context {
	/**
	 * Node that instructions evaluate against; Transformer.run passes the source document.
	 */
	private Node node;
	
	public Context(Node node) {
		this.node = node;
	}
	
	public Node getContext() {
		return this.node;
	}
}
