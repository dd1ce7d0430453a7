/*
 * Returns the sort element itself as its only output when it has a select attribute, otherwise an
 * empty list.
 */
package transformer.xsl.instruction;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.misc.Debug;
import transformer.xml.ResultNodeList;
import transformer.xsl.Context;
import transformer.xsl.Result;

public class SortInstruction extends Instruction {

	public SortInstruction(Node node) {
		super(node);
	}

	@Override
	public NodeList runInstruction(Context context, Result result) {
		ResultNodeList resultList = new ResultNodeList();
		String selectValue = null;
		Node selectAttr = node.getAttributes().getNamedItem("select");
		if (selectAttr != null) {
			selectValue = selectAttr.getNodeValue();
			// When this instruction serves an xsl:sort for XSLSort, which rejects an empty result,
			// a missing select makes that sort malformed.
			resultList.add(node); // Le noeud sort lui-même est renvoyé
			Debug.println("[Sort] Tri en préparation selon le critere '" + selectValue + "'", 3);
		} else {
			Debug.println("[Sort] Sort insuffisamment renseignée !", 0);
		}
		
		return resultList;
	}

}
