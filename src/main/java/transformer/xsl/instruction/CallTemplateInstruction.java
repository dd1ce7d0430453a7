/*
 * Runs the template named by the instruction's name attribute on the current context node, without
 * changing the context.
 */
package transformer.xsl.instruction;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import transformer.misc.Debug;
import transformer.xml.ResultNodeList;
import transformer.xsl.Context;
import transformer.xsl.Result;
import transformer.xsl.Template;
import transformer.xsl.Templates;

public class CallTemplateInstruction extends Instruction {

	public CallTemplateInstruction(Node node) {
		super(node);
	}

	@Override
	public NodeList runInstruction(Context context, Result result) {
		
		Templates templates =result.getTemplates();
		Node nameAttr =node.getAttributes().getNamedItem("name");
		if (nameAttr != null) {
			// An unknown template name yields this empty list rather than null; only a missing
			// name attribute returns null.
			NodeList resultList = new ResultNodeList(); 
			String templateName = nameAttr.getNodeValue(); 
			Debug.println("[Call-template] Execution de la règle " + templateName + " sur noeud " 
					+ context.getContext().getNodeName(), 3); 

			Template template = templates.getNamedTemplate(templateName);
			if (template != null) { 
				resultList = template.runTemplate(context, result); 
			} else {
				Debug.println("[Call-template] Template de nom " + templateName + " introuvable !", 1); 
			}
			return resultList;	
		} else
			Debug.println("[Call-template] Instruction call-template sans nom de template !", 0);
		return null;
	}

}
