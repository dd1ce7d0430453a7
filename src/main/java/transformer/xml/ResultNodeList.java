package transformer.xml;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Liste de noeuds construite au fil de la transformation, dans l'ordre d'ajout.
 */
public class ResultNodeList implements NodeList {

	private ArrayList<Node> nodes = new ArrayList<Node>();

	/* Ajoute un noeud en fin de liste */
	public void add(Node node) {
		nodes.add(node);
	}

	/* Retire un noeud de la liste */
	public void remove(Node node) {
		nodes.remove(node);
	}

	/* Ajoute tous les noeuds d'une liste, dans l'ordre */
	public void addNodeList(NodeList list) {
		for (int i = 0; i < list.getLength(); i++) {
			nodes.add(list.item(i));
		}
	}

	@Override
	public Node item(int index) {
		// Comme toute NodeList, un index hors limites donne null.
		if (index < 0 || index >= nodes.size())
			return null;
		return nodes.get(index);
	}

	@Override
	public int getLength() {
		return nodes.size();
	}
}
