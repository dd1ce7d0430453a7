/*
 * Runs the body of an xsl:for-each once per node picked by its select, each time with that node as
 * context, and concatenates the outputs. When the element contains an xsl:sort, an XSLSort is
 * built from it first. Each node's output is also fed to the sort with that node's context, and
 * the sorted list replaces the concatenation.
 */
package transformer.xsl.instruction;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.exception.BadXSLFunction;
import transformer.misc.Debug;
import transformer.xml.LocalNamespaceContext;
import transformer.xml.ResultNodeList;
import transformer.xsl.Context;
import transformer.xsl.Result;
import transformer.xsl.RuleBody;
import transformer.xsl.function.XSLFunction;
import transformer.xsl.function.XSLSort;

public class ForEachInstruction extends Instruction {

	public ForEachInstruction(Node node) {
		super(node);
	}
	
	@Override
	public NodeList runInstruction(Context context, Result result) {
		ResultNodeList resultList = new ResultNodeList();
		String selectValue = null;
		Node selectAttr = node.getAttributes().getNamedItem("select");
		if (selectAttr != null) {
			selectValue = selectAttr.getNodeValue();
			Debug.println("[ForEach] Execution avec select = " + selectValue, 3);
			// key() calls in select are rewritten to plain XPath here.
			selectValue = XSLFunction.format(selectValue, result);
			XPath path = XPathFactory.newInstance().newXPath();
			boolean sort = false;
			NamespaceContext nsContext = new LocalNamespaceContext(
					"xsl",
					"http://www.w3.org/1999/XSL/Transform");
			path.setNamespaceContext(nsContext);
			XSLSort sortComparator = null;
			try {
				// Only the first xsl:sort in document order is used.
				Node sortNode = (Node) path.evaluate("xsl:sort", node, XPathConstants.NODE);
				if (sortNode != null) {
					// Building the sort before any node is processed lets a malformed sort abandon
					// the whole for-each through BadXSLFunction.
					sortComparator = new XSLSort(sortNode, context, result);
					// Removing the sort stops the body loop below from running it as an
					// instruction. Only the copy that RuleBody made of the stylesheet changes, so
					// every run of the for-each finds its sort.
					node.removeChild(sortNode);
					sort = true;
				}
				NodeList matchingNodeList = (NodeList) path.evaluate(selectValue, context.getContext(), XPathConstants.NODESET);
				for (int i = 0; i < matchingNodeList.getLength(); i++) {
					Context nodeContext = new Context(matchingNodeList.item(i));
					ResultNodeList ruleResult = RuleBody.runRuleBody(this.node.getChildNodes(), nodeContext, result);
					resultList.addNodeList(ruleResult);
					if (sort) {
						// The sort key is read from the selected node, not from the output it
						// produced.
						if (!sortComparator.addNodeList(nodeContext, ruleResult))
							Debug.println("[Sort] Un noeud n'a pas pu être trié, donc n'est pas présent dans le résultat !", 0);
					}
				}
				if (sort)
					resultList = sortComparator.createResultNodeList();
				return resultList;
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			} catch (BadXSLFunction e) {
				Debug.println("[Sort] Sort mal formé, le foreach est abandonné.", 0);
			}
			// Both an XPath failure and a bad sort end here with null.
			return null; // Echec 
		} else {
			Debug.println("Instruction foreach sans attribut select !", 0);
			return null;
		}
	}
	
	

}
