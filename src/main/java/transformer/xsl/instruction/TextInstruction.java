/*
 * Copies the instruction node's text content, including that of any descendants, into one new text
 * node of the result document and returns it alone.
 */
package transformer.xsl.instruction;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.misc.Debug;
import transformer.xml.ResultNodeList;
import transformer.xsl.Context;
import transformer.xsl.Result;

public class TextInstruction extends Instruction {
	public TextInstruction(Node node) {
		super(node);
	}

	@Override
	public NodeList runInstruction(Context context, Result result) {
		Debug.println("[Text] Recuperation du contenu du noeud ", 3);
		
		ResultNodeList nodeList = new ResultNodeList();
		
		String txt = this.node.getTextContent();
		nodeList.add(result.document.createTextNode(txt));
		return nodeList;
	}
}
