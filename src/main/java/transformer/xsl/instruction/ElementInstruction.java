/*
 * Builds a new element in the result document named by the name attribute and fills it with the
 * nodes produced by the instruction's body.
 */
package transformer.xsl.instruction;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.misc.Debug;
import transformer.xml.ResultNodeList;
import transformer.xsl.Context;
import transformer.xsl.Result;
import transformer.xsl.RuleBody;

public class ElementInstruction extends Instruction {

	public ElementInstruction(Node node) {
		super(node);
	}
	
	@Override
	public NodeList runInstruction(Context context, Result result) {
		ResultNodeList resultList = new ResultNodeList();
		NamedNodeMap attributes = node.getAttributes();
		Node nameAttr = attributes.getNamedItem("name");
		Node namespaceAttr = attributes.getNamedItem("namespace");
		
		// Without a name nothing is created and the empty list is returned.
		if (nameAttr != null) {
			Debug.println("[Element] Création du noeud", 3);
			Element nouveauNoeud = result.document.createElement(nameAttr.getNodeValue());
			if (namespaceAttr != null) {
				// The namespace value is recorded as an ordinary attribute named uri; the element
				// itself is created by name alone, with no namespace.
				nouveauNoeud.setAttribute("uri", namespaceAttr.getNodeValue());
			}
			ResultNodeList children = RuleBody.runRuleBody(this.node.getChildNodes(), context, result);
			for (int i = 0; i < children.getLength(); i++) {
				// Children are appended in the order the body produced them.
				nouveauNoeud.appendChild(children.item(i));
			}
			resultList.add(nouveauNoeud);
		} else {
			Debug.println("[Element] Demande de création de noeud sans nom !", 0);
		}
		
		return resultList;
	}
	
}
