/*
 * Runs templates on the nodes picked by an apply-templates select, or on the context node's
 * element children when there is no select. Each picked node gets every matching template except
 * one whose match is exactly * | /. A node that no template ran on is handled by a select-less
 * copy of this instruction, which recurses into its children. Outputs are appended in node order.
 */
package transformer.xsl.instruction;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.misc.Debug;
import transformer.xml.ResultNodeList;
import transformer.xsl.Context;
import transformer.xsl.Result;
import transformer.xsl.Template;
import transformer.xsl.Templates;
import transformer.xsl.function.XSLFunction;

public class ApplyTemplatesInstruction extends Instruction {
	public ApplyTemplatesInstruction(Node node) {
		super(node);
	}
	
	@Override
	public NodeList runInstruction(Context context, Result result) {
		Debug.println("[Apply-templates] Execution sur contexte " + context.getContext().getNodeName(), 3);

		Templates templates =result.getTemplates();
		ResultNodeList resultList = new ResultNodeList();

		// Without select, * picks the context node's element children.
		String match = "*";
		Node selectAttr = node.getAttributes().getNamedItem("select");
		if (selectAttr != null) {
			match = selectAttr.getNodeValue();
			// A key('name','value') call is rewritten into a plain XPath predicate before
			// evaluation.
			match = XSLFunction.format(match, result);
		}

		try {
			NodeList matchingNodeList = (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate(match, context.getContext(), XPathConstants.NODESET);
			// La descente porte sur les fils des noeuds trouvés, sans select.
			Element withoutSelect = (Element) node.cloneNode(false);
			// Keeping select would re-evaluate the original path from the child instead of
			// descending one level.
			withoutSelect.removeAttribute("select");
			Instruction descent = new ApplyTemplatesInstruction(withoutSelect);
			
			for (int i = 0; i < matchingNodeList.getLength(); i++) {
				boolean found = false;
				for (Template t : templates.findTemplates(matchingNodeList.item(i))) {
					if (!t.getMatchString().equals("* | /")) {
						resultList.addNodeList(t.runTemplate(new Context(matchingNodeList.item(i)),result));
						found = true;
					}
				}
				// Only a node that no template ran on is descended into: its element children are
				// processed in its place.
				if (!found) {
					// On exécute applyTemplates sur les noeuds trouvés
					Debug.println("[Apply-Templates] Aucun template trouvé, on descend d'un niveau ", 3);
					resultList.addNodeList(descent.runInstruction(new Context(matchingNodeList.item(i)), result));
				}
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			// A bad XPath returns null, not a partial list.
			return null; // Echec
		}
		
		return resultList;
	}
}
