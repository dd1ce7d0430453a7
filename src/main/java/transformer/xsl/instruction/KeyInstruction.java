/*
 * Registers an xsl:key in Result under its name, so later select attributes can use
 * key('name','value'), which XSLFunction.format rewrites into match[use='value']. It produces no
 * output and returns null.
 */
package transformer.xsl.instruction;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.misc.Debug;
import transformer.xsl.Context;
import transformer.xsl.Result;
import transformer.xsl.function.XSLKey;

public class KeyInstruction extends Instruction {

	public KeyInstruction(Node node) {
		super(node);
	}
	
	@Override
	public NodeList runInstruction(Context context, Result result) {
		NamedNodeMap attr = node.getAttributes();
		Node nodeName = attr.getNamedItem("name");
		Node nodeMatch = attr.getNamedItem("match");
		Node nodeUse = attr.getNamedItem("use");
		String match, use, name;
		
		// All of name, match and use are required; if any is missing, the key is only logged and
		// not registered.
		if (nodeName != null && nodeMatch != null && nodeUse != null) {
			match = nodeMatch.getNodeValue();
			use = nodeUse.getNodeValue();
			name = nodeName.getNodeValue();
			
			result.addXSLKey(name, new XSLKey(match, use));

			Debug.println("[Key] Mémorisation de la clé (" + name + ", " + match + ", " + use + ")", 3);
		} else {
			Debug.println("[Key] Clé insuffisament renseignée !", 0);
		}
		return null;
	}

}
